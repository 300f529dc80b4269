// Stand-in for the Kwai ad SDK's reward page event listener and its event models.
package com.kwai.network.core

import org.json.JSONObject

interface RewardEventListener {
    fun onProgress(progress: Int) {}
    fun onDuration(duration: Int) {}
    fun onRewardInfo(info: RewardInfo) {}
    fun onVideoInfo(info: VideoInfo) {}
    fun onPlayerInfo(info: PlayerInfo) {}
    fun onPageInfo(info: PageInfo) {}
    fun onConversionEvent(action: ConversionAction) {}
    fun onJsEvent(event: String?, json: JSONObject?) {}
}

class RewardInfo
class VideoInfo
class PlayerInfo
class PageInfo
class ConversionAction(val eventName: String?, val eventData: String?)
