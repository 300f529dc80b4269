/*
 * Exercises OblatecAdHelper as a singleton over the ad manager's units named icon, banner,
 * rewardedIcon and rewardedBanner. The anonymous callbacks append a word to seen for each event.
 * setUp resets the tracker's queue, binds the helper to a fresh activity and drains the main
 * looper. The tests then show ads, move time forward with idleFor, and read the units' playing
 * state and the event queue size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdInfo;
import io.oblatec.sdk.AdUnit;
import io.oblatec.sdk.OblatecAdManager;
import io.oblatec.sdk.OblatecSDK;

@RunWith(RobolectricTestRunner.class)
public class OblatecAdHelperTest {
    private final List<String> seen = new ArrayList<>();
    private final AdCallbacks callbacks = new AdCallbacks() {
        public void onClosed() {
            seen.add("closed");
        }

        public void onDisplay(AdInfo adInfo) {
            seen.add("display");
        }

        public void onFailed(AdInfo adInfo) {
            seen.add("failed");
        }

        public void onHide() {
            seen.add("hide");
        }
    };
    private Activity activity;
    private OblatecAdHelper helper;

    @Before
    public void start() {
        // Tracker state is static, so it is reset here; EventQueue.size() then counts only this
        // test's impressions, measured from the baseline taken at the start.
        TrackerCore.setInitialized(false);
        EventQueue.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = OblatecAdHelper.getInstance();
        // Initialization is skipped once the SDK reports itself initialized; later tests reuse the
        // units created the first time.
        if (!OblatecSDK.isInitialized()) {
            helper.initialize(activity, "app-key", new String[]{"icon", "banner", "rewardedIcon", "rewardedBanner"}, 10, 90, 80);
        }
        helper.setActivity(activity);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdUnit unit(String id) {
        return OblatecAdManager.INSTANCE.getAdUnits().get(id);
    }

    // Each ad type is shown on the activity set last, pauses with the app, its impression is tracked, its close hides it.
    @Test
    public void showsEachTypeTracksImpressionsAndHides() {
        assertTrue(OblatecSDK.isInitialized());
        int tracked = EventQueue.size();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        helper.setActivity(other);
        // setActivity rebinds the existing units at once, so the icon unit's activity reference
        // follows each call.
        assertSame(other, unit("icon").getActivityRef().get());
        helper.setActivity(activity);
        assertSame(activity, unit("icon").getActivityRef().get());
        idle();
        helper.showIcon(activity, 5, 6, 100, callbacks);
        assertTrue(unit("icon").isPlaying());
        assertEquals(100, unit("icon").getIconSize());
        helper.onPause();
        assertFalse(unit("icon").isPlaying());
        helper.onResume();
        assertTrue(unit("icon").isPlaying());
        // One shown icon adds exactly one tracked event; pause and resume add none.
        assertEquals(tracked + 1, EventQueue.size());
        // The icon is still playing, so this show reports only "failed", and nothing is tracked.
        helper.showIcon(activity, -1, -1, 0, callbacks);
        assertEquals(List.of("failed"), seen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdUnit.AD_DURATION_MS));
        // After AD_DURATION_MS the first icon's play ends, and its close reaches the callbacks as
        // "hide".
        assertEquals(List.of("failed", "hide"), seen);

        helper.showBanner(activity, callbacks);
        helper.showRewardedIcon(activity, -1, -1, 0, callbacks);
        helper.showRewardedBanner(activity, callbacks);
        for (String id : new String[]{"icon", "banner", "rewardedIcon", "rewardedBanner"}) {
            // The icon has finished, and the other three types are playing now.
            assertEquals(id, !id.equals("icon"), unit(id).isPlaying());
        }
        // The icon plus the three shows just made add four events in all.
        assertEquals(tracked + 4, EventQueue.size());
    }

    // One-call show: an icon ad, closed at the end of its play
    @Test
    public void adShowerShowsAnIcon() {
        // One call shows the icon unit, and it stops playing once AD_DURATION_MS has passed.
        AdShower.show(activity);
        assertTrue(unit("icon").isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdUnit.AD_DURATION_MS));
        assertFalse(unit("icon").isPlaying());
    }
}
