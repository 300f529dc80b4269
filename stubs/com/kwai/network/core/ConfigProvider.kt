// Stand-in for the Kwai ad SDK's remote config: holds the data-check rules its caller gives it.
package com.kwai.network.core

import com.kwai.network.library.datamonitor.bean.DataCheckRuleMap

class ConfigProvider {
    private var ruleMap = DataCheckRuleMap()

    fun getRuleMap(): DataCheckRuleMap = ruleMap

    fun setRuleMap(rules: DataCheckRuleMap) {
        ruleMap = rules
    }

    companion object {
        @JvmField
        val instance = ConfigProvider()
    }
}
