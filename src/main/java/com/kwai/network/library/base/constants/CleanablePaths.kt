/*
 * Holds SharedPreferences file names and computes, once when the object is first loaded, the path
 * of a debug init-crash tag file. The path starts from AllianceUtils.cacheRoot when that is
 * non-empty. Otherwise a root is built from the external files directory, or the internal files
 * directory as a fallback, plus "kwaiadsdk", and it is stored back into AllianceUtils.cacheRoot so
 * that later readers share it.
 */
package com.kwai.network.library.base.constants

import android.text.TextUtils

import androidx.annotation.Keep

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.core.AdLog
import com.kwai.network.core.AllianceUtils

import java.io.File

@Keep
object CleanablePaths {

    @Keep
    object SharedPreferencePath {
        const val SP_SWITCH: String = "alliance_sp_switch"
        const val SP_CONFIG: String = "alliance_sp_config"
        const val SP_DEBUG: String = "alliance_sp_debug"
        const val SP_NEO_CONFIG: String = "alliance_sp_neo_config"
    }

    /**
     * Fixed at initialization, so later changes to AllianceUtils.cacheRoot do not affect it; a
     * root of /data/files/kwaiadsdk gives /data/files/kwaiadsdk/debug/initCrashTag.
     */
    @JvmField
    val CACHE_PATH_INIT_CRASH_TAG: String

    init {
        val context = ServiceManager.getContext()
        CACHE_PATH_INIT_CRASH_TAG = StringBuilder()
            .append(
                if (!TextUtils.isEmpty(AllianceUtils.cacheRoot)) {
                    AllianceUtils.cacheRoot
                } else {
                    val rootDir = (if (AllianceUtils.isExternalStorageAvailable()) {
                        var path: String? = null
                        // getExternalFilesDir can return null or throw; either way path stays
                        // empty and context.filesDir is used.
                        try {
                            path = context.getExternalFilesDir(null)?.path
                        } catch (e: Exception) {
                            AdLog.e(e)
                        }

                        val filesDir = path
                        if (TextUtils.isEmpty(filesDir)) {
                            context.filesDir.path
                        } else {
                            filesDir
                        }
                    } else {
                        context.filesDir.path
                    }) + File.separator + "kwaiadsdk"
                    // Storing the computed root means later readers of AllianceUtils.cacheRoot
                    // take the first branch instead of computing it again.
                    AllianceUtils.cacheRoot = rootDir
                    rootDir
                }
            )
            .append("/debug/initCrashTag")
            .toString()
    }
}
