/*
 * Handles conversion actions raised during a reward ad. Each action is traced, reported to the
 * listener as a click, and dispatched as a ConversionRequest. The request's callback passes the
 * outcome to RewardReporter along with the track id, creative id and the action's name and data,
 * from either the completion path or the failure path.
 */
package com.kwai.network.core

import android.content.Context

internal class RewardAdEventHandler(
    private val context: Context,
    private val trackId: String,
    private val creativeId: Long?,
    private val rewardAdListener: RewardAdListener?
) : RewardEventListener {
    override fun onConversionEvent(action: ConversionAction) {
        AdTraceLogger.getInstance().trace(trackId,"onConversionEvent ${action.eventName} ${action.eventData}")
        // The click callback fires before dispatch, whatever the conversion's later outcome.
        this.rewardAdListener?.onAdClick()
        ServiceProvider.dispatch(
            context,
            ConversionRequest(action.eventName, action.eventData).apply {
                setCallback(object : ConversionCallback {
                    override fun onComplete(
                        isSucceed: Boolean,
                        message: String?,
                        extra: String?
                    ) {
                        // Completion is reported with isFailed false even when isSucceed is false;
                        // the action's own success goes in immediateResult, along with extra.
                        RewardReporter.report(
                            isFailed = false,
                            trackId = trackId,
                            creativeId = creativeId,
                            immediateResult = isSucceed,
                            immediateMessage = message,
                            actionEventName = action.eventName,
                            actionEventData = action.eventData,
                            extra = extra
                        )
                    }

                    override fun onFailed(isSucceed: Boolean, message: String?) {
                        // The failure path sends isFailed true and no extra, with the reported
                        // success flag passed through unchanged.
                        RewardReporter.report(
                            isFailed = true,
                            trackId = trackId,
                            creativeId = creativeId,
                            immediateResult = isSucceed,
                            immediateMessage = message,
                            actionEventName = action.eventName,
                            actionEventData = action.eventData,
                            extra = null
                        )
                    }
                })
            }
        )
    }
}
