// Stand-in for the Kwai ad SDK's tracking model: the URLs to call for one action type.
package com.kwai.network.framework.adCommon.model

class AdTrackInfo(var actionType: Int, var adTrackUrl: List<AdTrackUrl>?) {
    class AdTrackUrl(var url: String?)
}
