/*
 * A function object that copies an ad's campaign, unit, creative and source-type ids into a given
 * JSONObject; its type matches the interceptor parameter of monitor.
 */
package com.kwai.network.core

import com.kwai.network.framework.adCommon.model.KNAdInfo

import org.json.JSONObject

class AdInfoJsonWriter(private val adInfo: KNAdInfo) : (JSONObject) -> Unit {
  override fun invoke(jsonObject: JSONObject) {
    jsonObject.put("campaignId", adInfo.campaignId)
    jsonObject.put("unitId", adInfo.unitId)
    jsonObject.put("creativeId", adInfo.creativeId)
    jsonObject.put("sourceType", adInfo.sourceType)
  }
}
