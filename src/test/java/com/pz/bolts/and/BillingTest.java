/*
 * Checks the Play billing calls the script makes through AppActivity against PlayStore, whose
 * products and purchases each test sets up. Every answer comes as a jsbridge_googleplayback script
 * holding a quoted JSON object, and call pairs each request with the next unread answer. @Before
 * clears logs, Adjust events, the store and the billing manager, then starts the activity and
 * sends runClientReadyback so answers reach the script.
 */
package com.pz.bolts.and;

import static org.junit.Assert.assertEquals;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.pz.bolts.and.bridge.GooglePlayBillingMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String CALLBACK = "jsbridge_googleplayback(";
    /**
     * The second product names its type subs; the first gives none.
     */
    private static final String PRODUCTS = "{\"products\":[{\"productId\":\"coin_160\"},{\"productId\":\"vip\",\"productType\":\"subs\"}]}";
    /**
     * How many googleplayback answers call has already handed out; each test gets a new instance,
     * so it starts at zero.
     */
    private int answered;

    @Before
    public void start() throws Exception {
        ShadowLog.clear();
        Adjust.trackedEvents.clear();
        PlayStore.clear();
        // A fresh app: the billing manager is process-wide, so the one an earlier test used is dropped.
        Field instance = GooglePlayBillingMgr.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.buildActivity(AppActivity.class).setup();
        Scripts.settle(50);
        Scripts.call("runClientReadyback", "0");
    }

    /** Calls the script's method and answers the next jsbridge_googleplayback payload. */
    private JSONObject call(String method, String argument) throws Exception {
        Scripts.call(method, argument);
        // Waits up to ten seconds, settling 10 ms between looks, then fails the test.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            List<String> scripts = Scripts.evaluated().stream().filter(s -> s.startsWith(CALLBACK)).toList();
            // More answers than handed out means a new one arrived; answers are taken in the order
            // they were evaluated.
            if (scripts.size() > answered) {
                String script = scripts.get(answered++);
                // Drops the prefix and the closing parenthesis, leaving a single-quoted string;
                // nextValue unquotes it, and the text is then parsed as the object.
                String quoted = script.substring(CALLBACK.length(), script.length() - 1);
                return new JSONObject((String) new JSONTokener(quoted).nextValue());
            }
            Scripts.settle(10);
        }
        throw new AssertionError("no answer to " + method);
    }

    /**
     * Builds a Purchase with purchaseState 0 for the given order, product and token, with a fixed
     * package, time and signature.
     */
    private static Purchase purchase(String orderId, String productId, String token) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.pz.bolts.and\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "sig");
    }

    @Test
    public void initAnswersErrorsThenTheStoreProducts() throws Exception {
        JSONObject noValid = call("initGooglePlay", "{\"products\":[\"coin_160\",\"vip\"]}");
        // With no products in the store, a list of plain names answers code -4 on action init; the
        // truncated JSON below answers -6.
        assertEquals(-4, noValid.getInt("code"));
        assertEquals("init", noValid.getString("action"));
        assertEquals(-6, call("initGooglePlay", "{\"products\":[").getInt("code"));

        PlayStore.addProduct("coin_160", ProductType.INAPP, "160 coins", "a bag", "$0.99", 990_000, "USD");
        PlayStore.addProduct("vip", ProductType.SUBS, "VIP", "monthly", "€4.99", 4_990_000, "EUR");
        JSONObject init = call("initGooglePlay", PRODUCTS);
        assertEquals("success", init.getString("state"));
        // Products come back in the order requested, with the store's fields copied over.
        JSONArray products = init.getJSONArray("products");
        assertEquals(2, products.length());
        assertEquals("160 coins", products.getJSONObject(0).getString("title"));
        assertEquals("$0.99", products.getJSONObject(0).getString("price"));
        assertEquals("EUR", products.getJSONObject(1).getString("priceCurrencyCode"));
        // Amounts are in micros: 4_990_000 is 4.99.
        assertEquals(4_990_000, products.getJSONObject(1).getLong("priceAmountMicros"));
    }

    @Test
    public void purchaseIsCancelledUnlessTheStoreHasOneThenReportedToAdjustOnce() throws Exception {
        PlayStore.addProduct("coin_160", ProductType.INAPP, "160 coins", "a bag", "$0.99", 990_000, "USD");
        call("initGooglePlay", PRODUCTS);
        // With no purchase in the store, paying answers cancel.
        assertEquals("cancel", call("payGooglePlay", "{\"productId\":\"coin_160\"}").getString("state"));

        PlayStore.addPurchase(ProductType.INAPP, purchase("GPA.1", "coin_160", "tok-1"));
        for (int i = 0; i < 2; i++) {
            JSONObject paid = call("payGooglePlay", "{\"productId\":\"coin_160\"}");
            assertEquals("success", paid.getString("state"));
            assertEquals("GPA.1", paid.getString("orderId"));
            assertEquals("tok-1", paid.getString("purchaseToken"));
        }
        // Two payments answer the same order, but Adjust tracks only one event for it; its revenue
        // 0.99 is the product's 990_000 micros divided by a million.
        assertEquals(1, Adjust.trackedEvents.size());
        AdjustEvent event = Adjust.trackedEvents.get(0);
        assertEquals(0.99, event.revenue, 1e-9);
        assertEquals("GPA.1", event.orderId);
        assertEquals("coin_160", event.productId);
    }

    @Test
    public void restoreListsInappThenSubsAndFinishConsumes() throws Exception {
        PlayStore.addPurchase(ProductType.SUBS, purchase("GPA.2", "vip", "tok-2"));
        PlayStore.addPurchase(ProductType.INAPP, purchase("GPA.1", "coin_160", "tok-1"));
        JSONArray owned = call("queryGooglePlayPurchases", null).getJSONArray("purchases");
        assertEquals(2, owned.length());
        // In-app purchases are listed first, then subscriptions, though the subscription was added
        // to the store first.
        assertEquals("GPA.1", owned.getJSONObject(0).getString("orderId"));
        assertEquals("GPA.2", owned.getJSONObject(1).getString("orderId"));

        // Sent with Scripts.call rather than call, so no answer is counted and the next call takes
        // the query's answer.
        Scripts.call("finishGooglePlayPurchase", "{\"productId\":\"coin_160\",\"purchaseToken\":\"tok-1\"}");
        owned = call("queryGooglePlayPurchases", null).getJSONArray("purchases");
        // Finishing consumed the in-app purchase tok-1, leaving only the subscription.
        assertEquals(1, owned.length());
        assertEquals("tok-2", owned.getJSONObject(0).getString("purchaseToken"));
    }
}
