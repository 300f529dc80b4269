/*
 * Checks the data monitor, which tests a JSON object against configured rules and records an event
 * for each rule that matches. Rules are installed through the shared config provider, keyed by
 * data type. Each test then waits on the shared executor so the queued checks have run before
 * events are read. One test checks the event id and its extra data. The other checks that a rule
 * runs only when the SDK version falls within its bounds.
 */
package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.library.datamonitor.bean.CheckPointRuleMap
import com.kwai.network.library.datamonitor.bean.DataCheckRuleMap
import com.kwai.network.library.datamonitor.bean.ReportCheckDataRule
import com.kwai.network.library.datamonitor.bean.VersionRule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdDataMonitorTest {
    @Test
    fun matchingRuleIsReportedWithDataTypeAndError() {
        val rules = linkedMapOf(
            "price_too_high" to ReportCheckDataRule("$.price > 100"),
            "unit_missing" to ReportCheckDataRule("$.unitId == \"\"")
        )
        // The third argument is a JSON path. The event is expected to carry that path's value
        // under value, hence u1.
        ConfigProvider.instance.setRuleMap(DataCheckRuleMap(mapOf("knAdInfo" to CheckPointRuleMap(1f, rules, "$.unitId"))))
        ServiceManager.register(AdDataService::class.java, AdDataMonitorImpl())
        EventTrackerImpl.events.clear()

        // The lambda adds fields to the event data, here creativeId 9, which the assertions read
        // back.
        ServiceManager.get(AdDataService::class.java)!!
            .monitor(JSONObject("""{"price":150,"unitId":"u1"}"""), "knAdInfo") { it.put("creativeId", 9) }
        // Waiting on an empty task submitted after monitor is how the test waits for the checks
        // queued before it.
        AllianceUtils.executor.submit {}.get()

        // Only price_too_high matches: price 150 is above 100, and unitId u1 is not empty.
        assertEquals(1, EventTrackerImpl.events.size)
        val event = EventTrackerImpl.events[0]
        assertEquals("price_too_high", event.eventId)
        val extra = JSONObject(event.data)
        assertEquals("knAdInfo", extra.getString("data_type"))
        assertEquals(9, extra.getInt("creativeId"))
        assertEquals("u1", extra.getString("value"))
        assertEquals("$.price > 100", extra.getJSONObject("data_error").getJSONObject("script_value").getString("script"))
    }

    @Test
    fun rulesRunOnlyWithinTheirSdkVersions() {
        val rules = linkedMapOf(
            "from_3_5" to ReportCheckDataRule("$.price > 100", versionRule = VersionRule("3.5", "")),
            "up_to_3_2" to ReportCheckDataRule("$.price > 100", versionRule = VersionRule("", "3.2"))
        )
        ConfigProvider.instance.setRuleMap(DataCheckRuleMap(mapOf("knAdInfo" to CheckPointRuleMap(1f, rules))))
        EventTrackerImpl.events.clear()
        // At 3.2 the rule starting at 3.5 is skipped and the one ending at 3.2 runs, so the upper
        // bound counts as inside the range.
        AllianceUtils.sdkVersion = "3.2"
        AdDataMonitorImpl().monitor(JSONObject("""{"price":150}"""), "knAdInfo") {}
        AllianceUtils.executor.submit {}.get()
        // sdkVersion is shared static state, so it is reset before the assertion to keep it out of
        // later tests.
        AllianceUtils.sdkVersion = ""
        assertEquals(listOf("up_to_3_2"), EventTrackerImpl.events.map { it.eventId })
    }
}
