package com.linkedin.audiencenetwork.core.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * A class containing utility functions corresponding to AudienceNetworkService.
 */
object ServiceUtils {
    /**
     * Stores whether the SDK is initialized for shutdown.
     *
     * @param appContext
     *   The Android application Context.
     *
     * @param initializedForShutdown
     *    The boolean value that will be stored.
     *
     * @see isInitializedForShutdown
     */
    fun setInitializedForShutdown(appContext: Context, initializedForShutdown: Boolean) {
        // Writes only when the stored value differs, so repeated calls with the same value cost no
        // disk write.
        if (isInitializedForShutdown(appContext) != initializedForShutdown) {
            // apply() updates the in-memory value at once and writes to disk later, so
            // isInitializedForShutdown sees it immediately.
            getStorageStateSharedPreferences(appContext).edit().putBoolean(
                INITIALIZATION_FOR_SHUTDOWN_KEY,
                initializedForShutdown
            ).apply()
        }
    }

    /**
     * Check if the SDK is initialized for shutdown.
     *
     * @see setInitializedForShutdown
     * @param appContext The Android application context.
     * @return True if the SDK is initialized for shutdown, false otherwise.
     */
    fun isInitializedForShutdown(appContext: Context): Boolean {
        // Returns false until a value has ever been stored.
        return getStorageStateSharedPreferences(appContext).getBoolean(
            INITIALIZATION_FOR_SHUTDOWN_KEY,
            false
        )
    }

    private fun getStorageStateSharedPreferences(appContext: Context): SharedPreferences {
        return appContext.getSharedPreferences(
            SHARED_PREFERENCE_NAME_FOR_SHUTDOWN_STATE,
            Context.MODE_PRIVATE
        )
    }

    private const val SHARED_PREFERENCE_NAME_FOR_SHUTDOWN_STATE = "init_for_shutdown_shared_preferences"

    private const val INITIALIZATION_FOR_SHUTDOWN_KEY = "initialization_for_shutdown"
}
