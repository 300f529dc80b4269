/*
 * Supplies static handlers for secondary-receiver player callbacks, one per event. Seven of them
 * pass their arguments unchanged to a matching handler in PlayerEventDispatcher, handing the
 * secondary receiver over where that class expects its own receiver type; the rest have empty
 * bodies and return at once. Because every PlayerEventDispatcher handler is empty too, no call
 * here has any effect yet, and a body added in PlayerEventDispatcher would run for both entry
 * points.
 */
package player.listener;

import io.oblatec.internal.d.a0_2;
import io.oblatec.internal.d.i0_2;
import io.oblatec.internal.d.k0_2;
import io.oblatec.internal.d.l0_2;
import io.oblatec.internal.d.y0_2;
import io.oblatec.internal.d.z0_2;
import io.oblatec.internal.d.z_2;
import io.oblatec.internal.f.d_2;
import io.oblatec.internal.p0.h_2;
import io.oblatec.internal.t0.m_2;
import io.oblatec.internal.u.a_2;

import java.util.List;

/**
 * Default handlers for player listener callbacks; some forward to {@link PlayerEventDispatcher}.
 */
public abstract class PlayerEventDelegate {

    public static void onSecondaryTimeChanged(l0_2.e_2 secondary, long timeMs) {

    }

    public static void onSecondaryIncrementChanged(l0_2.e_2 secondary, long incrementMs) {

    }

    public static void onSecondaryEnabledChanged(l0_2.e_2 secondary, boolean enabled) {

    }

    public static void onSecondaryActiveChanged(l0_2.e_2 secondary, boolean active) {

    }

    public static void onSecondaryUpdate(l0_2.e_2 secondary) {

    }

    public static void onSecondaryTracksChanged(l0_2.e_2 receiver, z0_2 tracks) {
    }

    public static void onSecondaryMetadataChanged(l0_2.e_2 secondary, m_2 mediaMetadata) {

    }

    public static void onSecondaryVolumeChanged(l0_2.e_2 secondary, float volume) {

    }

    public static void onSecondaryDeviceChanged(l0_2.e_2 secondary, d_2 deviceInfo) {

    }

    public static void onSecondaryMetadataForwarded(l0_2.e_2 secondary, k0_2 metadata) {

    }

    public static void onSecondaryRepeatModeChanged(l0_2.e_2 secondary, int repeatMode) {

    }

    public static void onSecondaryCommandsChanged(l0_2.e_2 secondary, l0_2.b_2 availableCommands) {

    }

    /**
     * The list is raw, so its element type is not checked here, and the list itself is not
     * forwarded.
     */
    public static void onSecondaryEventsChanged(l0_2.e_2 secondary, List cues) {

    }

    /**
     * Forwards to PlayerEventDispatcher.onSeekBackIncrementChanged with the increment untouched,
     * so a body placed there is where seek-back handling takes effect.
     */
    public static void onSecondarySeekBackChanged(l0_2.e_2 secondary, int seekBackIncrementMs) {
        PlayerEventDispatcher.onSeekBackIncrementChanged(secondary, seekBackIncrementMs);
    }

    public static void onSecondaryErrorChanged(l0_2.e_2 secondary, io.oblatec.internal.d.m_2 audioAttributes) {

    }

    public static void onSecondaryRepeatForwarded(l0_2.e_2 secondary, int repeatMode) {

    }

    public static void onSecondarySkipChanged(l0_2.e_2 secondary, int skipSilenceEnabled, boolean playWhenReady) {

    }

    /**
     * Carries no event data; only the receiver is forwarded to PlayerEventDispatcher.onEvents.
     */
    public static void onSecondaryEvents(l0_2.e_2 secondary) {
        PlayerEventDispatcher.onEvents(secondary);
    }

    public static void onSecondaryPositionDiscontinuity(l0_2.e_2 secondary, l0_2 player, l0_2.d_2 oldPosition) {

    }

