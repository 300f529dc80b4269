/*
 * Reports the outcome of an ad tracking request to the ad-log event tracker. Each success or
 * failure becomes one JSON event with this logger's track id, creative id and message code, plus
 * the tracked URL, its host, the error code and the error count.
 */
package com.kwai.network.core

import org.json.JSONObject

class AdTrackLogger(
  private val trackId: String,
  private val creativeId: Long?,
  private val msgCode: Int
) : TrackReportListener {

  override fun reportSuccess(errorTimes: Int, errorCode: Int, trackModel: TrackModel) {
    (AllianceEventTracker.adLogTracker as EventTrackerImpl).trackJson(
      "alliance_adLog_success",
      JSONObject().apply {
        put("track_id", trackId)
        // With a null creativeId the key is left out, because JSONObject.put with a null value
        // removes the key.
        put("creative_id", creativeId)
        // The message code is sent as a string, not a number.
        put("msg", msgCode.toString())
        put("url", trackModel.url)
        put("error_code", errorCode)
        put("error_times", errorTimes)
        put("original_host", AllianceUtils.getHost(trackModel.url))
      }
    )
  }

  override fun reportFailure(errorTimes: Int, errorCode: Int, trackModel: TrackModel, e: Exception) {
    (AllianceEventTracker.adLogTracker as EventTrackerImpl).trackJson(
      "alliance_adLog_failed",
      JSONObject().apply {
        put("track_id", trackId)
        put("creative_id", creativeId)
        put("msg", msgCode.toString())
        put("url", trackModel.url)
        // Only failure events carry the exception message, and a null message leaves the key out.
        put("error_message", e.message)
        put("error_code", errorCode)
        put("error_times", errorTimes)
        put("original_host", AllianceUtils.getHost(trackModel.url))
      }
    )
  }
}
