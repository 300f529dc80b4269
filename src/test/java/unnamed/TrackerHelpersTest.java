/*
 * Checks the tracker's helper classes one by one. Each test calls the helper directly and records
 * callback answers in a synchronized list, then asserts how many answers arrived and what they
 * were. Several answers come from background work, so the tests poll or wait before asserting. The
 * page store, device info and preferences read TrackerCore.appContext, which is set before every
 * test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Event-tracking SDK: its helpers (device info, page store, HTTP client, JSON, Base64, preferences). Its names, keys and URLs are hidden strings, which decode to "". */
@RunWith(RobolectricTestRunner.class)
public class TrackerHelpersTest {
    @Before
    public void context() {
        // The helpers read the context from this static field, so it has to be set before any of
        // them is called.
        TrackerCore.appContext = RuntimeEnvironment.getApplication();
    }

    // Device info: one answer, even though the collection stops early: the service and property names it asks for are hidden.
    @Test
    public void deviceInfoAnswersOnceWhenALookupFails() throws Exception {
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        DeviceInfoCollector.startCollection(new DeviceInfoCollector.JsonCallback() {
            public void onSuccess(JSONObject deviceInfo) {
                answers.add("ok");
            }

            public void onError(String error) {
                answers.add("error");
            }
        });
        DeviceInfoCollector.ResultCallback adId = new DeviceInfoCollector.ResultCallback() {
            public void onSuccess(String id) {
                answers.add("ad id");
            }

            public void onError(String error) {
                answers.add("no ad id: " + error);
            }
        };
        DeviceInfoCollector.fetchAdvertisingId(adId);
        // Gives background work about two seconds, 100 rounds of 20 ms, draining results posted to
        // the main looper each round.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Two answers in all: one from the collection and one from the advertising id lookup.
        assertEquals(2, answers.size());
        assertTrue(answers.contains("error"));
        // The real play-services client finds no Google Play services here.
        assertTrue(answers.toString(), answers.stream().anyMatch(a -> a.contains("GooglePlayServicesNotAvailable")));
    }

    // Page store: the table and column names are hidden, so the table cannot be made; each call fails softly.
    @Test
    public void pageStoreWithHiddenNames() {
        PageDatabase db = new PageDatabase(TrackerCore.appContext);
        // Each failure has its own value: -1 for an insert, an empty page, null data, false for a
        // delete and a count of 0.
        assertEquals(-1L, db.insert(new byte[]{1, 2}));
        assertTrue(db.getPage(1, 10).isEmpty());
        assertNull(db.getData(1));
        assertFalse(db.delete(1));
        assertEquals(0, db.getPageCount());
    }

    // HTTP client: the accepted schemes and the request method are hidden: no request leaves, each call fails once.
    @Test
    public void httpClientFailsOnceAfterItsRetries() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counts every request that arrives and answers 500 with no body.
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
        List<String> answers = Collections.synchronizedList(new ArrayList<>());
        TrackerCallback callback = new TrackerCallback() {
            public void onSuccess(String message) {
                answers.add("ok");
            }

            public void onFailure(String error) {
                answers.add("failed");
            }
        };
        try {
            HttpClient.get(url, callback);
            HttpClient.postForm(url, new HashMap<>(), callback);
            HttpClient.postBody(url, "{}", new HashMap<>(), callback);
            // All three calls have already answered by the time they return, so the callback runs
            // before each method returns.
            assertEquals(3, answers.size());
            long start = System.currentTimeMillis();
            HttpClient.doPost(url, new HashMap<>(), "{}", callback);
            // doPost waits at least three seconds between its attempts before its single failure.
            assertTrue(System.currentTimeMillis() - start >= 3000);
            assertEquals(List.of("failed", "failed", "failed", "failed"), answers);
            assertEquals(0, requests.get());
        } finally {
            server.stop(0);
        }
    }

    // JSON, Base64 and preferences
    @Test
    public void jsonBase64AndPrefs() throws Exception {
        JSONObject json = new JSONObject("{\"a\":{\"b\":1},\"c\":[{\"d\":2}],\"e\":\"x\"}");
        Map<String, String> flat = JsonUtils.flatten(json);
        // Nested object keys are joined with no separator, so "a" then "b" becomes "ab".
        assertEquals("1", flat.get("ab"));
        assertEquals("x", flat.get("e"));
        // The array adds one entry to "ab" and "e"; its key is not checked here.
        assertEquals(3, flat.size());
        Map<String, Object> map = JsonUtils.toMap(json);
        assertEquals(1, ((Map<?, ?>) map.get("a")).get("b"));
        assertEquals(2, ((Map<?, ?>) ((List<?>) map.get("c")).get(0)).get("d"));
        assertEquals(List.of(1, "y"), JsonUtils.toList(new JSONArray("[1,\"y\"]")));

        byte[] bytes = {0, -1, 42, 7};
        // Standard padded Base64. The bytes 00 FF 2A become "AP8q", and the lone 07 becomes
        // "Bw==".
        assertEquals("AP8qBw==", Base64Utils.encode(bytes));
        assertArrayEquals(bytes, Base64Utils.decode("AP8qBw=="));

        PrefsStore.init();
        PrefsStore prefs = PrefsStore.getInstance();
        prefs.putInt("n", 3);
        prefs.putLong("t", 9L);
        prefs.putString("s", "v");
        assertEquals(3, prefs.getInt("n"));
        assertEquals(9L, prefs.getLong("t"));
        assertEquals("v", prefs.getString("s"));
        // An int key that was never stored reads back as -1.
        assertEquals(-1, prefs.getInt("missing"));
    }
}
