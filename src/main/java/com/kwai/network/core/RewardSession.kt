/*
 * Holds the state of one rewarded ad: its fixed ad info, its config and request, and flags for
 * whether the reward ad was shown and shown again.
 */
package com.kwai.network.core

import com.kwai.network.framework.adCommon.model.KNAdInfo

class RewardSession(rewardResponse: KNAdInfo, rewardConfig: RewardAdApi.Config, rewardRequest: RewardAdApi.Request) {
  val adInfo: KNAdInfo = rewardResponse
  var rewardConfig: RewardAdApi.Config = rewardConfig
  var rewardRequest: RewardAdApi.Request = rewardRequest
  /**
   * Taken from the request's extras, keyed by the request's own hash code; empty when the entry is
   * absent.
   */
  val requestId: String = (rewardRequest.extras[rewardRequest.hashCode().toString()] as String?).orEmpty()
  var rewardShown = false
  var showRepeated = false

  /**
   * Parsed on the first getRiaidInfo call and then cached; adInfo is a val, so the cache always
   * matches it.
   */
  private val riaidLazy by lazy { AllianceUtils.parseRiaid(adInfo.knPackInfo?.riaidBase64Str) }

  fun getRiaidInfo(): RiaidInfo {
    return riaidLazy
  }
}
