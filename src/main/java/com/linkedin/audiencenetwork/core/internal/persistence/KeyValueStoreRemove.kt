package com.linkedin.audiencenetwork.core.internal.persistence

// Removes the key from the storage backend selected by its DataStorageType.
internal suspend fun KeyValueStoreImpl.removeFromStorage(storage: DataStorageType, key: String): Boolean =
    when (storage) {
        // Every DataStorageType constant needs a branch here to keep this when exhaustive.
        DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key)
        DataStorageType.FILE -> fileStorage.remove(key)
    }
