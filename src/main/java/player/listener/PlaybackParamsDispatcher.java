/*
 * Holds one static volume-change hook whose body is empty, so calls do nothing.
 */
package player.listener;

import io.oblatec.internal.d.p0_2;

public abstract class PlaybackParamsDispatcher {
    public static void onVolumeChangedDispatch(p0_2 receiver, float amount, float correlation) {
    }
}
