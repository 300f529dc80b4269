package com.linkedin.audiencenetwork.core.networking

/**
 * A class that represents the request object for the SDK to make network calls.
 *
 * @property method Http method.
 * @property headers A map of headers that will be used for network call.
 * @property body Network call body.
 */
class HttpRequest(val url: String) {

    /**
     * Requests default to POST unless the method is set.
     */
    var method: Method = Method.POST

    var tag: String? = null

    var shouldRetryRequest: Boolean = false

    var headers: MutableMap<String, String> = mutableMapOf()

    var body: HttpRequestBody? = null

    enum class Method {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD
    }

    /**
     * Generate cURL request for the network call.
     *
     * This string representation of [HttpRequest] is only used for debugging purposes.
     *
     */
    override fun toString(): String {
        val curlRequestBuilder = StringBuilder()
        curlRequestBuilder.append("curl")
        curlRequestBuilder.append(" -X ${method.name}")
        curlRequestBuilder.append(" '$url'")

        // For each of the headers, append one -H option to the generated cURL request.
        headers.entries.forEach { header ->
            curlRequestBuilder.append(" -H '" + header.key + ": " + header.value + "'")
        }

        // The body adds text only when its printContent is on. Otherwise a trailing space is all
        // it leaves.
        body?.let {
            curlRequestBuilder.append(" $it")
        }

        return curlRequestBuilder.toString()
    }
}
