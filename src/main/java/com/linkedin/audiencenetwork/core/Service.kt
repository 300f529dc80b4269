/*
 * Defines the shared lifecycle that SDK parts follow: initialize, query the state, then shut down.
 */
package com.linkedin.audiencenetwork.core

/**
 * A part of the SDK that is initialized, asked for its state and shut down.
 */
interface Service {
    fun initialize(complete: (Boolean) -> Unit)

    fun isInitialized(): Boolean

    fun shutdown()
}
