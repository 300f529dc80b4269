/*
 * Declares the core service: a suspending bidder-token fetch, adding and removing network
 * connectivity callbacks, and registering app-component callbacks.
 */
package com.linkedin.audiencenetwork.core

import android.net.ConnectivityManager

public interface CoreService : Service {
    public suspend fun fetchBidderToken(): String

    public fun addNetworkCallback(callback: ConnectivityManager.NetworkCallback)
    public fun removeNetworkCallback(callback: ConnectivityManager.NetworkCallback)

    public fun addAppComponentCallback(callback: () -> Unit)
}
