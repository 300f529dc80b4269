/*
 * Sets up the shared network host state on NetIdcManager once per process and then registers the
 * NetIdcService implementation. The current-host map is seeded from the IDC host config and the
 * CDN map from the CDN host config. Each CDN host type then gets a main host if it has none, its
 * host index is recorded, and NetIdcManager is asked to try to return it to its main host.
 * NetSignManager is initialized last, and only after that is the manager marked as initialized.
 */
package com.kwai.network.core

import android.content.Context
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.sdk.api.SdkMode

@ModeSupport(SdkMode.MAX, SdkMode.SAFE)
internal open class NetIdcInitTask : InitTask() {
  override val taskName: String
    get() = "NetInitTask"
  override val version: Int
    get() = 1002004

  override fun init(context: Context) {
    AdLog.d(
      "NetIdcManager",
      "initNetIdcConfig " + "initializeCompleted = " + NetIdcManager.isReady() + " isInitializing = " + NetIdcManager.initializing
    )
    // initializing acts as an in-progress guard and isReady as a done flag, so repeat calls skip
    // setup. After an exception initializing is reset while isReady stays false, so a later call
    // can retry.
    if (!NetIdcManager.isReady() && !NetIdcManager.initializing) {
      NetIdcManager.initializing = true
      // Stores the application context rather than the given one, so the shared manager holds a
      // context that lives as long as the process.
      NetIdcManager.appContext = context.applicationContext
      try {
        // IDC entries go in first, so a CDN host type that already has an IDC host keeps it and is
        // not given a main host below.
        NetIdcManager.currentUsingHostMap.putAll(NetHostConfig.getIDCHostConfig())
        NetIdcManager.cdnConfigMap.putAll(NetHostConfig.getCDNHostConfig())
        for (hostType in NetIdcManager.cdnConfigMap.keys) {
          if (!NetIdcManager.currentUsingHostMap.containsKey(hostType)) {
            val mainHost = NetIdcManager.getMainHost(hostType)
            // An empty main host leaves that type with no current host.
            if (mainHost.length > 0) {
              NetIdcManager.currentUsingHostMap.put(hostType, mainHost)
              AdLog.d(
                "NetIdcManager",
                "initNetIdcConfig " + hostType + " = " + NetIdcManager.currentUsingHostMap
              )
            }
          }
          // Runs for every CDN host type, including types whose current host came from the IDC
          // config.
          NetIdcManager.hostIndexMap.put(hostType, NetIdcManager.indexOfHost(hostType))
          NetIdcManager.tryBackToMainHost(hostType)
        }
        NetSignManager.safeInit(context)
        NetIdcManager.initializing = false
        // This is reached only if NetSignManager.safeInit returns without throwing.
        NetIdcManager.isInitialized = true
        AdLog.d(
          "NetIdcManager",
          "initNetIdcConfig success + ConfigSize = " + NetIdcManager.cdnConfigMap.size
        )
      } catch (e: Exception) {
        AdLog.e("NetIdcManager", "initNetIdcConfig error", e)
        NetIdcManager.initializing = false
      }
    }
    // Runs on every call, whether setup ran, was skipped or threw.
    ServiceManager.register(NetIdcService::class.java, NetIdcServiceImpl())
  }

  /**
   * Returns a fixed prefix followed by t's toString, or the prefix alone when t is null.
   */
  override fun getErrorMessage(t: Throwable?): String {
    val errMessage = StringBuilder("网络库始化失败。t = ")
    errMessage.append(t?.toString() ?: "")
    return errMessage.toString()
  }
}
