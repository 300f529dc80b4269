/*
 * Holds two static playback hooks, for shuffle and play-when-ready, whose bodies are empty, so
 * calls do nothing.
 */
package player.listener;

public abstract class PlaybackEventDispatcher {

    public static void setPlayWhenReadyChanged(io.oblatec.internal.d.o_2.b_2 receiver, boolean playWhenReadyChangeReason) {
    }

    public static void setShuffleEnabledChanged(io.oblatec.internal.d.o_2.b_2 receiver, boolean shuffleModeEnabledChanged) {
    }
}
