/*
 * Holds the constants used to build requests: the scheme, hosts, header names and values, content
 * types, body keys and endpoint paths. HttpRequestGenerator uses LINKEDIN_HOST as the default
 * authority and compares paths such as AUTH_TOKEN_PATH to choose headers and body format. The two
 * host fields are plain vars shared by the whole process, so a change affects every request built
 * afterwards.
 */
package com.linkedin.audiencenetwork.core.internal.networking

internal object Routes {
    /**
     * The tracking host; mutable like LINKEDIN_HOST.
     */
    var LINKEDIN_MEASURE_AUTHORITY: String = "tracking.company.example"
    const val LINKEDIN_TRACKING_PATH = "/event"

    /**
     * Read whenever no authority is passed; a URL already built keeps the host it was built with.
     */
    var LINKEDIN_HOST = "service.company.example"

    fun updateLinkedInHost(isEiTrafficDisabled: Boolean) {
        // Passing true sets the same host as the initial value; passing false switches to the
        // other host.
        LINKEDIN_HOST = if (isEiTrafficDisabled) "service.company.example" else "staging.company.example"
    }

    const val HTTP_SCHEME = "http"
    const val HTTPS_SCHEME = "https"

    const val HTTP_METHOD_OVERRIDE_KEY = "X-HTTP-Method-Override"
    const val RESTLI_METHOD_KEY = "X-RestLi-Method"
    const val REQUEST_CONTENT_TYPE_KEY = "Content-Type"
    const val RESPONSE_CONTENT_TYPE_KEY = "Accept"

    const val RESTLI_PROTOCOL_VERSION_KEY = "X-RestLi-Protocol-Version"
    const val RESTLI_PROTOCOL_VERSION_VALUE = "2.0.0"

    const val QUERY_PARAM = "q"

    const val RESTLI_FETCH = "fetch"
    const val RESTLI_ACTION = "action"
    const val RESTLI_CREATE = "create"
    const val RESTLI_SUBMIT = "submit"

    const val APPLICATION_FORM_URL_ENCODED_CONTENT_TYPE = "application/x-www-form-urlencoded"
    const val APPLICATION_TEXT_PLAIN_CONTENT_TYPE = "text/plain"
    const val APPLICATION_JSON_CONTENT_TYPE = "application/json"
    // Body parameter keys
    const val GRANT_TYPE_KEY = "grant_type"
    const val CLIENT_SECRET_KEY = "clientSecret"
    /**
     * In JSON bodies, this key's value is parsed as a JSON object and EVENTS_KEY's as a JSON
     * array, not sent as strings.
     */
    const val LAN_SDK_CLIENT_KEY = "lanSdkClient"
    const val EVENTS_KEY = "events"

    const val GRANT_TYPE_VAL = "client_credentials"

    const val AUTHORIZATION_BEARER: String = "Bearer"
    const val AUTHORIZATION: String = "Authorization"

    // LAN SDK paths
    const val AUTH_TOKEN_PATH: String = "/lanSdkAccessTokens"
    const val ODP_CLIENT_INFO_PATH: String = "/odpClientInfo"
    // ODP graph paths
    const val ODP_IP_GRAPH_CANDIDATE_GROUPS_AND_BLOOM_FILTER_PATH: String = "/odpCandidateCohorts"
    const val ODP_PROXY_GRAPH_CANDIDATE_GROUPS_AND_FEATURES_PATH: String = "/odpCandidateGroupsAndFeatures"
    /**
     * Requests to this path get neither a default Content-Type nor an Accept header.
     */
    const val ODP_PROXY_GRAPH_MODELS_PATH: String = "/odpProxyModels"
    // Conversion rules path
    const val CONVERSION_RULES_PATH: String = "/lanSdkAdConversions"
    const val LAN_SDK_TELEMETRY_EVENTS_PATH: String = "/lanSdkTelemetryEvents"

    // Response keys
    const val RESPONSE_ELEMENTS_KEY = "elements"
    const val RESPONSE_VALUE_KEY = "value"
}
