// Stand-in for the Kwai ad SDK's show result reporter: records it in AllianceEventRegistry.
package com.kwai.network.core

import org.json.JSONObject

object ShowReporter {
    @JvmStatic fun getInstance() = this

    fun reportShowFailed(trackId: String?, creativeId: Long?, adType: Int?, success: Boolean, msg: String?) =
        AllianceEventRegistry.showFinishReporter.report("alliance_page_show_finish", JSONObject()
            .put("track_id", trackId).put("creative_id", creativeId).put("ad_type", adType).put("success", if (success) 1 else 0).put("msg", msg))
}
