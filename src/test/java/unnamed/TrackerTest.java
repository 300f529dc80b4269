/*
 * Runs the tracker under Robolectric with recording test doubles. While uninitialised,
 * TrackerCore.track leaves events in EventQueue. Once initialised, it stores them in PageDatabase
 * as gzip-compressed JSON of their params, and EventReporter uploads stored rows and stores a
 * failed batch again. CommonParams.addParams sends one event to every network's SDK and to the own
 * tracker, and LifecycleTracker and AdWebViewClient turn activity changes and ad links into queued
 * events. The singletons are static, so reset clears them before each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Event-tracking SDK: init and track, fan-out to the networks, lifecycle, ad web links. Its names, keys and URLs are hidden strings, which decode to "". */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private Application app;

    /** The page store, in memory: the real one's table and column names are hidden. */
    static class MemoryStore extends PageDatabase {
        /**
         * A TreeMap keyed by id, so iteration and firstEntry run in ascending id order, oldest
         * insert first.
         */
        final TreeMap<Long, byte[]> rows = new TreeMap<>();
        /**
         * Counts every insert ever made, deleted rows included, so a test can see a requeue as a
         * second insert even after rows are removed.
         */
        int inserts;

        MemoryStore(Context context) {
            super(context);
        }

        @Override
        public synchronized long insert(byte[] payload) {
            // Ids come from the pre-incremented counter, so they start at 1 and are never reused:
            // after inserts 1, 2, 3 and deleting 2, the next id is 4.
            rows.put((long) ++inserts, payload);
            return inserts;
        }

        @Override
        public synchronized List<PayloadData> getPage(int page, int pageSize) {
            // The page number is not read: each call returns up to pageSize of the lowest ids, so
            // a caller that deletes what it took gets the following rows next time; pageSize 0
            // gives an empty list.
            List<PayloadData> out = new ArrayList<>();
            for (Map.Entry<Long, byte[]> row : rows.entrySet()) {
                if (out.size() < pageSize) {
                    out.add(new PayloadData(row.getKey(), row.getValue()));
                }
            }
            return out;
        }

        @Override
        public synchronized int deleteIds(List<Long> ids) {
            int n = 0;
            for (Long id : ids) {
                // An id with no row adds 0, so the result is the number of rows really removed,
                // and a repeated id counts once.
                n += rows.remove(id) != null ? 1 : 0;
            }
            return n;
        }

        @Override
        public synchronized int getPageCount() {
            return rows.size();
        }
    }

    @Before
    public void reset() {
        // The init flag, EventReporter's backlog flag and the queue are static and outlive a test,
        // so each test starts uninitialised with nothing waiting; PageDatabase.instance is left as
        // the last test set it.
        app = RuntimeEnvironment.getApplication();
        TrackerCore.setInitialized(false);
        EventReporter.getInstance().backlogRecorded = false;
        EventQueue.clear();
    }

    /**
     * Copies the queue into a list so its tail can be indexed; on an empty queue get(-1) throws
     * and the test fails.
     */
    private EventData lastQueued() {
        List<EventData> queued = new ArrayList<>(EventQueue.getQueue());
        return queued.get(queued.size() - 1);
    }

    // Init and track, with an event tracked before init (NaN made 0) and a failed upload that requeues its events.
    @Test
    public void initRecordsWaitingEventsAndRequeuesAFailedUpload() throws Exception {
        MemoryStore store = new MemoryStore(app);
        PageDatabase.instance = store;
        Map<String, Object> params = new HashMap<>();
        params.put("score", Double.NaN);
        params.put("level", 3);
        TrackerCore.getInstance().track("level_up", params);
        assertEquals("level_up", lastQueued().name);
        // assertEquals(Object, Object) compares by equals, so the NaN must have become an Integer
        // 0; a Double 0.0 would fail.
        assertEquals(0, lastQueued().params.get("score"));

        // Synchronised because the callback may add from another thread while the test thread
        // reads.
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        Tracker.getInstance().init(app, new Tracker.ResultCallback() {
            public void onSuccess() {
                answers.add("ok");
            }

            public void onFailure() {
                answers.add("failed");
            }
        });
        // Recorded after init, taken for upload; the upload URL is hidden, so the post fails and the batch is stored again.
        long end = System.currentTimeMillis() + 15000;
        // Polls until the second insert or 15 s. Idling the main looper runs tasks posted there,
        // and the sleep gives background work time; on timeout the loop ends and the counts below
        // fail.
        while (store.inserts < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The device info stops at a hidden name: init answers failure, yet the tracker is initialised.
        assertEquals(List.of("failed"), answers);
        assertTrue(TrackerCore.isInitialized());
        assertTrue(EventQueue.getQueue().isEmpty());
        // Two inserts but one row: the event was stored, removed when taken for upload, then
        // stored again after the failed post.
        assertEquals(2, store.inserts);
        assertEquals(1, store.rows.size());
        JSONObject requeued = new JSONObject(GzipUtil.decompress(store.rows.firstEntry().getValue()));
        assertEquals(3, requeued.getInt("level"));
        assertEquals(0, requeued.getInt("score"));
    }

    // An event that waited for init and three tracked after it are each stored once and uploaded once.
    @Test
    public void eventsAreStoredAndUploadedOnce() throws Exception {
        MemoryStore store = new MemoryStore(app);
        PageDatabase.instance = store;
        // n = 0 is tracked while uninitialised and n = 1..3 after the flag is set, so one event
        // takes the waiting path and three the direct one.
        for (int n = 0; n < 4; n++) {
            TrackerCore.setInitialized(n > 0);
            TrackerCore.getInstance().track("level_up", Map.of("n", n));
        }
        assertEquals(4, store.rows.size());
        // The rows are read right after this call with no wait, so the test relies on flush
        // finishing its attempt and requeue before it returns.
        EventReporter.getInstance().flush();
        // The upload URL is hidden, so the batch fails and each of its events is stored again, once.
        List<Integer> stored = new ArrayList<>();
        for (byte[] row : store.rows.values()) {
            stored.add(new JSONObject(GzipUtil.decompress(row)).getInt("n"));
        }
        // Sorted because the requeue order is not checked; each n must appear exactly once, so a
        // lost or doubled event fails.
        Collections.sort(stored);
        assertEquals(List.of(0, 1, 2, 3), stored);
    }

    // Every event carries the same device id (the common params' keys are hidden, so "" holds the last of them).
    @Test
    public void eventsShareOneDeviceId() {
        TrackerCore.getInstance().track("a", Map.of("n", 1));
        Object first = lastQueued().params.get("");
        TrackerCore.getInstance().track("b", Map.of("n", 2));
        assertEquals(first, lastQueued().params.get(""));
    }

    // Fan-out: Adjust, AppsFlyer, Firebase, Facebook and the own tracker
    @Test
    public void fanOutReachesEveryNetworkAndTheOwnTracker() {
        Map<String, Object> params = new HashMap<>();
        params.put("score", 5);
        // The checks follow with no looper idle, so every network call and the own queueing happen
        // before addParams returns.
        CommonParams.addParams("level_up", params);

        // The stubs' static lists are never cleared between tests, so each check reads the last
        // entry, not the size.
        AdjustEvent adjust = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        assertEquals("level_up", adjust.eventToken);
        // Adjust callback parameters are strings, so 5 arrives as "5"; Firebase and Facebook get
        // it as an int in a Bundle.
        assertEquals("5", adjust.callbackParameters.get("score"));
        List<Object[]> appsFlyer = AppsFlyerLib.getInstance().loggedEvents;
        assertEquals("level_up", appsFlyer.get(appsFlyer.size() - 1)[1]);
        Object[] firebase = FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 1);
        assertEquals("level_up", firebase[0]);
        assertEquals(5, ((Bundle) firebase[1]).getInt("score"));
        Object[] facebook = AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1);
        assertEquals("level_up", facebook[0]);
        assertEquals(5, ((Bundle) facebook[2]).getInt("score"));
        assertEquals("level_up", lastQueued().name);
        assertEquals(5, lastQueued().params.get("score"));
    }

    // Lifecycle: foreground on resume, background on pause, a screen event each time.
    @Test
    public void lifecycleMarksForegroundAndRecordsScreens() {
        LifecycleTracker.register(app);
        // setup() runs create, start and resume, so foreground is already true here.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ConfigStore.foreground);
        activity.pause();
        assertFalse(ConfigStore.foreground);
        // The queue was empty after reset, so 2 means one event from resume and one from pause.
        assertEquals(2, EventQueue.size());
        assertEquals(Activity.class.getName(), lastQueued().params.get("screen"));
    }

    // Ad web links: the intent scheme and the tracked prefix are hidden (""), so every link is taken as a tracked one.
    @Test
    public void webLinksAreTrackedNotOpened() {
        AdWebViewClient client = new AdWebViewClient(app, "ref");
        WebView view = new WebView(app);
        // true means the client handles the link and the WebView does not load it; the query value
        // x=1 becomes an event param.
        assertTrue(client.shouldOverrideUrlLoading(view,
                "intent://open?x=1#Intent;scheme=demo;S.browser_fallback_url=https%3A%2F%2F127.0.0.1%2Fland;end"));
        assertEquals("1", lastQueued().params.get("x"));
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=y"));
        assertEquals("y", lastQueued().params.get("id"));
        // No activity was started, so neither link nor the intent's fallback URL was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
