/*
 * Turns a JSON response object into an AccessToken, and only the JSONObject overload ever builds
 * one. The array overload, the no-argument build and the Rest.li encoding all return null. A
 * missing or mistyped "token" or "expiresInSeconds" field raises JSONException, which is logged as
 * a warning and turns into a null result.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.Clock
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AccessToken
import com.linkedin.audiencenetwork.core.data.DataModel
import com.linkedin.audiencenetwork.core.data.DataModelBuilder
import com.linkedin.audiencenetwork.core.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal open class AccessTokenBuilder(
  @ModuleType("CORE_MODULE") private val logger: Logger,
  private val clock: Clock,
) : DataModelBuilder {
  override fun build(response: JSONObject): DataModel? {
    return try {
      AccessToken(
        token = response.getString("token"),
        expiresInSeconds = response.getLong("expiresInSeconds"),
        generatedTimeInMillis = clock.getCurrentTimestamp().timestampInMillis,
      )
    } catch (exception: JSONException) {
      logger.warn(
        tag = LOGGER_TAG,
        message = { "Failed to map JSON element for response: $response while building 'AccessToken'" },
        throwable = exception,
      )
      // Returning null instead of rethrowing lets callers treat a malformed response as having no
      // token.
      null
    }
  }

  override fun build(response: JSONArray): DataModel? {
    // Not expecting a JSONArray response for AccessTokenBuilder
    return null
  }

  override suspend fun build(): DataModel? {
    // Not implemented
    return null
  }

  override suspend fun buildWithRestLiEncoding(): String? {
    // Not implemented
    return null
  }

  companion object {
    private const val LOGGER_TAG = "AccessTokenBuilder"
  }
}
