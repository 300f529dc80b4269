// Stand-in for the Kwai ad SDK's utility grab-bag: the members the slice calls.
package com.kwai.network.core

import android.app.Activity
import android.net.Uri
import android.util.Base64
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AllianceUtils {
    /** One background thread for the SDK's tasks, in the order given. */
    val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "alliance-task").apply { isDaemon = true } }

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    fun createTag(name: String) = "Alliance-$name"

    /** The SDK's cache root, once chosen (CleanablePaths). */
    var cacheRoot: String? = null

    fun isExternalStorageAvailable() = android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED

    fun decodeToBytes(text: String?): ByteArray? = text?.let { android.util.Base64.decode(it, android.util.Base64.DEFAULT) }

    /** Lenient: what is not a whole number is 0. */
    fun parseInt(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0

    class SdkConfig(val appId: String)

    var sdkConfig: SdkConfig? = null

    /** The running SDK's version name; empty when unknown (version rules then pass). */
    var sdkVersion: String = ""

    fun parseRiaid(base64: String?): RiaidInfo = RiaidInfo(
        try { if (base64.isNullOrEmpty()) null else Base64.decode(base64, Base64.DEFAULT) } catch (e: IllegalArgumentException) { null })

    /** An ad is ready when its creative pack was parsed. */
    fun isAdReady(scene: String, info: RiaidInfo): Boolean {
        val ready = info.pack?.isNotEmpty() == true
        AdLog.d("AllianceUtils", "isAdReady $scene $ready")
        return ready
    }

    fun getActivityOrientation(activity: Activity): Int = activity.resources.configuration.orientation

    @Suppress("DEPRECATION")
    fun getDisplayRotation(activity: Activity): Int = activity.windowManager.defaultDisplay.rotation

    fun getHost(url: String?): String? = url?.let { Uri.parse(it).host }

    /** A map as a JSON object, or an object's fields registered with ReflectionUtils. */
    fun serialize(value: Any): JSONObject = when (value) {
        is Map<*, *> -> JSONObject(value)
        else -> JSONObject().apply {
            ReflectionUtils.fieldsOf(value.javaClass).forEach { (name, accessor) -> put(name, accessor.get(value)) }
        }
    }
}
