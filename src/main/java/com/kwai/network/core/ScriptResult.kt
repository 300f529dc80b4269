/*
 * A when over the two subclasses needs no else branch, and the json can be read the same way from
 * either.
 */
package com.kwai.network.core

import org.json.JSONObject

/**
 * A script's result as JSON (ScriptEvaluator): a JsonResponse when the script matched, a
 * JsonRequest when it did not. Sealed, so it is always one of the two.
 */
sealed class ScriptResult(val json: JSONObject) {
    class JsonRequest(json: JSONObject) : ScriptResult(json)
    class JsonResponse(json: JSONObject) : ScriptResult(json)
}
