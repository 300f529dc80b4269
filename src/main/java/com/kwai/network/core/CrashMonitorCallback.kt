package com.kwai.network.core

/**
 * Receives the stored record: its time and message. Only the string is sent as the event payload.
 */
object CrashMonitorCallback :
    (Pair<Long, String>) -> Unit {
    override fun invoke(data: Pair<Long, String>) {
        AdLog.i("KSTESignDecryptRequestTool", "initAndReportCacheData:$data")
        AdLog.logThrowable(RuntimeException("ad_net_requestCrashMonitor"))
        (AllianceEventRegistry.crashTracker as EventTrackerImpl).report(
            "alliance_native_crash_monitor", data.second
        )

        // Stamps the time that safeInit reads, starting a new gap before the next start. A write
        // failure is only logged.
        try {
            SpUtils.putLong("alliance_sp_config", "net_sp_key_sig_enable_time", System.currentTimeMillis())
        } catch (e: Exception) {
            AdLog.e("NetSignStore", "setSigEnableTime error", e)
        }
    }
}
