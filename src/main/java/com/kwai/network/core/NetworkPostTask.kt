/*
 * Runs one network post on a worker thread. It gets the underlying network service and passes it
 * the request and the callback proxy. If the post itself throws, the Throwable is wrapped and the
 * proxy's shared exception and failure counters are raised. It then becomes an onFailure callback
 * with code -1 plus a tracked onFailure event. If no service is available, the task only logs, and
 * the callback is never called.
 */
package com.kwai.network.core

import android.text.TextUtils

class NetworkPostTask<T>(
  private val request: NetworkService.Request?,
  private val callback: NetworkCallbackProxy<T>
) : Runnable {
  override fun run() {
    if (request != null && !TextUtils.isEmpty("")) {
      val laneInfo = "{\"laneId\":\"\"}"
      (request as NetworkRequest).headers["trace-context"] = laneInfo
    }
    val networkService = NetworkServiceProvider.getService()
    if (networkService != null) {
      try {
        networkService.post(
          request,
          callback)
      } catch (t: Throwable) {
        AdLog.error("NetworkService", "network service post error", t)
        val error = RuntimeException(t)
        NetworkCallbackProxy.exceptionCount++
        NetworkCallbackProxy.failureCount++
        AdLog.warn("NetworkService", "onNetWorkException ${error.message}")
        callback.onFailure(request, error, NetworkService.Callback.Failure(-1))
        callback.trackEvent("onFailure", request, error)
      }
    } else {
      AdLog.warn("NetworkService", "network service is null")
    }
  }
}
