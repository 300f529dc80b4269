// Stand-in for the Kwai ad SDK's listener of a tracking request's result.
package com.kwai.network.core

interface TrackReportListener {
    fun reportSuccess(errorTimes: Int, errorCode: Int, trackModel: TrackModel)
    fun reportFailure(errorTimes: Int, errorCode: Int, trackModel: TrackModel, e: Exception)
}
