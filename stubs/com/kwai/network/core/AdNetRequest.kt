// Stand-in for the Kwai ad SDK's ad request on the wire: a path and its body params.
package com.kwai.network.core

class AdNetRequest : NetIdcService.Request {
    var url: String? = null
    val params: MutableMap<String, Any?> = LinkedHashMap()

    override fun cacheKey(): String? = url?.let { "$it#${params["requestId"]}" }
}