    public static void onSecondaryPositionChanged(l0_2.e_2 secondary, long positionMs) {
        PlayerEventDispatcher.onPositionChanged(secondary, positionMs);
    }

    public static void onSecondaryPlayWhenReadyChanged(l0_2.e_2 secondary, final boolean playWhenReady) {

    }
    public static void onSecondaryShuffleChanged(l0_2.e_2 secondary, boolean shuffleModeEnabled) {

    }
    /**
     * Forwards isPlaying to PlayerEventDispatcher.onIsPlayingChanged, while other playback-state
     * handlers here, such as onSecondaryPlaybackStateChanged, stop at their empty bodies.
     */
    public static void onSecondaryPlayingChanged(l0_2.e_2 secondary, boolean isPlaying) {
        PlayerEventDispatcher.onIsPlayingChanged(secondary, isPlaying);
    }

    public static void onSecondaryMediaItemTransition(l0_2.e_2 secondary, final z_2 mediaItem, final int reason) {

    }

    public static void onSecondaryPlaybackParametersChanged(l0_2.e_2 secondary, a0_2 playbackParameters) {

    }

    public static void onSecondaryAudioAttributesChanged(l0_2.e_2 secondary, a_2 audioAttributes) {

    }

    /**
     * Both muted and volume go on unchanged; the volume int is not range-checked here.
     */
    public static void onSecondaryDeviceVolumeChanged(l0_2.e_2 secondary, final boolean muted, final int volume) {
        PlayerEventDispatcher.onDeviceVolumeChanged(secondary, muted, volume);
    }

    /**
     * Hands the cue object to PlayerEventDispatcher.onCuesChanged, unlike
     * onSecondaryEventsChanged, whose cue list goes no further.
     */
    public static void onSecondaryCuesChanged(l0_2.e_2 secondary, io.oblatec.internal.p0.j_2 cues) {
        PlayerEventDispatcher.onCuesChanged(secondary, cues);
    }

    /**
     * Passes timeline and load info together to PlayerEventDispatcher.onLoadedMediaChanged without
     * null checks, so either may arrive there as null.
     */
    public static void onSecondaryMediaChanged(l0_2.e_2 secondary, io.oblatec.internal.c0.l0_2 timeline, h_2 loadEventInfo) {
        PlayerEventDispatcher.onLoadedMediaChanged(secondary, timeline, loadEventInfo);
    }

    public static void onSecondarySeekForwardChanged(l0_2.e_2 secondary, int maxSeekToPrevious) {

    }

    public static void onSecondaryRenderedFrame(l0_2.e_2 secondary, int renderedFirstFrame) {

    }

    /**
     * Receives two position details and a count, none of which is forwarded, unlike
     * onSecondaryPositionChanged.
     */
    public static void onSecondaryPositionDiscontinuityDetail(l0_2.e_2 secondary, l0_2.f_2 oldDetail, l0_2.f_2 newDetail, int renderFrameCount) {

    }

    public static void onSecondaryPlayerErrorChanged(l0_2.e_2 secondary, i0_2 error) {

    }

    public static void onSecondaryPlayerError(l0_2.e_2 secondary, i0_2 error) {

    }

    /**
     * Neither playWhenReady nor playbackState reaches PlayerEventDispatcher; passing them on would
     * take a forwarding call here like the seven forwarders make.
     */
    public static void onSecondaryPlaybackStateChanged(l0_2.e_2 secondary, boolean playWhenReady, final int playbackState) {

    }

    public static void onSecondaryVideoSizeChanged(l0_2.e_2 secondary, int videoSize, int numberOfVideo) {

    }

    public static void onSecondaryTimelineChanged(l0_2.e_2 secondary, y0_2 videoSize, int numberOfVideo) {

    }

    public static void onSecondarySpeedChanged(l0_2.e_2 secondary, a0_2 speed) {

    }
}
