// Stand-in for the Kwai ad SDK's ad response model: the request's llsid and its ads.
package com.kwai.network.framework.adCommon.model

class KNData {
    var llsid: String? = null
    var ads: List<KNAdInfo>? = null
}
