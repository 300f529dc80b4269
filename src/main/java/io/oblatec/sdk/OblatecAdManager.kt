/*
 * Keeps one AdUnit per placement ID in a shared map and forwards public calls to the matching
 * unit. The four create methods all go through addAdUnit, which keeps or replaces an existing unit
 * depending on the activity it is bound to. destroyAdUnit only reads the map at call time; the
 * teardown itself runs later in a coroutine on scope. Most other methods share one pattern: look
 * up the unit, log a warning and return (or return false) when it is missing, and otherwise
 * delegate. The map is read and written both by direct callers and by the destroy coroutine.
 */
package io.oblatec.sdk

import android.app.Activity
import io.oblatec.internal.logging.OblatecLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object OblatecAdManager {

    /**
     * Placement ID to unit. Entries are added only by addAdUnit and removed by addAdUnit on
     * replacement or by the destroy coroutine.
     */
    val adUnits = mutableMapOf<String, AdUnit>()

    /**
     * With SupervisorJob, a failing destroy coroutine does not cancel the scope or other
     * coroutines launched on it.
     */
    val scope = CoroutineScope(OblatecSDK.OBLATEC_MAIN_THREAD_DISPATCHER + SupervisorJob())

    /**
     * Only one ad unit is kept per placement. An existing unit bound to
     * the same activity is left as it is; otherwise it is released and replaced.
     */
    fun addAdUnit(
        activity: Activity,
        adListener: AdListener?,
        adType: AdUnit.PlacementType,
        placementID: String
    ) {
        // Identity check, not equals. Calling this twice for "p1" from the same activity keeps the
        // first unit, so the second call's listener and placement type are ignored. If
        // activityRef.get() yields null, the check fails and the unit is replaced.
        adUnits[placementID]?.let { adUnit ->
            if (adUnit.activityRef.get() === activity) return
            // The old unit is released before the new one is stored, so two units never share one
            // placement in the map.
            adUnit.release()
            adUnits.remove(placementID)
        }
        adUnits[placementID] = AdUnit(activity, adType, adListener, placementID)
    }

    /**
     * The four create methods differ only in the PlacementType they pass. All of them inherit the
     * keep-or-replace rule of addAdUnit.
     */
    fun createAudioBannerAd(
        activity: Activity,
        adListener: AdListener?,
        placementID: String
    ) {
        addAdUnit(activity, adListener, AdUnit.PlacementType.AudioBannerAd, placementID)
    }

    fun createAudioIconAd(
        activity: Activity,
        adListener: AdListener?,
        placementID: String
    ) {
        addAdUnit(activity, adListener, AdUnit.PlacementType.AudioIconAd, placementID)
    }

    fun createRewardedAudioBannerAd(
        activity: Activity,
        adListener: AdListener?,
        placementID: String
    ) {
        addAdUnit(activity, adListener, AdUnit.PlacementType.RewardedAudioBannerAd, placementID)
    }

    fun createRewardedAudioIconAd(
        activity: Activity,
        adListener: AdListener?,
        placementID: String
    ) {
        addAdUnit(activity, adListener, AdUnit.PlacementType.RewardedAudioIconAd, placementID)
    }

    fun destroyAdUnit(
        placementID: String
    ) {
        // Destruction runs later on the SDK scope, so the unit stays in adUnits and can still be
        // queried until this coroutine runs. The unit is the one there at call time.
        val adUnit = adUnits[placementID]
        scope.launch {
            // A missing placement is logged from inside the coroutine, so the warning appears
            // after destroyAdUnit has already returned.
            if (adUnit == null) {
                OblatecLogger.w("ReleaseAd failed, placement doesn't exist")
                return@launch
            }
            // The unit is flagged first, then removed if playing, then released. The flag is set
            // before any removal or release work starts on the unit.
            adUnit.flagForDestruction()
            if (adUnit.isPlaying()) {
                // removeAd starts the removal, and join on removeAdJob waits for it so release
                // does not overlap it. If removeAdJob is null, the join is skipped.
                adUnit.removeAd()
                adUnit.removeAdJob?.join()
            }
            adUnit.release()
            // Release happens before removal from the map, so a unit found here is always either
            // live or in teardown. Only this unit is removed: one added meanwhile stays.
            adUnits.remove(placementID, adUnit)
        }
    }

    fun isAdAvailable(
        placementID: String
    ): Boolean {
        // A missing placement logs and returns false, so a false result cannot tell a missing
        // placement apart from an unavailable ad.
        if (!isPlacementExist(placementID)) {
            OblatecLogger.w("IsAdAvailable failed, placement doesn't exist")
            return false
        }
        // The elvis default keeps the result false if the second lookup finds nothing.
        return adUnits[placementID]?.isAdAvailable() ?: false
    }

    fun isAdCached(
        placementID: String
    ): Boolean {
        // Same contract as isAdAvailable: false with a warning when the placement is missing.
        if (!isPlacementExist(placementID)) {
            OblatecLogger.w("IsAdCached failed, placement doesn't exist")
            return false
        }
        return adUnits[placementID]?.isAdCached() ?: false
    }

    fun isAdPlaying(
        placementID: String
    ): Boolean {
        // This uses isPlaying, while isAnyAdPlaying uses isStartedPlaying, so the two can disagree
        // for the same unit.
        if (!isPlacementExist(placementID)) {
            OblatecLogger.w("IsAdPlaying failed, placement doesn't exist")
            return false
        }
        return adUnits[placementID]?.isPlaying() ?: false
    }

    fun isAnyAdPlaying(): Boolean {
        // Returns true at the first unit reporting isStartedPlaying. An empty map gives false.
        adUnits.forEach {
            if (it.value.isStartedPlaying()) {
                return true
            }
        }

        return false
    }

    internal fun isPlacementExist(
        placementID: String
    ): Boolean {
        // Checks the key only, so a unit already flagged for destruction still counts until its
        // destroy coroutine removes it.
        return adUnits.containsKey(placementID)
    }

    fun removeAd(
        placementID: String
    ) {
        // Unlike the other forwarders, a missing placement is ignored here without a warning.
        adUnits[placementID]?.removeAd()
    }

    fun resumeAd(
        placementID: String
    ) {
        // From here to the end, each forwarder looks up the unit once and logs a method-specific
        // warning when it is absent. Arguments are passed on unchanged, with no checks in this
        // object.
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("ResumeAd failed, placement doesn't exist")
            return
        }
        adUnit.resumeAd()
    }

    fun setAudioOnlyAnimationColor(
        placementID: String,
        hexColor: String
    ) {
        // hexColor is not parsed here, so its format is left to AdUnit.
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetAudioOnlyAnimation failed, placement doesn't exist")
            return
        }
        adUnit.setAudioOnlyAnimationColor(hexColor)
    }

    fun setAudioOnlyBackgroundColor(
        placementID: String,
        hexColor: String
    ) {
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetAudioOnlyBackground failed, placement doesn't exist")
            return
        }
        adUnit.setAudioOnlyBackgroundColor(hexColor)
    }

    fun setBannerPosition(
        placementID: String,
        position: AdPosition.BannerPosition
    ) {
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetBannerPosition failed, placement doesn't exist")
            return
        }
        adUnit.setBannerPosition(position)
    }

    fun setCustomTag(
        placementID: String,
        tag: String
    ) {
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetCustomTag failed, placement doesn't exist")
            return
        }
        adUnit.setCustomTag(tag)
    }

    fun setIconActionButtonPosition(
        placementID: String,
        position: AdUnit.ActionButtonPosition
    ) {
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetIconActionButtonPosition failed, placement doesn't exist")
            return
        }
        adUnit.setIconActionButtonPosition(position)
    }

    fun setIconPosition(
        placementID: String,
        iconPosition: AdPosition.IconPosition,
        xOffset: Int,
        yOffset: Int
    ) {
        // Both offsets reach AdUnit exactly as given, and no range is enforced here.
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetIconPosition failed, placement doesn't exist")
            return
        }
        adUnit.setIconPosition(iconPosition, xOffset, yOffset)
    }

    fun setIconSize(
        placementID: String,
        size: Int
    ) {
        // The size value is not validated here, so zero or negative values reach AdUnit unchanged.
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetIconSize failed, placement doesn't exist")
            return
        }
        adUnit.setIconSize(size)
    }

    fun setProgressBarColor(
        placementID: String,
        hexColor: String
    ) {
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetProgressBar failed, placement doesn't exist")
            return
        }
        adUnit.setProgressBarColor(hexColor)
    }

    fun setRewardedPopupBannerPosition(
        placementID: String,
        bannerPosition: AdPosition.BannerPosition
    ) {
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetRewardedPopupBannerPosition failed, placement doesn't exist")
            return
        }
        adUnit.setRewardedPopupBannerPosition(bannerPosition)
    }

    fun setRewardedPopupIconPosition(
        placementID: String,
        iconPosition: AdPosition.IconPosition,
        xOffset: Int,
        yOffset: Int
    ) {
        // Same shape as setIconPosition, but it targets the rewarded popup's icon placement.
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetRewardedPopupIconPosition failed, placement doesn't exist")
            return
        }
        adUnit.setRewardedPopupIconPosition(iconPosition, xOffset, yOffset)
    }

    fun setRewardedPopupType(
        placementID: String,
        type: AdUnit.PopUpType
    ) {
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SetRewardedPopupType failed, placement doesn't exist")
            return
        }
        adUnit.setRewardedPopUpType(type)
    }

    fun showAd(
        placementID: String
    ) {
        // showAd does not check isAdAvailable first, so whether a show can proceed is decided
        // inside AdUnit.
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("ShowAd failed, placement doesn't exist")
            return
        }
        adUnit.showAd()
    }

    fun suspendAd(
        placementID: String
    ) {
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("SuspendAd failed, placement doesn't exist")
            return
        }
        adUnit.suspendAd()
    }

    fun trackAdShowBlocked(placementID: String) {
        // The tracking calls follow the same lookup-and-warn rule as the setters, so events for
        // unknown placements are logged and dropped.
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("TrackAdShowBlocked failed, placement doesn't exist")
            return
        }
        adUnit.trackAdShowBlocked()
    }

    fun trackRewardedOffer(placementID: String) {
        val adUnit = adUnits[placementID]
        if (adUnit == null) {
            OblatecLogger.w("TrackRewardedOffer failed, placement doesn't exist")
            return
        }
        adUnit.trackRewardedOffer()
    }
}
