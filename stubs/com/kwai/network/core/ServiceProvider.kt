// Stand-in for the Kwai ad SDK's service provider: the conversion dispatcher (opens the action's URL
// with ACTION_VIEW) and the SDK config (token, debug mode) set by the caller.
package com.kwai.network.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object ServiceProvider {
    class SDKConfig(var token: String? = null, var debug: Boolean = false)

    private val config = SDKConfig()

    fun getSDKConfig(): SDKConfig = config
    fun isDebugMode(): Boolean = config.debug

    fun dispatch(context: Context, request: ConversionRequest) {
        val url = request.eventData
        if (url.isNullOrEmpty()) {
            request.callback?.onFailed(false, "no url")
            return
        }
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            request.callback?.onComplete(true, null, url)
        } catch (e: ActivityNotFoundException) {
            request.callback?.onFailed(false, e.message)
        }
    }
}
