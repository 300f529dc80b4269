// Stand-in for the Kwai ad SDK's log reporting: report items, their local cache, and the uploader
// (the log server stand-in keeps each uploaded batch and answers on the SDK's task thread).
package com.kwai.network.core

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections
import java.util.UUID

interface CustomLogger {
    fun logEvent(type: String?, detail: String?)
}

/** One log event: its type and JSON detail; invalid when the detail is not a JSON object. */
class ReportItem(val type: String, val detail: String) {
    val key: String = UUID.randomUUID().toString()
    val isInvalid: Boolean = try { JSONObject(detail); false } catch (e: JSONException) { true }
    val json: JSONObject get() = JSONObject().put("type", type).put("detail", JSONObject(detail)).put("key", key)
}

/** Items in arrival order, keyed by item key. */
open class ReportCache<T : Any>(private val keyOf: (T) -> String) {
    private val items = LinkedHashMap<String, T>()

    @Synchronized fun add(item: T) { items[keyOf(item)] = item }
    @Synchronized fun take(count: Int): List<T> = items.values.take(count)
    @Synchronized fun removeKeys(keys: List<String?>?) { keys?.forEach { items.remove(it) } }
    @Synchronized fun size() = items.size
    @Synchronized fun clear() = items.clear()
}

class ReportActionDBManager private constructor() : ReportCache<ReportItem>({ it.key }) {
    companion object {
        private val instance = ReportActionDBManager()
        fun getInstance() = instance
    }
}

object ReportConstants {
    const val apmReportTag = "ad_client_apm_log"
    const val errorReportTag = "ad_client_error_log"
}

abstract class ReportUploader(val tag: String) {
    /** Uploaded batches: the tag and the items' JSON. */
    data class Upload(val tag: String, val items: JSONArray)

    val reportArray = JSONArray()

    abstract fun onSuccess()
    abstract fun onFailure(errorCode: Int, msg: String)

    fun upload(items: List<ReportItem>) {
        items.forEach { reportArray.put(it.json) }
        execute()
    }

    fun execute() {
        AllianceUtils.execute {
            uploads.add(Upload(tag, reportArray))
            onSuccess()
        }
    }

    companion object {
        @JvmField
        val uploads: MutableList<Upload> = Collections.synchronizedList(ArrayList())
    }
}

class ErrorReporter {
    companion object {
        val cache = ReportCache<ReportItem> { it.key }
    }
}

class ErrorUploader(private val reporter: ErrorReporter, tag: String, private val item: ReportItem) : ReportUploader(tag) {
    override fun onSuccess() {
        AdLog.info("ReErrorReport", "uploaded ${item.key}")
    }

    override fun onFailure(errorCode: Int, msg: String) {
        ErrorReporter.cache.add(item)
    }
}
