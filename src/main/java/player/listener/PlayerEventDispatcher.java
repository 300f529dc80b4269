/*
 * Provides static handlers for player events, each taking a receiver argument; every body is
 * empty, so each call returns without effect. PlayerEventDelegate calls seven of them, so a body
 * added to one of those runs whether it is reached directly or through the delegate.
 */
package player.listener;

import io.oblatec.internal.d.a0_2;
import io.oblatec.internal.d.i0_2;
import io.oblatec.internal.d.k0_2;
import io.oblatec.internal.d.l0_2;
import io.oblatec.internal.d.y0_2;
import io.oblatec.internal.d.z0_2;
import io.oblatec.internal.d.z_2;
import io.oblatec.internal.p0.h_2;

/**
 * No-op default handlers for player event callbacks.
 */
public abstract class PlayerEventDispatcher {

    public static void onTracksChanged(l0_2.c_2 receiver, z0_2 tracks) {
    }

    public static void onAvailableCommandsChanged(l0_2.c_2 receiver, l0_2.b_2 availableCommands) {
    }

    public static void onPositionDiscontinuity(l0_2.c_2 receiver, l0_2 player, l0_2.d_2 reason) {
    }

    public static void onLoadingChanged(l0_2.c_2 receiver, boolean isLoading) {
    }

    /**
     * Reached from PlayerEventDelegate.onSecondaryPlayingChanged with isPlaying unchanged.
     */
    public static void onIsPlayingChanged(l0_2.c_2 receiver, boolean isPlaying) {

    }

    public static void onSkipSilenceEnabledChanged(l0_2.c_2 receiver, boolean skipSilenceEnabled) {

    }

    /**
     * Reached from PlayerEventDelegate.onSecondaryPositionChanged with its long value unchanged; a body
     * added here runs for both.
     */
    public static void onPositionChanged(l0_2.c_2 receiver, long position) {

    }

    public static void onMediaItemTransition(l0_2.c_2 receiver, final z_2 mediaItem, final int reason) {

    }

    public static void onPlaybackParametersChanged(l0_2.c_2 receiver, a0_2 playbackParameters) {

    }

    /**
     * Takes a reason int beside playWhenReady, while
     * PlayerEventDelegate.onSecondaryPlayWhenReadyChanged has only the boolean and does not call
     * this.
     */
    public static void onPlayWhenReadyChanged(l0_2.c_2 receiver, boolean playWhenReady, final int reason) {

    }

    public static void onMetadata(l0_2.c_2 receiver, k0_2 mediaMetadata) {

    }

    public static void onRepeatModeChanged(l0_2.c_2 receiver, final int repeatMode) {

    }

    public static void onAudioSessionIdChanged(l0_2.c_2 receiver, int audioSessionId) {

    }

    public static void onPlayerErrorChanged(l0_2.c_2 receiver, final i0_2 error) {

    }

    public static void onPlayerError(l0_2.c_2 receiver, final i0_2 error) {
    }

    /**
     * Reached from PlayerEventDelegate.onSecondaryDeviceVolumeChanged; muted and volume arrive
     * exactly as that method received them.
     */
    public static void onDeviceVolumeChanged(l0_2.c_2 receiver, final boolean muted, final int volume) {
    }

    public static void onPlaybackSpeedChanged(l0_2.c_2 receiver, a0_2 playbackParameters) {
    }

    /**
     * Reached from PlayerEventDelegate.onSecondarySeekBackChanged; the int increment arrives
     * unchecked.
     */
    public static void onSeekBackIncrementChanged(l0_2.c_2 receiver, int seekBackIncrementMs) {
    }

    public static void onPositionDiscontinuityDetail(l0_2.c_2 receiver, l0_2.f_2 oldPosition, l0_2.f_2 newPosition, int reason) {
    }

    public static void onRenderedFirstFrame(l0_2.c_2 receiver, int renderFrameCount) {
    }

    public static void onSeekForwardIncrementChanged(l0_2.c_2 receiver, long seekForwardIncrementMs) {
    }

    public static void onMaxSeekToPreviousChanged(l0_2.c_2 receiver, long maxSeekToPreviousPositionMs) {
    }

    /**
     * Reached from PlayerEventDelegate.onSecondaryEvents, which passes only the receiver.
     */
    public static void onEvents(l0_2.c_2 receiver) {
    }

    public static void onShuffleModeChanged(l0_2.c_2 receiver, boolean shuffleModeEnabled) {
    }

    public static void onVideoSizeChanged(l0_2.c_2 receiver, y0_2 videoSize, int numberOfVideo) {

    }

    /**
     * Reached from PlayerEventDelegate.onSecondaryCuesChanged with the cue object unchanged.
     */
    public static void onCuesChanged(l0_2.c_2 receiver, io.oblatec.internal.p0.j_2 cues) {

    }

    /**
     * Reached from PlayerEventDelegate.onSecondaryMediaChanged; the delegate does not check
     * timeline or load info for null.
     */
    public static void onLoadedMediaChanged(l0_2.c_2 receiver, io.oblatec.internal.c0.l0_2 timeline, h_2 loadEventInfo) {

    }
}
