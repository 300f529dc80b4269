package com.kwai.network.core

import org.json.JSONObject

/**
 * Runs a monitor script over [data] (`$`): tokenizer → RpnExpression → evaluation. The value of
 * the last statement comes back under "value", with the script under "script"; a true value
 * (non-zero, non-empty, non-null) is a JsonResponse, anything else a JsonRequest (no match).
 * Syntax errors and unknown names throw IllegalArgumentException with the place marked by "^".
 */
class ScriptEvaluator(
    private val data: Any?,
    private val ruleMap: HashMap<String, Any?>?,
    val listener: ((String, JSONObject?, JSONObject) -> Unit)?
) {
    fun evaluate(script: String): ScriptResult {
        val program = RpnExpression.parse(ExpressionTokenizer(script, 0, script.length, OpRegistry.INSTANCE), null)
        val context = EvalContext().apply {
            value = data
            variables = ruleMap
        }
        val value = program.evaluate(context, null)
        val json = JSONObject().put("script", script).put("value", JSONObject.wrap(value) ?: JSONObject.NULL)
        val matched = when (value) {
            is Number -> value.toDouble() != 0.0
            is String -> value.isNotEmpty()
            is Boolean -> value
            null, JSONObject.NULL -> false
            else -> true
        }
        return if (matched) ScriptResult.JsonResponse(json) else ScriptResult.JsonRequest(json)
    }
}
