// Stand-in for the Kwai ad SDK's per-ad trace log (lines tagged with the ad's track id).
package com.kwai.network.core

import android.util.Log

object AdTraceLogger {
    private const val TAG = "AdTrace"
    val logger: AdTraceLogger get() = this
    @JvmStatic fun getInstance(): AdTraceLogger = this
    fun info(trackId: String?, msg: String) { Log.i(TAG, "[$trackId] $msg") }
    fun error(trackId: String?, msg: String) { Log.e(TAG, "[$trackId] $msg") }
    fun trace(trackId: String?, msg: String) { Log.d(TAG, "[$trackId] $msg") }
    @JvmStatic fun d(trackId: String?, msg: String) = trace(trackId, msg)
    @JvmStatic fun w(trackId: String?, msg: String) { Log.w(TAG, "[$trackId] $msg") }
}
