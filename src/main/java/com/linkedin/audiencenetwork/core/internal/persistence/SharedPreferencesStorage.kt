/*
 * Keeps key-value pairs in one private SharedPreferences file per module, and runs every read and
 * write on the injected IO coroutine context. Most values are stored as strings. Booleans and
 * numbers go through toString, byte arrays and streams through Base64 text, and data models and
 * collections through Gson JSON. Only putSet uses the native string-set API. Readers must ask for
 * the same type that was written, because no type is saved with the value. Writes call commit, so
 * each one blocks until it is saved and returns whether it succeeded.
 */
package com.linkedin.audiencenetwork.core.internal.persistence

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.gson.Gson
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Every edit calls commit rather than apply so that the methods can return the write result; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("ApplySharedPref")
internal class SharedPreferencesStorage(
    private val appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
    private val gson: Gson,
) {
    /**
     * The file name is a fixed prefix plus moduleName, so each module gets its own file, and two
     * instances built with the same moduleName share one file.
     */
    private val linkedinAudienceNetworkKeyValueStoreSharedPreferences =
        "linkedinAudienceNetworkKeyValueStoreSharedPreferencesFor"+moduleName

    /**
     * Opened lazily on first access; within this class every access happens inside an IO-context
     * block.
     */
    internal val sharedPreferences: SharedPreferences by lazy {
        getMySharedPreferences()
    }
    private fun getMySharedPreferences(): SharedPreferences {
        return appContext.getSharedPreferences(linkedinAudienceNetworkKeyValueStoreSharedPreferences, Context.MODE_PRIVATE)
    }

    suspend fun clearAll(): Boolean {
        return withContext(ioCoroutineContext) {
            // Removes every key in this module's file only; other modules' files are untouched.
            sharedPreferences.edit().clear().commit()
        }
    }

    suspend fun contains(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            sharedPreferences.contains(key)
        }
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> get(key: String, valueType: KClass<*>): T? {
        return withContext(ioCoroutineContext) {
            // valueType picks the parser. A stored string that fails to parse, such as "abc" read
            // as Int or "1.5" read as Long, gives null, just like a missing key.
            when (valueType) {
                String::class ->
                    sharedPreferences.getString(key, null) as? T
                // Lowercasing lets "TRUE" match, while toBooleanStrictOrNull accepts only "true"
                // or "false", so "1" or "yes" gives null.
                Boolean::class ->
                    sharedPreferences.getString(key, null)?.lowercase(Locale.ROOT)?.toBooleanStrictOrNull() as? T
                Int::class ->
                    sharedPreferences.getString(key, null)?.toIntOrNull() as? T
                Long::class ->
                    sharedPreferences.getString(key, null)?.toLongOrNull() as? T
                Float::class ->
                    sharedPreferences.getString(key, null)?.toFloatOrNull() as? T
                JSONObject::class ->
                    try {
                        // Malformed JSON is logged together with its raw text, and the method
                        // returns null instead of throwing.
                        sharedPreferences.getString(key, null)?.let { JSONObject(it) } as? T
                    } catch (exception: JSONException) {
                        logger.warn(
                            tag = "SharedPreferencesStorage",
                            message = { "Error parsing JSONObject: ${sharedPreferences.getString(key, null)}" },
                            throwable = exception
                        )
                        null
                    }
                ByteArray::class ->
                    (sharedPreferences.getString(key, null))
                        ?.let {
                            Base64.decode(it, Base64.DEFAULT)
                        } as? T
                // The stream's bytes are stored as Base64 text, like a ByteArray, and decoded back.
                InputStream::class ->
                    (sharedPreferences.getString(key, null))
                        ?.let{
                            ByteArrayInputStream(Base64.decode(it, Base64.DEFAULT))
                        } as? T
                else -> {
                    logger.warn(
                        tag = "SharedPreferencesStorage",
                        message = { "Can't retrieve value for key: $key (with valueType: $valueType) as no matching type exists" }
                    )
                    null
                }
            }
        }
    }

    suspend fun <T: DataModel> getDataModel(key: String, valueType: KClass<*>): T? {
        return withContext(ioCoroutineContext) {
            // Reads the Gson JSON that put's DataModel branch writes and turns it into an instance
            // of valueType.
            sharedPreferences.getString(key, null)?.let { gson.fromJson(it, valueType.java) } as? T
        }
    }

    suspend fun <T> getSet(key: String, elementClass: KClass<*>): Set<T>? {
        return withContext(ioCoroutineContext) {
            // Only String elements are supported, and they pair with putSet. Values written by put
            // are plain strings, not string sets.
            when (elementClass) {
                String::class ->
                    sharedPreferences.getStringSet(key, null) as? Set<T>
                else -> {
                    logger.warn(
                        tag = "SharedPreferencesStorage",
                        message = { "Can't retrieve value for key: $key as no matching type exists" }
                    )
                    null
                }
            }
        }
    }

    suspend fun <T> put(key: String, value: T): Boolean {
        return withContext(ioCoroutineContext) {
            // Collections are written as JSON strings, but get has no Collection branch, so they
            // can only be read back as raw text through the String branch.
            when (value) {
                is String -> {
                    sharedPreferences.edit().putString(key, value).commit()
                }

                is Boolean -> {
                    // Stored as "true" or "false", which get's Boolean branch parses back.
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }

                is Int -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }

                is Long -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }

                is Float -> {
                    // For example, 1.5f is stored as "1.5" and read back with toFloatOrNull.
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }

                is JSONObject -> {
                    sharedPreferences.edit().putString(key, value.toString()).commit()
                }

                is ByteArray -> {
                    // Base64.DEFAULT adds line breaks to long output, and the DEFAULT decode in
                    // get accepts them.
                    val base64String = Base64.encodeToString(value, Base64.DEFAULT)
                    sharedPreferences.edit().putString(key, base64String).commit()
                }

                is InputStream -> {
                    // Rewind the stream before reading it as a string
                    withContext(ioCoroutineContext) { value.reset() }
                    // readBytes loads the whole remaining stream into memory, and use closes it
                    // afterwards, so the caller's stream can't be read again after put returns.
                    val inputStreamAsString = Base64.encodeToString(value.use { it.readBytes() }, Base64.DEFAULT)
                    sharedPreferences.edit().putString(key, inputStreamAsString).commit()
                }

                is DataModel -> {
                    sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
                }

                is Collection<*> -> {
                    // Gson writes a collection such as listOf(1, 2) as "[1,2]".
                    sharedPreferences.edit().putString(key, gson.toJson(value)).commit()
                }

                else -> {
                    // An unsupported type writes nothing and returns false.
                    logger.debug(
                        tag = "SharedPreferencesStorage",
                        message = { "Can't store value: $value (for key: $key) as no matching type exists" }
                    )
                    false
                }
            }
        }
    }

    suspend fun <T> putSet(key: String, value: Set<T>, elementClass: KClass<*>): Boolean {
        return withContext(ioCoroutineContext) {
            when (elementClass) {
                String::class -> {
                    // Every element is turned into a string. A set {1, 2} becomes {"1", "2"}, and
                    // elements whose toString results match collapse into one.
                    sharedPreferences.edit().putStringSet(key, value.map { it.toString() }.toSet()).commit()
                }
                else -> {
                    logger.debug(
                        tag = "SharedPreferencesStorage",
                        message = { "Can't store value: $value as no matching type exists" }
                    )
                    false
                }
            }
        }
    }

    suspend fun remove(key: String): Boolean {
        return withContext(ioCoroutineContext) {
            // A missing key returns true without opening an editor, so removing an absent key
            // counts as success.
            if (sharedPreferences.contains(key)) {
                sharedPreferences.edit().remove(key).commit()
            } else true
        }
    }
}
