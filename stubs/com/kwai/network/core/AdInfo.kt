// Stand-in for the Kwai ad SDK's page model of a shown ad: ids, type and interaction listener.
package com.kwai.network.core

import events.AdInteractionListener

class AdInfo(val trackId: String?, val creativeId: Long?, val adMeta: AdMeta?, val adListener: AdInteractionListener?) {
    class AdMeta(val adType: Int)
}
