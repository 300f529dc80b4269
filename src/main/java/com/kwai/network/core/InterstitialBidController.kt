/*
 * Reports auction wins and losses of an interstitial as tracking events. Each event carries the
 * session's request id and creative id and goes through the track info of AdEventReporter. The
 * track URLs are sent only if the ad has a track info whose action type equals the event code;
 * otherwise the reporter sends its failure event.
 */
package com.kwai.network.core

import bid.BidController

class InterstitialBidController(private val interstitialData: AdSession) : BidController {

    /**
     * Every event carries the session's request id, creative id and track info.
     */
    private fun reportBidEvent(eventCode: Int, extraParams: Map<String, String>) {
        AdEventReporter.reportEvent(
            interstitialData.requestId,
            interstitialData.knAdInfo.creativeId,
            eventCode,
            interstitialData.knAdInfo.adTrackInfo,
            extraParams
        )
    }
    override fun sendBidLose(burl: String?, price: String?) {
        AdDebugLog.logger.info(interstitialData.requestId, "sendBidLose")
        // Code 1302 reports a loss; a null or empty value is sent as "-1".
        reportBidEvent(1302, mapOf("AUCTION_LOSS" to burl.orEmpty().ifEmpty { "-1" }, "AUCTION_PRICE" to price.orEmpty().ifEmpty { "-1" }))
    }

    override fun sendBidWin(price: String?) {
        AdDebugLog.logger.info(interstitialData.requestId, "sendBidWin")
        // Code 1301 reports a win; a null or empty price is sent as "-1".
        reportBidEvent(1301, mapOf("AUCTION_MIN_TO_WIN" to price.orEmpty().ifEmpty { "-1" }))
    }
}
