/*
 * Declares a suspending key-value store in which each put overload writes one typed value under a
 * string key and returns a Boolean, and each typed getter reads that value back. Data models and
 * sets need their class passed in so the value can be rebuilt. contains, remove and clear work on
 * keys whatever type was stored.
 */
package com.linkedin.audiencenetwork.core.persistence

import com.linkedin.audiencenetwork.core.data.DataModel
import java.io.InputStream
import kotlin.reflect.KClass
import org.json.JSONObject

/**
 * Generic interface for a Key-Value store.
 */
interface KeyValueStore {
    suspend fun put(key: String, value: Boolean): Boolean
    suspend fun put(key: String, value: Float): Boolean
    suspend fun put(key: String, value: Int): Boolean
    suspend fun put(key: String, value: Long): Boolean
    suspend fun put(key: String, value: String): Boolean
    suspend fun put(key: String, data: JSONObject): Boolean
    suspend fun put(key: String, model: DataModel): Boolean
    /**
     * The element class is passed explicitly because generic type arguments are erased at runtime,
     * and getSet takes the same argument when reading the set back.
     */
    suspend fun <T: Any> put(key: String, value: Set<T>, elementClass: KClass<T>): Boolean
    /**
     * The stream and byte-array overloads store raw binary data, which getInputStream and
     * getByteArray read back.
     */
    suspend fun put(key: String, stream: InputStream): Boolean
    suspend fun put(key: String, data: ByteArray): Boolean
    /**
     * Every getter returns null for a missing key.
     */
    suspend fun getBoolean(key: String): Boolean?
    suspend fun getFloat(key: String): Float?
    suspend fun getInt(key: String): Int?
    suspend fun getLong(key: String): Long?
    suspend fun getString(key: String): String?
    suspend fun getJSONObject(key: String): JSONObject?
    suspend fun <T : DataModel> getDataModel(key: String, modelClass: KClass<T>): T?
    suspend fun <T: Any> getSet(key: String, elementClass: KClass<T>): Set<T>?
    suspend fun getInputStream(key: String): InputStream?
    suspend fun getByteArray(key: String): ByteArray?
    suspend fun contains(key: String): Boolean
    suspend fun remove(key: String): Boolean
    suspend fun clear(): Boolean
}
