package com.linkedin.audiencenetwork.core.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Interface for the builder pattern which converts the data into a [DataModel] and optionally
 * encodes it to Rest.li format.
 */
interface DataModelBuilder {
    /**
     * Constructs [DataModel] directly from the provided [JSONObject].
     *
     * @param response The API response to create the data model from.
     */
    fun build(response: JSONObject): DataModel?

    /**
     * Constructs [DataModel] directly from the provided [JSONArray].
     *
     * @param response The API response to create the data model from.
     */
    fun build(response: JSONArray): DataModel?

    /**
     * Constructs [DataModel].
     */
    suspend fun build(): DataModel?

    /**
     * Returns the data model as a Rest.li encoded JSON string.
     */
    suspend fun buildWithRestLiEncoding(): String?
}
