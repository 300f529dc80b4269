/*
 * Adds a bearer token to outgoing requests and keeps the cached token fresh. For each request it
 * reads the cached token from the authentication service. If a token is found, it sets the
 * Authorization header and lets the request proceed. If not, it starts a background fetch on the
 * IO context and stops the request with a retry message. A 401 response revokes the cached token
 * and starts another background fetch. The service is resolved through a Provider on each use
 * instead of being held directly.
 */
package com.linkedin.audiencenetwork.core.internal.auth

import com.linkedin.audiencenetwork.core.CoroutineContextType
import com.linkedin.audiencenetwork.core.ModuleType
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.logging.Logger
import com.linkedin.audiencenetwork.core.networking.HttpInterceptResult
import com.linkedin.audiencenetwork.core.networking.HttpInterceptor
import com.linkedin.audiencenetwork.core.networking.HttpRequest
import com.linkedin.audiencenetwork.core.networking.HttpResponse
import java.net.HttpURLConnection
import kotlin.coroutines.CoroutineContext
import javax.inject.Provider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AuthHttpInterceptor(
    @ModuleType("CORE_MODULE") private val logger: Logger,
    private val authenticationService: Provider<AuthenticationService>,
    @CoroutineContextType("IO_COROUTINE_CONTEXT")
    private val ioCoroutineContext: CoroutineContext,
) : HttpInterceptor {
    override fun intercept(httpRequest: HttpRequest): HttpInterceptResult {
        val accessToken = authenticationService.get().getAccessToken()
        logger.debug(LOGGER_TAG, {
            // The token itself is not written to the log
            "Intercepting network request: ${httpRequest.url} to add accessToken: ${if (accessToken != null) "[REDACTED]" else null}"
        })

        if (accessToken != null) {
            // Indexed assignment replaces any value already stored under this header name.
            httpRequest.headers["Authorization"] = "Bearer ${accessToken.token}"
            logger.debug(LOGGER_TAG, { "httpRequest: $httpRequest" })
            return HttpInterceptResult(proceed = true, reason = null)
        } else {
            // The launch runs in a fresh scope and nothing waits for it, so this request is not
            // retried here; the caller has to resend it after the fetch completes.
            CoroutineScope(ioCoroutineContext).launch { authenticationService.get().fetchAccessToken() }
            val errorDescription =
                "Failed to fetch 'AccessToken' from cache. Triggered the request to fetch 'AccessToken' from server, so retry this network request again after some time."
            return HttpInterceptResult(proceed = false, reason = errorDescription)
        }
    }

    override fun <T> intercept(httpResponse: HttpResponse<T>) {
        // 401 Unauthorized: drop the cached token and fetch a new one
        if (httpResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            logger.debug(LOGGER_TAG, {
                "Intercepting network response: $httpResponse to revoke accessToken"
            })
            // The revoke runs synchronously on the calling thread, while the fetch after it runs
            // in the background.
            authenticationService.get().revokeAccessToken()
            CoroutineScope(ioCoroutineContext).launch { authenticationService.get().fetchAccessToken() }
        }
    }

    override fun shouldIntercept(httpRequest: HttpRequest): Boolean {
        // No filtering by URL or method: every request goes through this interceptor.
        return true
    }

    companion object {
        private const val LOGGER_TAG = "AuthHttpInterceptor"
    }
}
