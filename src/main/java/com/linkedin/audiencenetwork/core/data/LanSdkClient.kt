/*
 * Groups a client session UUID with its device and publisher models into one kotlinx-serializable
 * DataModel.
 */
package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

@Serializable
internal data class LanSdkClient(
    val clientSessionUUID: String,
    val device: LanSdkDevice,
    val publisher: LanSdkPublisher,
) : DataModel {
    companion object {
        /**
         * Constants
         */
        internal const val LAN_SDK_CLIENT_KEY = "lanSdkClient"

        /**
         * Each key equals its property's name, the serializer's default field name.
         */
        internal const val CLIENT_SESSION_UUID_KEY = "clientSessionUUID"
        internal const val DEVICE_KEY = "device"
        internal const val PUBLISHER_KEY = "publisher"
    }
}
