/*
 * Handles ad actions from a reward page by dispatching on each parameter key: closing the
 * fragment's activity, marking the first frame as started, or logging a click. A click builds a
 * JSON object from the non-empty parameter entries, adds the track, position, riaid and creative
 * ids when present, and sends it as an "alliance_ad_click" event. It then records the click in
 * UserAdDataCenter. The fragment is cast to KwaiRewardFragment, so it must be that type or null.
 */
package com.kwai.network.core

import android.text.TextUtils
import android.util.Log
import com.kwai.network.feature.reward.kwai.KwaiRewardFragment
import com.kwai.network.feature.reward.model.UserAdDataCenter
import org.json.JSONObject

class RewardCustomEventLogger(
    private val track_id: String?,
    private val tag_pos_id: String?,
    private val riaid_id: String?,
    private val creative_id: Long?,
    private val fragment: RewardPage?
) : AdEventListener {

    override fun handleAction(action: AdAction) {
        // Every parameter key is checked, so an action carrying several of these keys runs each
        // matching handler.
        action.parameters?.forEach { (type, value) ->
            when (type) {
                "finishActivity" -> {
                    (fragment as KwaiRewardFragment?)?.finishActivity()
                }

                "firstFrameStarted" -> {
                    (fragment as KwaiRewardFragment?)?.isFirstFrameStarted = true
                    UserAdDataCenter.onFirstFrameStarted(action.parameters)
                }

                "reportUserClick" -> {
                    // Entries with an empty key or value are left out; the ids added below
                    // overwrite parameters with the same names.
                    val params = action.parameters.run {
                        val jsonObject = JSONObject()
                        this?.forEach {
                            if (!TextUtils.isEmpty(it.key) && !TextUtils.isEmpty(it.value)) {
                                jsonObject.put(it.key, it.value)
                            }
                        }
                        jsonObject
                    }
                    track_id?.let { params.put("track_id", it) }
                    tag_pos_id?.let { params.put("tag_pos_id", it) }
                    riaid_id?.let { params.put("riaid_id", it) }
                    creative_id?.let { params.put("creative_id", it) }
                    Log.i(TAG, "reportUserClick:  $params")
                    (AllianceEventRegistry.eventLogger as AllianceEventLoggerImpl).logEvent("alliance_ad_click", params)
                    UserAdDataCenter.updateLastClickInfo(action.parameters)
                }
            }
        }
    }

    companion object {
        private const val TAG = "RewardCustomEventLogger"
    }

}
