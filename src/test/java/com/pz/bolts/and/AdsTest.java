/*
 * Drives AppActivity's ad calls as the script would and checks the jsbridge answers and the ad
 * revenue reported to Adjust. Each test starts from cleared logs, cleared revenues and a dropped
 * AdManager, so Scripts.evaluated and the revenue list hold only that test's output.
 */
package com.pz.bolts.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import app.ads.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Prefixes of the interstitial and rewarded answer scripts; each answer follows as a quoted
     * JSON object with key and ecpm.
     */
    private static final String INT = "jsbridge_showintback('";
    private static final String REWARD = "jsbridge_showrewardvideoback('";

    @Before
    public void start() throws Exception {
        ShadowLog.clear();
        Adjust.trackedAdRevenues.clear();
        // A fresh app: the ad manager is process-wide, so the one an earlier test started is dropped.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Fails unless exactly one ad revenue was tracked, and checks it is 0.0 in USD before handing
     * it back for the ad_format check.
     */
    private static AdjustAdRevenue onlyAdRevenue() {
        assertEquals(1, Adjust.trackedAdRevenues.size());
        AdjustAdRevenue revenue = Adjust.trackedAdRevenues.get(0);
        assertEquals(0.0, revenue.revenue, 0);
        assertEquals("USD", revenue.currency);
        return revenue;
    }

    @Test
    public void interstitialAnswersErrorBeforeSdkThenShowAndHideWithRevenue() throws Exception {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create();
        // Called on the main thread, which has not yet run the SDK's initialized answer.
        AppActivity.runClientReadyback("0");
        AppActivity.showIntAd();
        // Before the activity is started, the interstitial is refused with key error and ecpm 0.
        assertEquals(INT + "{\"key\":\"error\",\"ecpm\":0}')", Scripts.await(INT));

        app.start().resume();
        Scripts.settle(50);
        // Clearing the log also clears Scripts.evaluated, so the exact list below holds only this
        // show's answers.
        ShadowLog.clear();
        Scripts.call("showIntAd", null);
        assertNotNull(Scripts.await(INT + "{\"key\":\"hide\""));
        assertEquals(List.of(INT + "{\"key\":\"show\",\"ecpm\":0}')", INT + "{\"key\":\"hide\",\"ecpm\":0}')"),
                Scripts.evaluated());
        assertEquals("interstitial", onlyAdRevenue().callbackParameters.get("ad_format"));
    }

    @Test
    public void rewardedAnswersDisplayedAndRewardWithRevenue() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        Scripts.settle(50);
        Scripts.call("runClientReadyback", "0");
        Scripts.call("showRewardAd", null);
        assertNotNull(Scripts.await(REWARD + "{\"key\":\"reward\""));
        List<String> scripts = Scripts.evaluated();
        // The first script is skipped: it is the answer to runClientReadyback, evaluated before
        // the ad answers.
        assertEquals(List.of(REWARD + "{\"key\":\"onAdDisplayed\",\"ecpm\":0}')", REWARD + "{\"key\":\"reward\",\"ecpm\":0}')"),
                scripts.subList(1, scripts.size()));
        assertEquals("reward", onlyAdRevenue().callbackParameters.get("ad_format"));
    }

    @Test
    public void interstitialDisplayFailureAnswersOnItsOwnCallback() throws Exception {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        Scripts.settle(50);
        Scripts.call("runClientReadyback", "0");
        // Finishing the activity first makes the show fail; the failure comes on the interstitial
        // prefix, with no rewarded answer and no revenue.
        app.get().finish();
        Scripts.call("showIntAd", null);
        assertEquals(INT + "{\"key\":\"displayFailed\",\"ecpm\":0}')", Scripts.await(INT));
        assertTrue(Scripts.evaluated().stream().noneMatch(s -> s.startsWith(REWARD)));
        assertTrue(Adjust.trackedAdRevenues.isEmpty());
    }
}
