// Stand-in for the Kwai ad SDK's tracking callback: logs the result and reports it through AdTrackLogger.
package com.kwai.network.core

import kotlin.jvm.internal.Ref

class TrackCallback(
    private val trackId: String?,
    private val actionType: Int,
    private val sent: Ref.BooleanRef,
    private val params: Map<String, String>,
    creativeId: Long?,
) : TrackReportListener {
    private val logger = AdTrackLogger(trackId.orEmpty(), creativeId, actionType)

    override fun reportSuccess(errorTimes: Int, errorCode: Int, trackModel: TrackModel) {
        TrackLogger.log(trackId, "reportEvent success actionType = $actionType sent = ${sent.element} params = $params")
        logger.reportSuccess(errorTimes, errorCode, trackModel)
    }

    override fun reportFailure(errorTimes: Int, errorCode: Int, trackModel: TrackModel, e: Exception) {
        TrackLogger.log(trackId, "reportEvent failed actionType = $actionType: ${e.message}")
        logger.reportFailure(errorTimes, errorCode, trackModel, e)
    }
}
