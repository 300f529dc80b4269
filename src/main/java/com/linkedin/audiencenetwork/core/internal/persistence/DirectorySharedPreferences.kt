package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import android.content.SharedPreferences
import com.linkedin.audiencenetwork.core.CoroutineContextType
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/**
 * This class maintains a record of all the keys and the type of storage (DataStorageType) that should be used to
 * persist the associated values. It allows us to fetch and return the DataStorageType based on the key associated
 * with the data.
 */
internal class DirectorySharedPreferences(
    private val appContext: Context,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext
) {
    private var sharedPreferences: SharedPreferences =
        appContext.getSharedPreferences("linkedinAudienceNetworkDirectorySharedPreferences", Context.MODE_PRIVATE)

    suspend fun getDirectorySharedPreferences(): SharedPreferences = withContext(ioCoroutineContext) {
        sharedPreferences
    }

    suspend fun containsInDirectory(key: String): Boolean = withContext(ioCoroutineContext) {
        sharedPreferences.contains(key)
    }

    /**
     * Returns null when the key is absent or its stored value is null.
     */
    suspend fun getFromDirectory(key: String) = withContext(ioCoroutineContext) {
        val storage: DataStorageType? =
            if (containsInDirectory(key)) {
                val storageName = sharedPreferences.getString(key, null)
                if (storageName != null) {
                    // valueOf throws IllegalArgumentException if the stored name matches no
                    // DataStorageType constant.
                    DataStorageType.valueOf(storageName)
                } else {
                    null
                }
            } else {
                null
            }
        storage
    }

    suspend fun storeInDirectory(key: String, store: DataStorageType) = withContext(ioCoroutineContext) {
        // commit writes synchronously and returns whether the write succeeded; the IO context
        // keeps that blocking work off the caller's thread.
        sharedPreferences.edit().putString(key, store.toString()).commit()
    }

    suspend fun removeFromDirectory(key: String) = withContext(ioCoroutineContext) {
        sharedPreferences.edit().remove(key).commit()
    }
}
