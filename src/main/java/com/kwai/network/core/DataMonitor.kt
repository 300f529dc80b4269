/*
 * Holds one data object for rule checks and turns each detected error into a tracked event
 * enriched with listener-supplied fields.
 */
package com.kwai.network.core

import com.kwai.network.library.datamonitor.bean.DataCheckRuleMap
import org.json.JSONObject

class DataMonitor(val data: Any?, dataTypeKey: String, private val extraListener: ((JSONObject) -> Unit)?) {

    val dataType = dataTypeKey

    val ruleMap: DataCheckRuleMap = ConfigProvider.instance.getRuleMap()

    fun onErrorDetected(eventId: String, extraData: JSONObject?, dataError: JSONObject) {

        val extra = JSONObject().apply {
            extraListener?.invoke(this)
        }
        // data_type and data_error are put after the merge, so they replace any same-named keys
        // from the listener or extraData.
        JsonUtils.merge(extra, extraData)
        extra.put("data_type", dataType)
        extra.put("data_error", dataError)
        AdLog.info(
            "AdDataMonitor",
            "onErrorDetected eventId:$eventId, message:${extra}"
        )
        AllianceEventRegistry.getTracker().trackEvent(eventId, extra)
    }


}
