package com.linkedin.audiencenetwork.core.tracking

import kotlinx.serialization.Serializable

/**
 * Request header attached to requests.
 *
 * @param pageKey The key of the page/viewpoint used in the request header.
 */
@Serializable
data class RequestHeader(
    val pageKey: String = "UNKNOWN"
)
