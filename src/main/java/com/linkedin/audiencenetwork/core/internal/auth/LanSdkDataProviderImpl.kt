package com.linkedin.audiencenetwork.core.internal.auth

import android.os.Build
import com.linkedin.audiencenetwork.core.SdkProperty
import com.linkedin.audiencenetwork.core.auth.AuthenticationService
import com.linkedin.audiencenetwork.core.data.LanSdkClient
import com.linkedin.audiencenetwork.core.data.LanSdkDataProvider
import com.linkedin.audiencenetwork.core.data.LanSdkDevice
import com.linkedin.audiencenetwork.core.data.LanSdkPublisher
import com.linkedin.audiencenetwork.core.data.MobilePublisher
import kotlinx.serialization.json.Json

/**
 * Only the part of lanSdkVersion before the first "-" is reported; a version with no "-" is used
 * whole. The session id is read again each time a client is built.
 */
internal class LanSdkDataProviderImpl(
  @SdkProperty("CLIENT_APPLICATION_ID") private val clientAppId: String,
  @SdkProperty("CLIENT_VERSION") private val clientVersion: String,
  @SdkProperty("LAN_SDK_VERSION") private val lanSdkVersion: String,
  private val authenticationService: AuthenticationService,
) : LanSdkDataProvider {
  /**
   * Returns the corresponding [LanSdkClient] object mapped with properties.
   */
  override fun getLanSdkClient(): LanSdkClient =
    LanSdkClient(
      clientSessionUUID = authenticationService.getClientSessionUUID(),
      device = getLanSdkDevice(),
      publisher = getLanSdkPublisher(),
    )

  /**
   * Returns the [LanSdkClient] object as Json string.
   */
  override fun getLanSdkClientInJSONFormat(): String =
    Json.encodeToString(LanSdkClient.serializer(), getLanSdkClient())

  /**
   * Returns the corresponding [LanSdkDevice] object mapped with properties.
   */
  override fun getLanSdkDevice(): LanSdkDevice {
    /**
     * Device model (consumer-friendly device name as designed by the manufacturer); ex. "Galaxy Nexus"
     */
    val deviceName = Build.MODEL
    /**
     * Device manufacturer(example: "Samsung").
     */
    val deviceManufacturer = Build.BRAND

    // The match on "UNKNOWN" is case-sensitive. If either value is exactly "UNKNOWN", the result
    // is "unknown".
    val deviceModel =
      if (deviceName == "UNKNOWN" || deviceManufacturer == "UNKNOWN") {
        "unknown"
      } else if (deviceName.startsWith(deviceManufacturer, ignoreCase = true)) {
        // The brand prefix is matched ignoring case, so the brand is not repeated: BRAND "google",
        // MODEL "Google Pixel" gives "Google Pixel". An empty brand also lands here, because every
        // string starts with "".
        deviceName
      } else {
        // Only the first character of the brand is title-cased: "samsung" and "SM-G960F" give
        // "Samsung SM-G960F".
        deviceManufacturer.replaceFirstChar { it.titlecase() } + " $deviceName"
      }

    // The arguments are positional, so their order must match the LanSdkDevice constructor.
    return LanSdkDevice(
      // Platform (build) API level; ex. 7
      Build.VERSION.SDK_INT.toString(),
      "ANDROID",
      "Android OS",
      deviceModel,
    )
  }

  /**
   * Returns the corresponding [LanSdkPublisher] object mapped with properties.
   */
  override fun getLanSdkPublisher(): LanSdkPublisher =
    LanSdkPublisher(
      mobilePublisher = getMobilePublisher(),
    )

  /**
   * Returns the corresponding [MobilePublisher] object mapped with properties.
   */
  override fun getMobilePublisher(): MobilePublisher =
    MobilePublisher(
      clientVersion,
      // SDK version; ex. '1.0.0-pre.bf3b04a.1' will be mapped as str = '1.0.0'.
      lanSdkVersion.split(
        "-",
      )[0],
      clientAppId,
    )
}
