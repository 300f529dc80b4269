/*
 * Declares the client-description contract that AuthenticationServiceImpl and TelemetryServiceImpl
 * receive wrapped in a Provider rather than as a ready instance.
 */
package com.linkedin.audiencenetwork.core.data

/**
 * Describes this client (session, device, publisher) to the server.
 */
internal interface LanSdkDataProvider {
    fun getLanSdkClient(): LanSdkClient

    fun getLanSdkClientInJSONFormat(): String

    fun getLanSdkDevice(): LanSdkDevice

    fun getLanSdkPublisher(): LanSdkPublisher

    fun getMobilePublisher(): MobilePublisher
}
