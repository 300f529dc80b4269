/*
 * Stores values under string keys in one of two backends, shared preferences or files, and keeps a
 * directory that records which backend holds each key. Each write first removes the key from
 * wherever the directory says it lives. It then writes to the chosen backend and records that
 * backend in the directory, and it undoes the write if the directory update fails. Reads look up
 * the directory and ask only the recorded backend, so a key missing from the directory reads as
 * absent. Only JSON objects, byte arrays and streams of at least two whole megabytes go to files;
 * every operation runs on the injected IO coroutine context.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.persistence.KeyValueStore
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The logger, IO context and exception handler are handed to both backends, while gson is passed
 * only to the shared-preferences backend. The mutex is used only by the initialization in init.
 */
internal class KeyValueStoreImpl(
    appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT") private val ioCoroutineContext: CoroutineContext,
    liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val mutex: Mutex,
    gson: Gson
) : KeyValueStore {
    /**
     * File backend for large values. Its files are set up by initializeAll, which init runs in the
     * background, so the constructor can return before that has finished.
     */
    @VisibleForTesting
    internal val fileStorage =
        FileStorage(appContext, moduleName, logger, ioCoroutineContext, liUncaughtExceptionHandler)

    /**
     * Shared-preferences backend for primitives, sets, data models and small blobs, created with
     * the same context and module name as the file backend.
     */
    @VisibleForTesting
    internal val sharedPreferencesStorage =
        SharedPreferencesStorage(
            appContext,
            moduleName,
            logger,
            ioCoroutineContext,
            liUncaughtExceptionHandler,
            gson
        )
    /**
     * Directory mapping each key to the DataStorageType that holds it; every read and removal of a
     * key starts here.
     */
    private val directorySharedPreferences = DirectorySharedPreferences(appContext, ioCoroutineContext)

    init {
        // initialize the file storage while holding the mutex
        CoroutineScope(ioCoroutineContext).launch {
            // launch returns at once, so initialization runs after construction. Holding the mutex
            // makes any other code locking the same mutex wait until initializeAll has run.
            mutex.withLock {
                initializeStores()
            }
        }
    }

    /**
     * Computes the size of the data in bytes and checks if it spans more than one whole megabyte.
     */
    private fun <T> dataIsLarge(data: T): Boolean {
        // JSON size is the UTF-8 byte length of the object's string form, not its character count.
        val dataSize = when (data) {
            is JSONObject -> data.toString().toByteArray().size
            is ByteArray -> data.size
            // The stream is left open: the store resets it and reads it again.
            is InputStream -> data.readBytes().size
            else -> 1
        }
        // Integer division makes this true only from two full megabytes up. For example, 1,572,864
        // bytes gives 1 and stays small, while 2,097,152 gives 2 and counts as large. Values
        // reaching the else branch count as one byte and are never large.
        return dataSize / BytesInMb > 1
    }

    /**
     * The caller picks the result type T, and valueType tells the backend which type to read back.
     */
    private suspend fun <T> getFromSharedPreferencesStorage(key: String, valueType: KClass<*>): T? {
        return withContext(ioCoroutineContext) {
            sharedPreferencesStorage.get(key, valueType)
        }
    }

    private suspend fun <T> getSetFromSharedPreferencesStorage(key: String, elementClass: KClass<*>): Set<T>? {
        return withContext(ioCoroutineContext) {
            sharedPreferencesStorage.getSet(key, elementClass)
        }
    }

    /**
     * Returns null when the key has no directory entry, and every read treats that as absent.
     */
    private suspend fun getStorageInformation(key: String): DataStorageType? {
        return withContext(ioCoroutineContext) {
            directorySharedPreferences.getFromDirectory(key)
        }
    }

    private suspend fun initializeStores() = withContext(ioCoroutineContext) {
        fileStorage.initializeAll()
    }

    private suspend fun <T> putInFile(key: String, data: T): Boolean {
        return withContext(ioCoroutineContext) {
            // Remove key from other store types before adding it to file storage
            remove(key)
            // The result of the earlier remove is ignored because it is false for a key that was
            // never stored. With &&, a failed file write leaves the directory untouched and
            // returns false.
            fileStorage.put(key, data) && storeInDirectory(key, DataStorageType.FILE)
        }
    }

    private suspend fun <T> putInSharedPreferencesStorage(key: String, value: T): Boolean {
        return withContext(ioCoroutineContext) {
            // Remove key from other store types before adding it to shared preferences
            remove(key)
            // The directory is updated only after the backend write succeeds, so this flow never
            // records a key whose write failed.
            if (sharedPreferencesStorage.put(key, value)) {
                storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
            } else {
                false
            }
        }
    }

    /**
     * Set variant of putInSharedPreferencesStorage; elementClass is passed through so the backend
     * knows the element type of the set.
     */
    private suspend fun <T> putSetInSharedPreferencesStorage(key: String, value: Set<T>, elementClass: KClass<*>): Boolean {
        return withContext(ioCoroutineContext) {
            // Remove key from other store types before adding it to shared preferences
            remove(key)
            if (sharedPreferencesStorage.putSet(key, value, elementClass)) {
                storeInDirectory(key, DataStorageType.SHARED_PREFERENCES)
            } else {
                false
            }
        }
    }

    private suspend fun storeInDirectory(key: String, dataStorageType: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            // If the directory write fails, the value just written is removed from the given
            // backend so it is not left without a directory entry. The directory's result is still
            // what gets returned.
            directorySharedPreferences.storeInDirectory(key, dataStorageType).also { if (!it) remove(key, dataStorageType) }
        }
    }

    override suspend fun clear(): Boolean {
        return withContext(ioCoroutineContext) {
            // && short-circuits, so if clearing shared preferences fails, the files are not
            // cleared and false is returned.
            sharedPreferencesStorage.clearAll() && fileStorage.clearAll()
        }
    }

    override suspend fun contains(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            // A key that is in the directory but missing from its recorded backend still yields
            // false, because only that backend is asked.
            when (getStorageInformation(key)) {
                null -> false
                DataStorageType.SHARED_PREFERENCES ->
                    sharedPreferencesStorage.contains(key)
                DataStorageType.FILE ->
                    fileStorage.contains(key)
            }
        }
    }

    override suspend fun getBoolean(key: String): Boolean? {
        return withContext(ioCoroutineContext) {
            // Booleans are only ever written to shared preferences, so a key recorded as FILE
            // yields null here. getFloat, getInt, getLong, getString, getSet and getDataModel
            // follow the same rule.
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, Boolean::class)
                else -> null
            }
        }
    }

    override suspend fun getByteArray(key: String): ByteArray? {
        return withContext(ioCoroutineContext) {
            // Byte arrays, streams and JSON objects can live in either backend depending on their
            // size when written, so these three getters handle both cases.
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, ByteArray::class)
                DataStorageType.FILE ->
                    fileStorage.get(key, ByteArray::class)
                else -> null
            }
        }
    }

    override suspend fun <T : DataModel> getDataModel(key: String, modelClass: KClass<T>): T? {
        return withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    sharedPreferencesStorage.getDataModel(key, modelClass)
                else -> null
            }
        }
    }

    override suspend fun getFloat(key: String): Float? {
        return withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, Float::class)
                else -> null
            }
        }
    }

    override suspend fun getInputStream(key: String): InputStream? {
        return withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, InputStream::class)
                DataStorageType.FILE ->
                    fileStorage.get(key, InputStream::class)
                else -> null
            }
        }
    }

    override suspend fun getInt(key: String): Int? {
        return withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, Int::class)
                else -> null
            }
        }
    }

    override suspend fun getJSONObject(key: String): JSONObject? {
        return withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, JSONObject::class)
                DataStorageType.FILE ->
                    fileStorage.get(key, JSONObject::class)
                else -> null
            }
        }
    }

    override suspend fun getLong(key: String): Long? {
        return withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, Long::class)
                else -> null
            }
        }
    }

    override suspend fun <T : Any> getSet(key: String, elementClass: KClass<T>): Set<T>? {
        return withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    getSetFromSharedPreferencesStorage(key, elementClass)
                else -> null
            }
        }
    }

    override suspend fun getString(key: String): String? {
        return withContext(ioCoroutineContext) {
            when (getStorageInformation(key)) {
                DataStorageType.SHARED_PREFERENCES ->
                    getFromSharedPreferencesStorage(key, String::class)
                else -> null
            }
        }
    }

    override suspend fun put(key: String, value: String): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    override suspend fun remove(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            // Nothing is removed when the directory has no entry for the key. This is why the
            // remove at the start of each put simply returns false for a new key.
            val storage = getStorageInformation(key) ?: return@withContext false
            if (!directorySharedPreferences.containsInDirectory(key)) return@withContext false
            // The directory entry is dropped before the data. If dropping it fails, false is
            // returned and the stored value stays where it is.
            if (!directorySharedPreferences.removeFromDirectory(key)) return@withContext false

            // The result is the backend's removal result, so true means both the directory entry
            // and the value are gone.
            remove(key, storage)
        }
    }

    /**
     * Bypasses the directory; storeInDirectory uses it to undo a backend write whose directory
     * update failed.
     */
    private suspend fun remove(key: String, storage: DataStorageType): Boolean {
        return withContext(ioCoroutineContext) {
            when (storage) {
                DataStorageType.SHARED_PREFERENCES -> sharedPreferencesStorage.remove(key)
                DataStorageType.FILE -> fileStorage.remove(key)
            }
        }
    }

    override suspend fun put(key: String, value: Boolean): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    override suspend fun put(key: String, value: Int): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    override suspend fun put(key: String, value: Long): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    override suspend fun put(key: String, value: Float): Boolean {
        return withContext(ioCoroutineContext) {
            putInSharedPreferencesStorage(key, value)
        }
    }

    override suspend fun <T : Any> put(key: String, value: Set<T>, elementClass: KClass<T>): Boolean {
        return withContext(ioCoroutineContext) {
            putSetInSharedPreferencesStorage(key, value, elementClass)
        }
    }

    override suspend fun put(key: String, data: JSONObject): Boolean {
        return withContext(ioCoroutineContext) {
            // Small JSON goes to shared preferences. A 3 MB object gives 3 from dataIsLarge's
            // division and is written to a file instead.
            if (!dataIsLarge(data)) {
                putInSharedPreferencesStorage(key, data)
            } else {
                putInFile(key, data)
            }
        }
    }

    override suspend fun put(key: String, data: ByteArray): Boolean {
        return withContext(ioCoroutineContext) {
            // The branches are written in the reverse order of the JSON and stream overloads but
            // choose the same backend for the same size.
            if (dataIsLarge(data)) {
                putInFile(key, data)
            } else {
                putInSharedPreferencesStorage(key, data)
            }
        }
    }

    override suspend fun put(key: String, stream: InputStream): Boolean {
        return withContext(ioCoroutineContext) {
            // dataIsLarge reads the stream to measure it before the chosen backend receives the
            // same stream object.
            if (!dataIsLarge(stream)) {
                putInSharedPreferencesStorage(key, stream)
            } else {
                putInFile(key, stream)
            }
        }
    }

    override suspend fun put(key: String, model: DataModel): Boolean {
        return withContext(ioCoroutineContext) {
            // Data models always go to shared preferences whatever their size, since dataIsLarge
            // is not consulted.
            putInSharedPreferencesStorage(key, model)
        }
    }

    companion object {
        /**
         * 1,048,576 bytes; dataIsLarge divides by this with integer division.
         */
        private const val BytesInMb = 1024 * 1024
    }
}
