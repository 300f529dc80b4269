/*
 * Builds the SDK's NetworkService on first use and returns that same instance afterwards. An
 * OkHttp-based service comes first, with FallbackNetService used when building it throws.
 */
package com.kwai.network.core

import com.kwai.network.library.adnet.service.net.OkHttpNetWorkService

object NetworkServiceProvider {
    /**
     * Volatile so the double-checked lock publishes a fully built service.
     */
    @Volatile
    private var service: NetworkService? = null

    fun getService(): NetworkService? {
        if (service == null) {
            // The class object is the lock, and the second null check stops two threads that both
            // passed the first check from building two services.
            synchronized(NetworkServiceProvider::class.java) {
                if (service == null) {
                    // If building the OkHttp service throws anything, FallbackNetService is kept
                    // for good, so the result is never null after the first call.
                    service = try {
                        OkHttpNetWorkService()
                    } catch (t: Throwable) {
                        AdLog.e("AdNetLogger", t.message, t)
                        FallbackNetService()
                    }
                    // This runs once, when the service is created, and records which
                    // implementation was chosen.
                    AdLog.d("NetWorkServiceEntrance", "get: "+ service?.javaClass?.simpleName)
                }
            }
        }
        return service
    }
}
