/*
 * Holds the state of one loaded ad: its ad info, config and request, plus flags for whether it was
 * shown and shown again.
 */
package com.kwai.network.core

import com.kwai.network.framework.adCommon.model.KNAdInfo

class AdSession(knAdInfo: KNAdInfo, config: AdApi.Config, request: AdApi.Request) {
  var knAdInfo: KNAdInfo = knAdInfo
  var config: AdApi.Config = config
  var request: AdApi.Request = request
  /**
   * Read from the request's extras under the request's own hash code as the key; a missing entry
   * gives an empty string.
   */
  val requestId: String = (request.extras[request.hashCode().toString()] as String?).orEmpty()
  var showRepeated = false
  var adShownFlag = false

  /**
   * Parsed once, on the first getRiaidInfo call, from whatever knAdInfo holds then; replacing
   * knAdInfo later does not reparse.
   */
  private val riaidLazy by lazy { AllianceUtils.parseRiaid(this.knAdInfo.knPackInfo?.riaidBase64Str) }

  fun getRiaidInfo(): RiaidInfo {
    return riaidLazy
  }

}
