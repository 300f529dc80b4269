/*
 * Keeps per-type CDN host state for switching among configured hosts: the config item, the host
 * currently in use and that host's position in the config's host list. updateHost writes the
 * current host, recomputes its index and hands the whole map to a background task.
 * tryBackToMainHost pings the first configured host and switches back to it when it is reachable,
 * reporting the switch. isReady requires the initialized flag, a context, and non-empty config and
 * current-host maps.
 */
package com.kwai.network.core

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.framework.adCommon.model.config.AllianceColdConfig
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

object NetIdcManager {
    private const val TAG = "NetIdcManager"
    var appContext: Context? = null
    @Volatile
    var isInitialized = false
    var initializing = false

    val serviceMap: ConcurrentHashMap<String, NetIdcService> by lazy { ConcurrentHashMap<String, NetIdcService>() }

    val currentUsingHostMap: ConcurrentHashMap<String, String> by lazy { ConcurrentHashMap<String, String>() }

    val hostIndexMap: ConcurrentHashMap<String, Int> by lazy { ConcurrentHashMap<String, Int>() }

    val cdnConfigMap: ConcurrentHashMap<String, AllianceColdConfig.CdnConfigItem> by lazy { ConcurrentHashMap<String, AllianceColdConfig.CdnConfigItem>() }

    fun isReady(): Boolean {
        return isInitialized && appContext != null && cdnConfigMap.isNotEmpty() && currentUsingHostMap.isNotEmpty()
    }

    /**
     * Returns 0 when the list or the current host is missing, or when the host is absent from the
     * list (indexOf gives -1), so an unknown host maps to the main host's slot.
     */
    fun indexOfHost(type: String): Int {
        val configItem = cdnConfigMap[type]
        val ipsList = configItem?.hosts
        val currentUsingHost = currentUsingHostMap[type] ?: ""
        if (ipsList.isNullOrEmpty() || currentUsingHost.isEmpty()) return 0
        var index = ipsList.indexOf(currentUsingHost)
        if (index <= 0) index = 0
        return index
    }

    /**
     * The main host is the first entry of the type's configured host list; it is an empty string
     * when there is no config or the list is empty.
     */
    fun getMainHost(type: String): String {
        val configItem = cdnConfigMap[type]
        val ipsList = configItem?.hosts
        return if (ipsList.isNullOrEmpty()) "" else ipsList[0]
    }

    /**
     * Falls back to the host parsed from originalUrl when no current host is stored; an exception
     * is logged and null returned.
     */
    fun getCurrentUsingHost(hostType: String, originalUrl: String): String? {
        try {
            val currentHost = currentUsingHostMap[hostType]
            AdLog.info(TAG, "currentUsingHost Type = $hostType,originalUrl = $originalUrl, currentHost = $currentHost")
            if (currentHost.isNullOrEmpty()) return Uri.parse(originalUrl).host
            return currentHost
        } catch (e: Exception) {
            AdLog.error(TAG, "currentUsingHost error", e)
        }
        return null
    }

    /**
     * Returns true when the current host already equals the main host, including when both are
     * empty. It also returns true when a ping to the main host succeeded and the switch was made;
     * otherwise it returns false.
     */
    fun tryBackToMainHost(type: String): Boolean {
        val mainHost = getMainHost(type)
        val usingHost = currentUsingHostMap[type] ?: ""
        val usedMainHost = TextUtils.equals(usingHost, mainHost)
        var pingSuccess = false
        if (mainHost.isNotEmpty() && !usedMainHost) {
            pingSuccess = pingHost(mainHost)
            if (pingSuccess) {
                updateHost(type, mainHost)
                HostSwitchReporter.instance.report(usingHost, mainHost, true,null)
            }
        }
        AdLog.info(TAG, "tryBack2MainHost hostType = $type usingHost = $usingHost mainHost = $mainHost pingSuccess = $pingSuccess")
        return pingSuccess || usedMainHost
    }

    /**
     * isReachable can block the calling thread for up to 3000 ms; any exception counts as
     * unreachable.
     */
    private fun pingHost(host: String): Boolean {
        return try {
            InetAddress.getByName(host).isReachable(3000)
        } catch (e: Exception) {
            AdLog.error(TAG, "pingHost error", e)
            false
        }
    }

    /**
     * The current host is written first so that indexOfHost sees the new value. The full map is
     * then passed to SaveCurrentUsingHostTask, run through AllianceUtils.execute.
     */
    fun updateHost(hostType: String, host: String) {
        currentUsingHostMap[hostType] = host
        hostIndexMap[hostType] = indexOfHost(hostType)
        AdLog.info(TAG, "updateHost hostType = $hostType,index = ${hostIndexMap[hostType]}, host = $host")
        AdLog.info("NetIdcStore", "saveCurrentUsingHost = $currentUsingHostMap")
        AllianceUtils.execute(SaveCurrentUsingHostTask(currentUsingHostMap))
    }

    private var netIdcEnabledCache: Boolean? = null

    /**
     * The switch is read once and cached. A missing service or an exception defaults to enabled,
     * and the cached value is never refreshed.
     */
    fun isNetIdcEnabled(): Boolean {
        if (netIdcEnabledCache == null) try {
            netIdcEnabledCache = ServiceManager.get(SwitchConfigService::class.java)?.getBoolean(SwitchKeys.SWITCH_ENABLE_FEATURE_NET_IDC, true) ?: true
        } catch (e: Exception) {
            AdLog.error(TAG, "enableNetIdc error", e)
            netIdcEnabledCache = true
        }
        return netIdcEnabledCache!!
    }
}
