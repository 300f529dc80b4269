/*
 * Checks that a request still open when a process ends is reported on the next start. newStart
 * imitates a restart by clearing the crash monitor's static fields and initializing again. On that
 * start the previous run's open requests are reported as crash-monitor events whose data is the
 * url, a hash sign and the request id. Before each test, one run of the security handler with its
 * switch on hands the setting over for the start that follows.
 */
package com.kwai.network.core

import android.os.Looper
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.framework.adCommon.model.KNAdInfo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashGuardTest {
    private val ignored = object : ResultCallback<KNAdInfo> { override fun onSuccess(result: KNAdInfo) {} }

    /** A new process start: the monitor reads (and reports) what the last one left. */
    private fun newStart() {
        // Cleared so that initialization runs again as it would in a fresh process.
        UnCatchCrashMonitor.inited = false
        UnCatchCrashMonitor.crashCount = 0
        NetSignManager.safeInit(RuntimeEnvironment.getApplication())
    }

    private fun send(id: String) = AdRequestLoader.sendRequest(AdNetRequest().apply { url = "/ad"; params["requestId"] = id }, ignored) {}

    private fun crashReports() = EventTrackerImpl.events.filter { it.eventId == "alliance_native_crash_monitor" }.map { it.data }

    @Before
    fun firstStart() {
        // An earlier run saw the KSTE switch on and handed it over, for this start to read.
        ServiceManager.register(SwitchConfigService::class.java, SwitchConfigService(mapOf(SwitchKeys.SWITCH_ENABLE_INIT_KSTE_TASK to true)))
        KsteSecurityHandler().isKsteEnabled()
        // Waiting on an empty task lets the handler's queued work finish before events are
        // cleared, so its events do not count as crash reports.
        AllianceUtils.executor.submit {}.get()
        EventTrackerImpl.events.clear()
        newStart()
    }

    @Test
    fun requestThatEndsLeavesNoRecord() {
        ServiceManager.register(NetIdcService::class.java, NetIdcServiceImpl())
        send("r1")
        // Idling lets the real service answer, so the request ends and leaves nothing for the next
        // start.
        shadowOf(Looper.getMainLooper()).idle()
        newStart()
        assertEquals(emptyList<String>(), crashReports())
    }

    @Test
    fun requestThatNeverEndsIsReportedOnTheNextStart() {
        ServiceManager.register(NetIdcService::class.java, object : NetIdcService {
            // This service never calls back, so the request stays open across the imitated
            // restart.
            override fun <T> request(request: NetIdcService.Request, callback: NetIdcService.Callback<T>) {}
        })
        send("r2")
        newStart()
        assertEquals(listOf("/ad#r2"), crashReports())
    }
}
