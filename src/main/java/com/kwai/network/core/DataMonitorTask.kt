/*
 * Runnable that checks the monitor's data against one checkpoint rule map on whichever thread runs
 * it, passing signals to the parser. Errors found while parsing reach DataMonitor.onErrorDetected
 * through a method reference.
 */
package com.kwai.network.core

import android.util.Log
import com.kwai.network.library.datamonitor.bean.CheckPointRuleMap
import org.json.JSONObject

class DataMonitorTask(
    private val dataMonitor: DataMonitor,
    private val signals: HashMap<String, Any?>,
    private val dataRuleMap: CheckPointRuleMap
) : Runnable {
    override fun run() {
        try {
            val dataError = ConditionDataParser(
                dataMonitor::onErrorDetected,
                signals
            ).parseDataObject(dataMonitor.data, dataRuleMap)
            AdLog.info("AdDataMonitor", "result:$dataError")
        } catch (throwable: Throwable) {
            val extra = JSONObject().apply {
                put("exception", throwable.toString())
                put("stack_trace", Log.getStackTraceString(throwable))
            }
            dataMonitor.onErrorDetected("catch_exception", null, extra)
        }
    }
}
