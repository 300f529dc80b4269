package com.linkedin.audiencenetwork.core.auth

import com.linkedin.audiencenetwork.core.Service

/**
 * Service that fetches and holds the user access token.
 */
interface AuthenticationService : Service {
    /**
     * Gets the current access token.
     */
    fun getAccessToken(): AccessToken?

    /**
     * Gets the client session UUID.
     */
    fun getClientSessionUUID(): String

    /**
     * Fetches a new access token.
     */
    suspend fun fetchAccessToken(): AccessToken?

    /**
     * Revokes the access token.
     */
    fun revokeAccessToken(): Boolean
}
