// Stand-in for the Kwai ad SDK's conversion request (an ad's click-through action) and its callback.
package com.kwai.network.core

class ConversionRequest(val eventName: String?, val eventData: String?) {
    var callback: ConversionCallback? = null
        private set

    fun setCallback(callback: ConversionCallback) { this.callback = callback }
}

interface ConversionCallback {
    fun onComplete(isSucceed: Boolean, message: String?, extra: String?)
    fun onFailed(isSucceed: Boolean, message: String?)
}
