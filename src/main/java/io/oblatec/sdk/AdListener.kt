/*
 * The callback contract for one ad unit's lifecycle. It covers showing and show failure, mute,
 * availability, pause and resume with their reasons, close, the rewarded popup, the reward amount,
 * clicks and paid impressions.
 */
package io.oblatec.sdk

import io.oblatec.sdk.callbackData.AdData
import io.oblatec.sdk.callbackData.ImpressionData

/**
 * Events of one ad unit.
 */
interface AdListener {
    fun onShow()
    fun onShowFailed(adUnitId: String, errorShowReason: AdUnit.ErrorShowReason, adLoadErrorData: String)
    fun onMute(muted: Boolean)
    fun onAvailabilityChanged(availability: Boolean, adData: AdData)
    fun onPause(stateChangeReason: AdUnit.StateChangeReason)
    fun onResume(stateChangeReason: AdUnit.StateChangeReason)
    fun onClose(closeReason: AdUnit.CloseReason)
    fun onRewardedPopupAppear()
    fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason)
    fun onReward(reward: Float)
    fun onClick()
    fun onImpression(impressionData: ImpressionData)
}
