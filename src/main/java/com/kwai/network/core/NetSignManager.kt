/*
 * Maps signature versions to signing strategies and decides at startup whether to switch on the
 * version-one strategy. safeInit reads the saved enable time and the switch. Only when the switch
 * is on and the configured gap has passed since that time does it register CrashMonitorCallback
 * with UnCatchCrashMonitor, start KsteBootstrap and report success to the strategy. Any exception
 * instead reports failure with its message.
 */
package com.kwai.network.core

import android.content.Context
import com.kuaishou.commercial.utility.ioc.ServiceManager

object NetSignManager {

    @JvmField
    val VERSION_ONE_STRATEGY: SecurityRequest = KsteSecurityHandler()
    @JvmField
    val SPACE_STRATEGY: SecurityRequest = SpaceSignStrategy()

    /**
     * Only a single-space string and "1.0" map to a strategy; anything else, null included, gives
     * null.
     */
    fun findStrategy(sigVersion: String?): SecurityRequest? {
        when (sigVersion) {
            " " -> return SPACE_STRATEGY
            "1.0" -> return VERSION_ONE_STRATEGY
        }
        return null
    }

    fun isGapTimeElapsed(crashTime: Long): Boolean {
        val gapDay = ServiceManager.get(
            SwitchConfigService::class.java
        )?.getLong(
            SwitchKeys.SWITCH_KSTE_SDK_GAP_TIME, 7
        ) ?: 7

        // gapDay comes from the switch service and falls back to 7 when the service or the value
        // is absent. Seven days is 7 × 86,400,000 = 604,800,000 ms, and the gap must be strictly
        // exceeded.
        val gapTime = 1000L * 3600 * 24 * gapDay
        AdLog.d(
            "KSTESignDecryptRequestTool",
            "checkGapTimeEnable gapTime:$gapTime day:$gapDay crashTime:$crashTime"
        )
        val now = System.currentTimeMillis()
        return now - crashTime > gapTime
    }


    fun safeInit(context: Context) {
        try {
            val enableKSTESdk = KsteSwitch.isEnabled()
            // A missing context, missing preferences or a read error all give 0, so with the
            // default gap an unset time counts as elapsed.
            val resultTime = try {
                var enableTime = 0L
                if (ServiceManager.getContext() != null) {
                    val preferences = SpUtils.getSharedPreferences("alliance_sp_config")
                    if (preferences != null) {
                        enableTime = preferences.getLong("net_sp_key_sig_enable_time", 0L)
                    }
                }
                enableTime
            } catch (e: Exception) {
                AdLog.e("NetSignStore", "readSigEnableTime error", e)
                0L
            }

            val enableTimeGap = isGapTimeElapsed(resultTime)
            AdLog.i(
                "KSTESignDecryptRequestTool",
                "safeInit enableKSTESdk:$enableKSTESdk enableTimeGap:$enableTimeGap"
            )
            if (enableKSTESdk && enableTimeGap) {
                UnCatchCrashMonitor
                    .initAndReportCacheData("ad_net_request", CrashMonitorCallback)
                KsteBootstrap.start(context)
                VERSION_ONE_STRATEGY.onInitComplete(true, null)
            }
        } catch (e: Exception) {
            AdLog.e("KSTESignDecryptRequestTool", "safeInit error", e)
            VERSION_ONE_STRATEGY.onInitComplete(false, e.message)
        }
    }
}
