/*
 * Builds a request id by joining the app id, user id, a random UUID and the next track id suffix
 * with '#', then Base64-encoding the result.
 */
package com.kwai.network.core

import android.os.SystemClock
import android.util.Base64

import java.util.UUID

object RequestIdGenerator {
  fun generateRequestId(userId: String?): String {
    // A null app id or user id becomes an empty segment, so all three '#' separators are always
    // present.
    val sb = StringBuilder()
      .append(AllianceUtils.sdkConfig?.appId ?: "")
      .append("#")
      .append(userId ?: "")
      .append("#")
      .append(UUID.randomUUID())
      .append("#")
      .append(TrackIdSuffix.next())
    try {
      val bytes = sb.toString().toByteArray(Charsets.UTF_8)
      // URL-safe alphabet, no padding, no line breaks
      return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // Reached only if encoding throws; it falls back to the device uptime in milliseconds as a
    // decimal string.
    return SystemClock.elapsedRealtime().toString()
  }
}
