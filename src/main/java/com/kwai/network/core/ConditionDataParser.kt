/*
 * Runs rule scripts against one object, or against each element of a collection, and gathers the
 * results of matching rules into one JSON object. parseDataObject is the entry point. For a
 * collection it parses each element separately through parseSingleObject and wraps each non-empty
 * result under an "Object<index>" key. For each rule, parseSingleObject applies sampling and an
 * SDK version window, then evaluates the rule's script with the shared rule map and listener. On a
 * match it reports the result to the listener with the extra raw data and merges the per-rule
 * results, keyed by rule key.
 */
package com.kwai.network.core

import com.kwai.network.library.datamonitor.bean.CheckPointRuleMap
import com.kwai.network.library.datamonitor.bean.ReportCheckDataRule
import org.json.JSONObject

class ConditionDataParser(
    private val mListener: ((String, JSONObject?, JSONObject) -> Unit)?,
    private val mRuleMap: HashMap<String, Any?>) {

    /**
     * Compares dotted versions segment by segment as integers, treating a missing segment as 0, so
     * "1.2" equals "1.2.0" and "1.10" is greater than "1.9". If either string is empty it returns
     * 1.
     */
    private fun compareVersionNumbers(v1: String, v2: String): Int {
        if (v1.isEmpty() || v2.isEmpty()) return 1
        val parts1 = v1.split(".")
        val parts2 = v2.split(".")

        // 获取最长的数组长度
        val maxLength = maxOf(parts1.size, parts2.size)

        for (i in 0 until maxLength) {
            val num1 = if (i < parts1.size) AllianceUtils.parseInt(parts1[i] ) else 0
            val num2 = if (i < parts2.size) AllianceUtils.parseInt(parts2[i] ) else 0
            if (num1 != num2) {
                return if (num1 > num2) 1 else -1
            }
        }

        return 0
    }

    /**
     * Null and empty children are dropped, but keys keep the element's position, e.g. results
     * [{a}, {}, {b}] give keys Object0 and Object2.
     */
    private fun wrapListToJson(children:List<JSONObject?>):JSONObject{
        val result = JSONObject()
        children.forEachIndexed { index, jsonObject ->
            if(jsonObject != null && jsonObject.length()!=0){
               result.put("Object$index", jsonObject)
            }
        }
        return result
    }

    fun parseDataObject(data: Any?,checkPointRuleMap: CheckPointRuleMap,parentExtraRawData: JSONObject?=null):JSONObject{
        if(data == null) return JSONObject()
        if(data is Collection<*>){
            val children = mutableListOf<JSONObject?>()
            data.forEach {
                AdLog.info(TAG,"start parseDataObject data:$it")
                children.add(parseSingleObject(it, checkPointRuleMap,parentExtraRawData))
                AdLog.info(TAG,"end parseDataObject data:$it")
            }
            return wrapListToJson(children)
        }else{
            return parseSingleObject(data, checkPointRuleMap, parentExtraRawData)
        }
    }

    private fun parseSingleObject(data: Any?,checkPointRuleMap: CheckPointRuleMap,parentExtraRawData: JSONObject?):JSONObject{
        if(data == null) return JSONObject()
        val children = mutableListOf<JSONObject?>()
        // 根据约束
        checkPointRuleMap.rules?.forEach { (ruleKey,rule:ReportCheckDataRule) ->
            val extraRawData = if(checkPointRuleMap.extraDataScript.isNotEmpty()) {
                // When an extra-data script is set, it is evaluated per rule against the data
                // without the rule map or listener. Its "script" key is removed and the parent's
                // extra data is merged in; otherwise the parent's extra data is used unchanged.
                val extra = ScriptEvaluator(data,null,null).evaluate(checkPointRuleMap.extraDataScript).json
                extra.remove("script")
                JsonUtils.merge(extra,parentExtraRawData) // 合并ExtraRawData
                extra
            } else parentExtraRawData
            var ruleResult: JSONObject?=null
            AdLog.info(TAG,"start verify:$data, script:${rule.script}")
            // A rule is skipped when the sampled float is above sampleRate, so a larger sampleRate
            // lets more calls through.
            if(DataMonitorSampler.random.nextFloat() > rule.sampleRate){
                AdLog.info(TAG,"$ruleKey not hit data monitor")
            }else if(rule.versionRule !=null && ( compareVersionNumbers(AllianceUtils.sdkVersion,rule.versionRule.minVersion)<0 || compareVersionNumbers(rule.versionRule.maxVersion,AllianceUtils.sdkVersion)<0)) {
                AdLog.info(TAG,"$ruleKey not in version control")
            }else{
                val startTM = System.currentTimeMillis()
                val scriptValue = ScriptEvaluator(data,mRuleMap,mListener).evaluate(rule.script)
                // A disabled rule or a JsonRequest result counts as no match and leaves ruleResult
                // null.
                if(rule.disabled || scriptValue is ScriptResult.JsonRequest){
                    AdLog.info(TAG,"end verify MisMatch")
                }else{
                    val result = JSONObject()
                    // use_time is the script's run time in milliseconds, stored as a string.
                    result.put("use_time",(System.currentTimeMillis()-startTM).toString())
                    result.put("script_value",scriptValue.json)
                    AdLog.info(TAG,"end verify Match:$result")
                    mListener?.invoke(ruleKey,extraRawData,result)
                    ruleResult = JSONObject()
                    ruleResult.put(ruleKey,result)
                }
            }
            // Each rule adds one entry, null when skipped or unmatched; the merge below ignores
            // the nulls.
            children.add(ruleResult)
        }
        AdLog.info(TAG,"start mergeResult")
        val result = JSONObject()
        // Matched results are merged in rule order into one object, one ruleKey entry per matched
        // rule.
        children.forEach {
            if(it == null) return@forEach
            JsonUtils.merge(result,it)
        }
        AdLog.info(TAG,"end mergeResult :$result")
        return result
    }

    companion object{
        private const val TAG = "ConditionDataParser"
    }
}
