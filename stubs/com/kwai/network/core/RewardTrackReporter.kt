// Stand-in for the Kwai ad SDK's show tracking of a session (logs which ad is being shown).
package com.kwai.network.core

object RewardTrackReporter {
    fun track(session: AdSession) = AdLog.i("RewardTrackReporter", "track ${session.requestId} ${session.knAdInfo.creativeId}")
    fun reportDevice(session: RewardSession) = AdLog.i("RewardTrackReporter", "reportDevice ${session.requestId} ${session.adInfo.creativeId}")
}
