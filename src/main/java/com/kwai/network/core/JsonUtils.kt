/*
 * Merges JSON objects in place, so the returned object is the same one that was passed as into.
 */
package com.kwai.network.core

import org.json.JSONObject

object JsonUtils {
    /** Copies every key of [from] into [into], replacing same-named keys; a null [from] adds nothing. */
    fun merge(into: JSONObject, from: JSONObject?): JSONObject {
        from?.keys()?.forEach { into.put(it, from.get(it)) }
        return into
    }
}
