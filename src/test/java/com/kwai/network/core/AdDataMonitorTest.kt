package com.kwai.network.core

import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.library.datamonitor.bean.CheckPointRuleMap
import com.kwai.network.library.datamonitor.bean.DataCheckRuleMap
import com.kwai.network.library.datamonitor.bean.ReportCheckDataRule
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
        ConfigProvider.instance.setRuleMap(DataCheckRuleMap(mapOf("knAdInfo" to CheckPointRuleMap(1f, rules, "$.unitId"))))
        ServiceManager.register(AdDataService::class.java, AdDataMonitorImpl())
        EventTrackerImpl.events.clear()

        ServiceManager.get(AdDataService::class.java)!!
            .monitor(JSONObject("""{"price":150,"unitId":"u1"}"""), "knAdInfo") { it.put("creativeId", 9) }
        AllianceUtils.executor.submit {}.get()

        assertEquals(1, EventTrackerImpl.events.size)
        val event = EventTrackerImpl.events[0]
        assertEquals("price_too_high", event.eventId)
        val extra = JSONObject(event.data)
        assertEquals("knAdInfo", extra.getString("data_type"))
        assertEquals(9, extra.getInt("creativeId"))
        assertEquals("u1", extra.getString("value"))
        assertEquals("$.price > 100", extra.getJSONObject("data_error").getJSONObject("script_value").getString("script"))
    }
}
