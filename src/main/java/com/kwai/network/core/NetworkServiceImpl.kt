/*
 * Front end for network calls. post wraps the caller's callback in a NetworkCallbackProxy and
 * queues a NetworkPostTask on the shared executor, returning at once. getCurrentHost delegates to
 * the underlying service and returns an empty string when there is none.
 */
package com.kwai.network.core

class NetworkServiceImpl : NetworkService {
  override fun <T> post(
    request: NetworkService.Request?, callback: NetworkService.Callback<T>?
  ) {
    ThreadUtils.executor.submit(
      NetworkPostTask(
        request,
        NetworkCallbackProxy(callback)
      )
    )
  }

  override fun getCurrentHost(): String {
    val networkService = NetworkServiceProvider.getService()
    if (networkService != null) {
      return networkService.getCurrentHost()
    }
    AdLog.warn("NetworkService", "network service is null")
    return ""
  }
}
