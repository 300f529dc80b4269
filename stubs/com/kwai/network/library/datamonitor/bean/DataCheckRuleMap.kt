// Stand-in for the Kwai ad SDK's data-check rule beans (as its remote config delivers them).
package com.kwai.network.library.datamonitor.bean

/** Rules per data type (values are CheckPointRuleMap), and the critical info scripts may use. */
class DataCheckRuleMap(
    val checkPointRules: Map<String, Any?>? = null,
    val criticalInfo: HashMap<String, Any?> = HashMap()
)

/** A data type's rules: sampled by [percent]; [extraDataScript] yields extra report data. */
class CheckPointRuleMap(
    val percent: Float = 1f,
    val rules: Map<String, ReportCheckDataRule>? = null,
    val extraDataScript: String = ""
)

/** One rule: its [script] matches bad data; sampled by [sampleRate], limited to SDK versions. */
class ReportCheckDataRule(
    val script: String,
    val sampleRate: Float = 1f,
    val versionRule: VersionRule? = null,
    val disabled: Boolean = false
)

class VersionRule(val minVersion: String, val maxVersion: String)
