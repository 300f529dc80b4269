// Stand-in for the Oblatec SDK's ad player of one placement (an ad service; not in the repo).
package io.oblatec.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.oblatec.internal.logging.OblatecLogger
import io.oblatec.sdk.callbackData.AdData
import io.oblatec.sdk.callbackData.ImpressionData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID

/**
 * There is no ad server: an ad is ready soon after the unit is created and after each ad ends, its
 * impression pays 0, and it plays for [AD_DURATION_MS]. It keeps the placement's state and answers
 * its AdListener on the main thread; it draws nothing.
 */
class AdUnit(activity: Activity, val placementType: PlacementType, private var adListener: AdListener?, val placementID: String) {
    enum class PlacementType { AudioBannerAd, AudioIconAd, RewardedAudioBannerAd, RewardedAudioIconAd }
    enum class ActionButtonPosition { Left, Right }
    enum class PopUpType { Icon, Banner }
    enum class ErrorShowReason { NoAdAvailable, AlreadyPlaying, Destroyed }
    enum class StateChangeReason { Api, AppLifecycle }
    enum class CloseReason { Completed, Removed }

    val activityRef: Reference<Activity> = WeakReference(activity)
    var removeAdJob: Job? = null
        private set

    var iconPosition = AdPosition.IconPosition.BottomLeft
        private set
    var iconOffset = 0 to 0
        private set
    var iconSize = 70
        private set
    var bannerPosition = AdPosition.BannerPosition.BottomCenter
        private set
    var customTag = ""
        private set
    private val style = mutableMapOf<String, Any>()

    private val handler = Handler(Looper.getMainLooper())
    private val complete = Runnable { finish(CloseReason.Completed) }
    private var cached = false
    private var playing = false
    private var suspended = false
    private var destroyed = false
    private var remainingMs = 0L
    private var resumedAt = 0L

    init {
        load()
    }

    private fun load() = handler.post {
        cached = true
        adListener?.onAvailabilityChanged(true, AdData())
    }

    fun isAdCached(): Boolean = cached
    fun isAdAvailable(): Boolean = cached && !playing && !destroyed
    fun isStartedPlaying(): Boolean = playing
    fun isPlaying(): Boolean = playing && !suspended

    fun showAd() {
        if (!isAdAvailable()) {
            val reason = if (destroyed) ErrorShowReason.Destroyed else if (playing) ErrorShowReason.AlreadyPlaying else ErrorShowReason.NoAdAvailable
            adListener?.onShowFailed(placementID, reason, "")
            return
        }
        cached = false
        playing = true
        suspended = false
        remainingMs = AD_DURATION_MS
        resumedAt = SystemClock.uptimeMillis()
        adListener?.onAvailabilityChanged(false, AdData())
        adListener?.onShow()
        adListener?.onImpression(
            ImpressionData(0.0, Locale.getDefault().country, customTag, placementID, placementType.name,
                UUID.randomUUID().toString(), OblatecSDK.sessionID)
        )
        handler.postDelayed(complete, remainingMs)
    }

    fun removeAd() {
        if (!playing) return
        removeAdJob = CoroutineScope(OblatecSDK.OBLATEC_MAIN_THREAD_DISPATCHER).launch { finish(CloseReason.Removed) }
    }

    fun suspendAd() = suspend(StateChangeReason.Api)

    fun resumeAd() = resume(StateChangeReason.Api)

    internal fun suspend(reason: StateChangeReason) {
        if (!playing || suspended) return
        suspended = true
        handler.removeCallbacks(complete)
        remainingMs -= SystemClock.uptimeMillis() - resumedAt
        adListener?.onPause(reason)
    }

    internal fun resume(reason: StateChangeReason) {
        if (!playing || !suspended) return
        suspended = false
        resumedAt = SystemClock.uptimeMillis()
        handler.postDelayed(complete, remainingMs)
        adListener?.onResume(reason)
    }

    private fun finish(reason: CloseReason) {
        if (!playing) return
        handler.removeCallbacks(complete)
        playing = false
        suspended = false
        if (reason == CloseReason.Completed &&
            (placementType == PlacementType.RewardedAudioIconAd || placementType == PlacementType.RewardedAudioBannerAd)
        ) adListener?.onReward(1f)
        adListener?.onClose(reason)
        if (!destroyed) load()
    }

    fun flagForDestruction() {
        destroyed = true
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        playing = false
        cached = false
        adListener = null
    }

    fun setIconPosition(position: AdPosition.IconPosition, xOffset: Int, yOffset: Int) {
        iconPosition = position
        iconOffset = xOffset to yOffset
    }

    fun setIconSize(size: Int) {
        iconSize = size
    }

    fun setBannerPosition(position: AdPosition.BannerPosition) {
        bannerPosition = position
    }

    fun setCustomTag(tag: String) {
        customTag = tag
    }

    fun setIconActionButtonPosition(position: ActionButtonPosition) = style.set("actionButton", position)
    fun setRewardedPopupIconPosition(position: AdPosition.IconPosition, xOffset: Int, yOffset: Int) =
        style.set("popupIcon", Triple(position, xOffset, yOffset))
    fun setRewardedPopupBannerPosition(position: AdPosition.BannerPosition) = style.set("popupBanner", position)
    fun setRewardedPopUpType(type: PopUpType) = style.set("popupType", type)
    fun setAudioOnlyAnimationColor(hexColor: String) = style.set("animationColor", hexColor)
    fun setAudioOnlyBackgroundColor(hexColor: String) = style.set("backgroundColor", hexColor)
    fun setProgressBarColor(hexColor: String) = style.set("progressBarColor", hexColor)

    fun trackAdShowBlocked() = OblatecLogger.d("Ad show blocked: $placementID")
    fun trackRewardedOffer() = OblatecLogger.d("Rewarded offer: $placementID")

    companion object {
        const val AD_DURATION_MS = 15_000L
    }
}
