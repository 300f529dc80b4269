/*
 * Wraps a single MobilePublisher in a kotlinx-serializable DataModel, with its key kept as a
 * string constant.
 */
package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

@Serializable
internal data class LanSdkPublisher(
    val mobilePublisher: MobilePublisher,
) : DataModel {
    companion object {
        /**
         * Constants
         */
        internal const val MOBILE_PUBLISHER_KEY = "mobilePublisher"
    }
}
