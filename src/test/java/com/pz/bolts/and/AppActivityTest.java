/*
 * Checks AppActivity's start, lifecycle and analytics as seen from the script side. Each test
 * clears logs and the recorded Adjust and Firebase events, then sets up a fresh activity.
 * Lifecycle answers reach the script only after runClientReadyback. The Adjust log tag records
 * which Adjust call came last, and Firebase events are read by index, with app_launch from the
 * start at index 0.
 */
package com.pz.bolts.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.jsbridge.CocosBridge;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> app;

    @Before
    public void start() throws Exception {
        ShadowLog.clear();
        Adjust.trackedEvents.clear();
        FirebaseAnalytics.loggedEvents.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup();
        Scripts.settle(50);
    }

    /**
     * Answers the message of the latest log under Adjust.TAG, which the assertions treat as the
     * name of the last Adjust call; it throws if nothing was logged.
     */
    private static String lastAdjustCall() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Adjust.TAG);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startAndLifecycleReachScriptOnlyOnceReady() throws Exception {
        assertSame(app.get(), AppActivity.f);
        assertNotNull(CocosBridge.getInstance().getGameState());
        assertEquals("onResume", lastAdjustCall());
        app.pause().resume();
        Scripts.settle(50);
        // Pausing and resuming before the script is ready evaluates nothing.
        assertTrue(Scripts.evaluated().isEmpty());

        Scripts.call("runClientReadyback", "0");
        app.pause();
        assertNotNull(Scripts.await("jsbridge_onpause()"));
        assertEquals("onPause", lastAdjustCall());
        app.resume();
        assertNotNull(Scripts.await("jsbridge_onresume()"));

        app.pause().stop().destroy();
        // Index 1, because app_launch was logged first at start.
        assertEquals("app_exit", FirebaseAnalytics.loggedEvents.get(1)[0]);
    }

    @Test
    public void readyCallAnswersClientInfo() throws Exception {
        CocosBridge.getInstance().invoke("jsbridge_early()");
        Scripts.call("runClientReadyback", "0");
        String script = Scripts.await("jsbridge_clientreadyback(");
        assertNotNull(script);
        // Cuts off the prefix and the trailing quote and parenthesis (two characters), leaving the
        // JSON object.
        JSONObject info = new JSONObject(script.substring("jsbridge_clientreadyback('".length(), script.length() - 2));
        assertEquals("1.0.0", info.getString("versionCode"));
        assertEquals("Organic", info.getJSONObject("attribution").getString("network"));
        // A script invoked before the ready call is never evaluated; this waits the full ten
        // seconds before answering null.
        assertNull(Scripts.await("jsbridge_early()"));

        Scripts.call("runClientReadyback", "7");
        Scripts.settle(10); // the answer is evaluated in a later engine task
        // Index 1 is the second ready answer; with argument 7 the attribution network reads Test
        // instead of Organic.
        assertTrue(Scripts.evaluated().get(1).contains("\"network\":\"Test\""));
    }

    @Test
    public void analyticsCalls() throws Exception {
        Scripts.call("adjustEvent", "tok123");
        assertEquals(1, Adjust.trackedEvents.size());
        assertEquals("tok123", Adjust.trackedEvents.get(0).eventToken);

        Bundle launch = (Bundle) FirebaseAnalytics.loggedEvents.get(0)[1];
        assertEquals("app_launch", FirebaseAnalytics.loggedEvents.get(0)[0]);
        assertEquals("Android", launch.getString("platform"));
        Scripts.call("logEvent", "{\"eventName\":\"level_up\",\"params\":{\"level\":3,\"mode\":\"hard\",\"x\":1.5}}");
        Bundle levelUp = (Bundle) FirebaseAnalytics.loggedEvents.get(1)[1];
        assertEquals("level_up", FirebaseAnalytics.loggedEvents.get(1)[0]);
        assertEquals(3, levelUp.getInt("level"));
        assertEquals("hard", levelUp.getString("mode"));
        // A whole number is kept as an int and a string as a string, while the fraction 1.5 is
        // left out of the bundle.
        assertFalse(levelUp.containsKey("x"));

        Scripts.call("logEvent", "{not json");
        Scripts.call("logEvent", "{\"eventName\":\"no_params\"}");
        // Malformed JSON and an event without params both add nothing, so only app_launch and
        // level_up remain; at least one of them logs an error.
        assertEquals(2, FirebaseAnalytics.loggedEvents.size());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("logEvent Error")));
    }
}
