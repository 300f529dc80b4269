// Stand-in for the Kwai ad SDK's conversion dispatcher: opens the action's URL with ACTION_VIEW.
package com.kwai.network.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object ServiceProvider {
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
