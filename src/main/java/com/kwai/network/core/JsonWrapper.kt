package com.kwai.network.core

import org.json.JSONObject

/**
 * Sealed so that a JSONObject is always tagged as either a request or a response.
 */
sealed class JsonWrapper(val json: JSONObject) {
    class JsonRequest(json: JSONObject) : JsonWrapper(json)
    class JsonResponse(json: JSONObject) : JsonWrapper(json)
}
