/*
 * Reports the result of a bid auction for a reward session as ad events. Each event carries the
 * session's request id, creative id and track info. A win is sent as action 1301 with the minimum
 * winning price. A loss is sent as action 1302 with the winner's tag and price. Any null or empty
 * input is sent as "-1".
 */
package com.kwai.network.core

import bid.BidController

internal class RewardBidController(private val rewardData: RewardSession) : BidController {
  private fun reportEvent(
    action: Int,
    attr: Map<String, String>
  ) {
    AdEventReporter.reportEvent(
      rewardData.requestId,
      rewardData.adInfo.creativeId, action,
      rewardData.adInfo.adTrackInfo, attr
    )
  }

  override fun sendBidWin(price: String?) {
    AdTraceLogger.d(rewardData.requestId, "sendBidWin")
    // LinkedHashMap keeps the attributes in insertion order.
    val attr: MutableMap<String, String> = LinkedHashMap()
    attr["AUCTION_MIN_TO_WIN"] =
      if (price == null || price.isEmpty()) "-1" else price
    reportEvent(1301, attr)
  }

  override fun sendBidLose(winTAG: String?, winPrice: String?) {
    AdTraceLogger.d(rewardData.requestId, "sendBidLose")
    val attr: MutableMap<String, String> = LinkedHashMap()
    attr["AUCTION_LOSS"] =
      if (winTAG == null || winTAG.isEmpty()) "-1" else winTAG
    attr["AUCTION_PRICE"] =
      if (winPrice == null || winPrice.isEmpty()) "-1" else winPrice
    reportEvent(1302, attr)
  }
}
