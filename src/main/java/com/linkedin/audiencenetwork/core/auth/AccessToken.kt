package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.data.DataModel
import kotlinx.serialization.Serializable

/**
 * Holds the AudienceNetwork access token.
 */
@Serializable
data class AccessToken(
    /** The access token string. */
    val token: String,

    /** Lifetime of the access token (in seconds). */
    private val expiresInSeconds: Long,

    /** Time (in milliseconds) at which the token was generated. */
    private val generatedTimeInMillis: Long,
) : DataModel {

    /**
     * Gets the expiration time for this AccessToken.
     */
    fun expirationTimeInMillis(): Long = generatedTimeInMillis + expiresInSeconds * 1000

    /**
     * Checks whether this AccessToken is expired with the given timestamp (milliseconds).
     */
    fun hasExpired(currentTimeInMillis: Long): Boolean {
        // Strict less-than keeps a token valid at its exact expiry: generated at 1_000 with 60
        // seconds, expiry is 61_000, hasExpired(61_000) is false and hasExpired(61_001) is true.
        return expirationTimeInMillis() < currentTimeInMillis
    }

    companion object {
        const val ACCESS_TOKEN_KEY = "token"
        const val ACCESS_TOKEN_CACHE_KEY = "x-li-access-token"
        const val ACCESS_TOKEN_EXPIRES_IN_KEY = "expiresInSeconds"
    }
}
