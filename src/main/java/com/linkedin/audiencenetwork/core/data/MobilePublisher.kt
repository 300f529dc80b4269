/*
 * A serializable DataModel holding app version, SDK version and bundle id, with constants for the
 * matching JSON keys.
 */
package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

@Serializable
data class MobilePublisher(
    val appVersion: String,
    val sdkVersion: String,
    val bundleId: String
) : DataModel {
    companion object {
        const val BUNDLE_ID_KEY = "bundleId"
        const val SDK_VERSION_KEY = "sdkVersion"
        const val APP_VERSION_KEY = "appVersion"
    }
}
