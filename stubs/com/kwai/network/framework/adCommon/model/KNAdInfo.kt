// Stand-in for the Kwai ad SDK's ad model as the ad server sends it.
package com.kwai.network.framework.adCommon.model

class KNAdInfo {
    var llsid: String? = null
    var price: String? = null
    var creativeId: Long? = null
    var campaignId: Long? = null
    var unitId: Long? = null
    var sourceType: Int = 0
    var adTrackInfo: List<AdTrackInfo>? = null
    var knPackInfo: KNPackInfo? = null

    class KNPackInfo(var riaidBase64Str: String?)
}
