/*
 * Decides whether one piece of ad data gets checked. It wraps the data in a DataMonitor and looks
 * up the checkpoint rule for its data type. If a random draw falls within that rule's sampling
 * percent, it queues a DataMonitorTask on the background executor.
 */
package com.kwai.network.core

import com.kwai.network.library.datamonitor.bean.CheckPointRuleMap
import org.json.JSONObject

class AdDataMonitorImpl : AdDataService {
  override fun monitor(data: Any?, dataTypeKey: String, interceptor: ((JSONObject) -> Unit)?) {
    val dataMonitor =
      DataMonitor(data, dataTypeKey, interceptor)
    val checkPointRuleMap = dataMonitor.ruleMap.checkPointRules?.get(dataMonitor.dataType) as CheckPointRuleMap?
    val criticalInfoList = dataMonitor.ruleMap.criticalInfo
    // A data type with no checkpoint rule is logged and dropped before any sampling happens.
    if (checkPointRuleMap == null) {
      AdLog.debug("AdDataMonitor", "unknown dataType")
      return
    }
    if (DataMonitorSampler.random.nextFloat() <= checkPointRuleMap.percent) AllianceUtils.execute(
      DataMonitorTask(
        dataMonitor,
        criticalInfoList,
        checkPointRuleMap
      )
    ) else AdLog.debug("AdDataMonitor", "${dataMonitor.dataType} not hit data monitor")
  }
}
