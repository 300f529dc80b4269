/*
 * Describes the device as four strings (OS name and version, client type, model) in a
 * kotlinx-serializable DataModel.
 */
package com.linkedin.audiencenetwork.core.data

import kotlinx.serialization.Serializable

@Serializable
internal data class LanSdkDevice(
    val osVersion: String,
    val clientType: String,
    val osName: String,
    val deviceModel: String,
) : DataModel {
    /**
     * Key strings match the property names exactly.
     */
    companion object {
        /**
         * Constants
         */
        internal const val OS_VERSION_KEY = "osVersion"
        internal const val CLIENT_TYPE_KEY = "clientType"
        internal const val OS_NAME_KEY = "osName"
        internal const val DEVICE_MODEL_KEY = "deviceModel"
    }
}
