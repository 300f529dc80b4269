package com.linkedin.audiencenetwork.core.internal.persistence

/**
 * This enum may be used when a persisted item should be categorized with a specific storage type so that it can later
 * be properly fetched for reading and writing.
 */
enum class DataStorageType {
    /**
     * Constants are stored by name in the directory; renaming breaks existing entries.
     */
    SHARED_PREFERENCES,
    FILE
}
