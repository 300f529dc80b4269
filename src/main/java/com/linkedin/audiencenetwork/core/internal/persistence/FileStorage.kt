package com.linkedin.audiencenetwork.core.internal.persistence

import android.content.Context
import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.exceptionhandler.LiUncaughtExceptionHandler
import com.linkedin.audiencenetwork.core.logging.Logger
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A File-based storage to retrieve and store data for the components of the module. The data is
 * stored in a directory of the app's files directory, written as JSONObject, String, ByteArray or
 * InputStream files.
 *
 * @param appContext instance of [Context] to get the file directory to store and retrieve from.
 * @param moduleName the name of the module that is using the file storage. The directory for the
 *        module will be unique to the name of the module.
 * @param logger will be used for exception logging
 * @param ioCoroutineContext the context to be used for running all the IO suspending
 * functions on.
 * @param liUncaughtExceptionHandler will be used for non fatal exceptions handling.
 */
class FileStorage(
    appContext: Context,
    moduleName: String,
    @ModuleType("CORE_MODULE") private val logger: Logger,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
    private val liUncaughtExceptionHandler: LiUncaughtExceptionHandler,
) {
    /**
     * The directory is not created here. initializeAll or put creates it on first use.
     */
    private val moduleDirectory = File(appContext.filesDir, moduleName)

    /**
     * Clears all entries in the file cache storage directory.
     *
     * @return true if the entries have been successfully cleared. False otherwise.
     */
    suspend fun clearAll(): Boolean = withContext(ioCoroutineContext) {
        // This removes the module directory itself, not just its contents. The next put recreates
        // it through initializeAll.
        return@withContext moduleDirectory.deleteRecursively()
    }

    /**
     * Checks whether the File Storage contains an entry for the [key].
     *
     * @return true if the key exists in file storage, false otherwise.
     */
    suspend fun contains(key: String): Boolean = withContext(ioCoroutineContext) {
        // True for an entry of any stored type, because the extension is ignored.
        return@withContext getFileFromFileName(key)?.exists() ?: false
    }

    /**
     * Retrieves the value with a given [key], processed into the prescribed type [T]. There can be
     * four types of objects that can be retrieved. They are as follows:
     *
     * - String::class to fetch the entry as a [String].
     * - InputStream::class to fetch the entry as an [InputStream].
     * - JSONObject::class to fetch the entry as a [JSONObject].
     * - ByteArray::class to fetch the entry as a [ByteArray].
     *
     * @param key the key of the entry in file storage
     * @return the entry value if it exists in the file storage, null otherwise.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T : Any> get(key: String, valueType: KClass<T>): T? = withContext(ioCoroutineContext) {
        val name = when (valueType) {
            JSONObject::class -> "$key.json"
            // ByteArray, InputStream and String share the ".txt" file, so a value written as one
            // of these types can be read back as either of the others.
            InputStream::class, ByteArray::class, String::class -> "$key.txt"
            else -> key
        }
        val file = File(moduleDirectory, name)
        // check for file accessibility
        val fis = try {
            FileInputStream(file)
        } catch (e: Exception) {
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                "FileStorage",
                { "Exception raised while accessing file with key $key" },
                e
            )
            return@withContext null
        }
        try {
            fis.use { inputStream ->
                // The bytes are kept as stored; only String and JSONObject decode them as text.
                val content = inputStream.readBytes()
                return@withContext when (valueType) {
                    String::class -> content.decodeToString()
                    JSONObject::class -> JSONObject(content.decodeToString())
                    ByteArray::class -> content
                    InputStream::class -> ByteArrayInputStream(content)
                    else -> null
                } as? T
            }
        } catch (e: Exception) {
            liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                "FileStorage",
                { "Exception raised while accessing file content with key $key" },
                e
            )
            return@withContext null
        }
    }

    /**
     * Initializes the set up for the File Storage. This function does the following:
     *
     * 1. Creates the directory of the module if it does not exist yet.
     * Calling this again will be a no-op.
     *
     * @return true if initialization was successful, false otherwise.
     */
    suspend fun initializeAll() = withContext(ioCoroutineContext) {
        // Initialize cache directory
        return@withContext (moduleDirectory.exists() || moduleDirectory.mkdirs())
            .also { success ->
                if (!success) {
                    logger.error("FileStorage", { "Failed to initialize FileStorage" }, null)
                }
            }
    }

    /**
     * Stores a given [value] in a given [key] in file storage. The [value] can be of four types:
     *
     * - [String]
     * - [JSONObject]
     * - [ByteArray]
     * - [InputStream]
     *
     * [InputStream]'s are reset before reading and closed after reading. If the storage is not
     * initialized, an attempt is made to do so.
     *
     * @param key the key used to make the storage entry
     * @param value the value used to make the storage entry
     *
     * @return true if the put call was successful, false otherwise.
     */
    suspend fun <T> put(key: String, value: T) = withContext(ioCoroutineContext) {
        // if file storage is not initialized, attempt intialization
        if (!initializeAll()) {
            logger.error(
                "FileStorage",
                { "Cannot put data with key $key as storage is not initialized successfully." },
                null
            )
            return@withContext false
        }
        // Reached only once the module directory exists, so FileOutputStream does not fail for a
        // missing parent.
        return@withContext putInFile(key, value)
    }

    /**
     * Removes the file entry from the file storage.
     *
     * @param fileName the name of the file, without its extension
     *
     * @return true if the file was deleted or does not exist, false otherwise.
     */
    suspend fun remove(fileName: String) = withContext(ioCoroutineContext) {
        // delete() can return false when the file exists but cannot be removed. Only a name with
        // no matching file reaches the run block below.
        return@withContext getFileFromFileName(fileName)?.delete()
            ?: run {
                logger.error(
                    "FileStorage",
                    { "Could not delete file with name $fileName as file does not exist" },
                    null
                )
                true
            }
    }

    /**
     * Returns the [File] reference for the [fileName], ignoring the file extension, if it exists.
     *
     * @param fileName the name of the file whose file reference is to be returned.
     *
     * @return the [File] reference of the data corresponding to the [fileName].
     */
    private fun getFileFromFileName(fileName: String): File? {
        // Matching ignores the extension, so "k.json" and "k.txt" both match "k". If both exist,
        // the first entry in the listing wins, and that order is not defined.
        val files = moduleDirectory.listFiles { _, name ->
            val dotIndex = name.lastIndexOf('.')
            // Only the last dot is cut, so "a.b.json" matches the name "a.b".
            fileName == if (dotIndex >= 0) name.substring(0, dotIndex) else name
        }
        // listFiles returns null when the directory does not exist, for example after clearAll,
        // and that is treated as no match.
        return if (files?.isNotEmpty() == true) files[0] else null
    }

    private fun <T> getFileNameWithExtension(key: String, data: T) = when (data) {
        is JSONObject -> "$key.json"
        is String, is ByteArray, is InputStream -> "$key.txt"
        else -> key
    }

    /**
     * Writes [value] to the file for [key]. See [put] for more information.
     */
    private suspend fun <T> putInFile(key: String, value: T): Boolean {
        return withContext(ioCoroutineContext) {
            val fileName = getFileNameWithExtension(key, value)
            val file = File(moduleDirectory, fileName)
            // check for file accessibility
            val fos = try {
                // Opening the stream creates the file or truncates an existing one, so earlier
                // content is lost even if the write below fails.
                FileOutputStream(file)
            } catch (e: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    tag = "FileStorage",
                    throwable = e
                )
                logger.error("FileStorage", { "Cannot put data with key $key as file with name $fileName is not accessible." }, e)
                return@withContext false
            }
            try {
                fos.use { outputStream ->
                    return@withContext when (val data = value) {
                        is InputStream -> {
                            // The caller's stream is closed here whether or not the copy succeeds.
                            data.use { inputStream ->
                                inputStream.reset()
                                // An empty stream counts as a failed write, although an empty file
                                // has already been created.
                                inputStream.copyTo(outputStream) > 0
                            }
                        }
                        is JSONObject -> {
                            outputStream.write(data.toString().toByteArray())
                            true
                        }
                        is String -> {
                            outputStream.write(data.toByteArray())
                            true
                        }
                        is ByteArray -> {
                            outputStream.write(data)
                            true
                        }
                        else -> false
                    }
                }
            } catch (e: Exception) {
                liUncaughtExceptionHandler.reportNonFatalAndThrowInDebug(
                    tag = "FileStorage",
                    throwable = e
                )
                logger.error("FileStorage", { "Failed to put data with key $key in file $fileName." }, e)
                return@withContext false
            }
        }
    }
}
