// Stand-in for the Kwai ad SDK's common request params: request id, impressions and app facts.
package com.kwai.network.core

import adrequest.AdRequest
import com.kuaishou.commercial.utility.ioc.ServiceManager
import com.kwai.network.framework.adRequest.info.Impression

object ParamsHelper {
    fun buildCommon(impressions: List<Impression>, requestId: String?, request: AdRequest?): Map<String, Any?> = mapOf(
        "requestId" to requestId,
        "appId" to AllianceUtils.sdkConfig?.appId,
        "packageName" to ServiceManager.getContext()?.packageName,
        "impInfo" to impressions.map {
            mapOf("slotId" to it.slotId, "bidFloor" to it.bidFloor, "bidFloorCurrency" to it.bidFloorCurrency)
        },
    )
}
