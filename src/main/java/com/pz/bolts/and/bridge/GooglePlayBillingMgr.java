/*
 * Connects Google Play Billing to the Cocos JS layer. Cocos calls the public entry points with
 * JSON strings. Each entry point goes through runWhenReady, which builds the BillingClient on
 * first use and connects it before running the task. Every outcome is turned into JSON and sent to
 * Cocos by callback as a call to jsbridge_googleplayback. Init caches product details in
 * productDetailsMap, and both launching a purchase and reading revenue look products up there, so
 * a successful init has to come before payGooglePlay. Purchase results arrive later in
 * onPurchasesUpdated, and each purchased item is reported to Adjust at most once per stored key
 * before Cocos receives the success result.
 */
package com.pz.bolts.and.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pz.bolts.and.AppActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.jsbridge.CocosBridge;

import app.belreno.AppLogger;

/**
 * @Desc Google Play 内购桥接管理器。
 * 处理商品查询、拉起支付、查询历史订单、完成订单，并通过 jsbridge_googleplayback 回调结果。
 */
public class GooglePlayBillingMgr implements PurchasesUpdatedListener {
    /**
     * Name of the JS function that callback wraps around every JSON result string.
     */
    private static final String CALLBACK_NAME = "jsbridge_googleplayback";
    /**
     * Created on the first getInstance call and reused for every call after that.
     */
    private static GooglePlayBillingMgr mInstance;

    /**
     * getAdjustRevenueToken returns this token for every product id it lists, and
     * reportAdjustRevenue builds the AdjustEvent with it.
     */
    private static final String ADJUST_IAP_EVENT_TOKEN = "YOUR_ADJUST_EVENT_TOKEN";
    /**
     * Name of the SharedPreferences file where each reported key is stored as true, so the Adjust
     * de-duplication lasts across app restarts.
     */
    private static final String ADJUST_IAP_PREFS = "adjust_iap_report_cache";
    /**
     * Set only by ensureBillingClient, and only while AppActivity.f is non-null. While it stays
     * null, runWhenReady reports code -1 under the caller's action.
     */
    private BillingClient billingClient;
    /**
     * Set true only when a product query that is still current returns OK. callbackInitError sets
     * it back to false.
     */
    private boolean initSuccess = false;
    // 每次 init 请求递增版本号，过期请求的结果和错误会被忽略。
    private int initRequestVersion = 0;
    // Cocos 侧即使误报重复初始化，Java 侧也直接返回上一把成功结果，避免重复连接/查询。
    private JSONObject lastInitSuccessResult = null;

    /**
     * Maps productId to the details from the latest current init response that returned OK.
     * launchBillingFlow and getPurchaseRevenue can only use products found here.
     */
    private final HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Maps productId to the productType taken from the init JSON. toPurchaseJson reads it to tag
     * purchases and falls back to inapp for ids it does not hold.
     */
    private final HashMap<String, String> productTypeMap = new HashMap<>();

    public static GooglePlayBillingMgr getInstance() {
        if (mInstance == null) {
            mInstance = new GooglePlayBillingMgr();
        }
        return mInstance;
    }

    /**
     * 初始化 Play 桥接。传入商品列表后，会查询商品详情并把真实价格回传给 Cocos。
     * productType 支持 inapp / subs，从 Cocos IAP JSON 中的 productType 字段透传。
     */
    public void initGooglePlay(final String json) {
        // When a cached success exists, Cocos gets a copy of that payload and no connection or
        // query is made, even if this call's product list differs from the one cached. Sending a
        // copy leaves the cached object unchanged.
        if (initSuccess && lastInitSuccessResult != null) {
            callback(cloneJson(lastInitSuccessResult));
            return;
        }
        // The version is taken before connecting. A later init call raises initRequestVersion and
        // makes this request outdated. Example: calls 1 and 2 are both in flight and the counter
        // is 2, so the response to call 1 is only logged and nothing is sent to Cocos.
        final int requestVersion = ++initRequestVersion;
        runWhenReady("init", new Runnable() {
            @Override
            public void run() {
                queryProductDetails(json, requestVersion);
            }
        });
    }

    /**
     * 拉起 Google Play 支付。
     * Cocos 侧传入：productId，可选传 obfuscatedAccountId / obfuscatedProfileId。
     */
    public void payGooglePlay(final String json) {
        // If init has not filled productDetailsMap with this product, launchBillingFlow answers
        // with -8. A successful launch sends nothing here; the result arrives in
        // onPurchasesUpdated.
        runWhenReady("purchase", new Runnable() {
            @Override
            public void run() {
                launchBillingFlow(json);
            }
        });
    }

    /**
     * 查询当前设备已拥有的订单（先 inapp 再 subs）。
     */
    public void queryGooglePlayPurchases() {
        runWhenReady("queryPurchases", new Runnable() {
            @Override
            public void run() {
                // One list is shared by both async queries. The INAPP query runs with
                // queryNextType true, its listener starts the SUBS query with false, and only that
                // second query sends the combined result.
                ArrayList<Purchase> purchases = new ArrayList<>();
                queryPurchasesByType(BillingClient.ProductType.INAPP, purchases, true);
            }
        });
    }

    /**
     * 完成订单，统一通过 consume 处理。
     * Cocos 侧需要传入：productId / purchaseToken。
     */
    public void finishGooglePlayPurchase(final String json) {
        // Consuming sends no callback to Cocos; its result is only logged.
        runWhenReady("finishPurchase", new Runnable() {
            @Override
            public void run() {
                consumeGooglePlayPurchase(json);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The BillingClient was built with this object as its listener, so every flow started by
        // launchBillingFlow reports back here.
        int responseCode = billingResult.getResponseCode();
        // Each purchase in the list is handled on its own, so one update can produce several
        // callbacks to Cocos.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel is sent as state "cancel" with success false and no code field.
            callbackState("purchase", false, "cancel", billingResult.getDebugMessage(), null);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When the item is already owned, Cocos receives a queryPurchases result listing the
            // owned purchases instead of a purchase error.
            queryGooglePlayPurchases();
        } else {
            // Any other case goes to callbackError with the Play response code, including OK with
            // a null or empty list.
            callbackError("purchase", responseCode, billingResult.getDebugMessage());
        }
    }

    private void ensureBillingClient() {
        // The client is built only once. Pending purchases are enabled for one-time products, so
        // PENDING states reach handlePurchase, and automatic service reconnection is turned on.
        if (billingClient == null && AppActivity.f != null) {
            billingClient = BillingClient.newBuilder(AppActivity.f)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                            .enableOneTimeProducts()
                            .build())
                    .enableAutoServiceReconnection()
                    .setListener(this)
                    .build();
        }
    }

    /**
     * Every public entry point passes through here. Errors carry the caller's action name so Cocos
     * can match them: -1 when no client exists, the Play code when setup fails, and -2 on
     * disconnect.
     */
    private void runWhenReady(final String action, final Runnable task) {
        ensureBillingClient();
        if (billingClient == null) {
            callbackError(action, -1, "billingClient init fail");
            return;
        }
        // When the client is already connected, the task runs at once on the calling thread.
        if (billingClient.isReady()) {
            task.run();
            return;
        }

        // Otherwise the task runs in onBillingSetupFinished, and only on OK. Init errors raised
        // here go straight to callbackError, so initSuccess and the cached result are left
        // unchanged and no version check is applied.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    task.run();
                } else {
                    callbackError(action, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                callbackError(action, -2, "billing service disconnected");
            }
        });
    }

    /**
     * Expects JSON of the form {"products":[{"productId":...,"productType":...}]}. Error codes are
     * -3 for a missing or empty array, -4 when no entry is usable, -6 for unparsable JSON, -5 when
     * the result cannot be built, and the Play code when the query fails.
     */
    private void queryProductDetails(String json, final int requestVersion) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray products = jsonObject.optJSONArray("products");
            if (products == null || products.length() <= 0) {
                callbackInitError(requestVersion, -3, "products empty");
                return;
            }

            // Cocos 侧只需要在 JSON 的每个商品里传 productType，这里转换成查询参数保存。
            productTypeMap.clear();
            // The type map is cleared before parsing, so a query that later fails or becomes
            // outdated still replaces the types that toPurchaseJson reads.
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (int i = 0; i < products.length(); ++i) {
                JSONObject productJson = products.optJSONObject(i);
                // Entries that are not objects, or that have an empty productId, are skipped
                // without an error. Example: [{"productId":"coin_160"}, 5, {"productType":"subs"}]
                // yields one product, coin_160, as inapp.
                if (productJson == null) {
                    continue;
                }
                String productId = productJson.optString("productId");
                // A missing productType key falls back to inapp.
                String productType = productJson.optString("productType", BillingClient.ProductType.INAPP);
                if (TextUtils.isEmpty(productId)) {
                    continue;
                }
                // A repeated productId overwrites its type in the map but is added to the query
                // list again.
                productTypeMap.put(productId, productType);
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build());
            }
            if (productList.isEmpty()) {
                callbackInitError(requestVersion, -4, "valid products empty");
                return;
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    // The version check runs before any state is touched, so an outdated response
                    // cannot overwrite productDetailsMap or the cached result.
                    if (requestVersion != initRequestVersion) {
                        AppLogger.d("ignore stale init result:" + requestVersion);
                        return;
                    }
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        callbackInitError(requestVersion, billingResult.getResponseCode(), billingResult.getDebugMessage());
                        return;
                    }

                    // The map is cleared only on a current OK response. After a failed query the
                    // previous details stay in place and purchases can still be launched with
                    // them.
                    productDetailsMap.clear();
                    JSONArray productArray = new JSONArray();
                    // Products that Play does not return are simply missing from the array. Init
                    // still reports success, even when the array is empty.
                    List<ProductDetails> details = queryProductDetailsResult == null ? null : queryProductDetailsResult.getProductDetailsList();
                    if (details != null) {
                        for (ProductDetails productDetails : details) {
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                            productArray.put(toProductJson(productDetails));
                        }
                    }

                    JSONObject result = new JSONObject();
                    try {
                        result.put("action", "init");
                        result.put("success", true);
                        result.put("state", "success");
                        result.put("products", productArray);
                        initSuccess = true;
                        // The cache holds a copy made by converting to a string and parsing it
                        // back, so later changes to result do not reach it.
                        lastInitSuccessResult = new JSONObject(result.toString());
                        callback(result);
                    } catch (JSONException e) {
                        // -5 goes through callbackInitError, which also clears the initSuccess
                        // that was set just above.
                        callbackInitError(requestVersion, -5, e.getMessage());
                    }
                }
            });

        } catch (JSONException e) {
            callbackInitError(requestVersion, -6, e.getMessage());
        }
    }

    /**
     * Errors from outdated requests are dropped. A current error clears the cached success, so the
     * next init call queries Play again.
     */
    private void callbackInitError(int requestVersion, int code, String message) {
        if (requestVersion != initRequestVersion) {
            AppLogger.d("ignore stale init error:" + requestVersion);
            return;
        }
        initSuccess = false;
        lastInitSuccessResult = null;
        callbackError("init", code, message);
    }

    /**
     * Reads productId and the optional account and profile ids. Error codes are -7 for an empty
     * id, -8 for a product that init did not load, -9 when AppActivity.f is null, -10 for
     * unparsable JSON, and the Play code when the launch is rejected.
     */
    private void launchBillingFlow(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String productId = jsonObject.optString("productId");
            String obfuscatedAccountId = jsonObject.optString("obfuscatedAccountId");
            String obfuscatedProfileId = jsonObject.optString("obfuscatedProfileId");
            if (TextUtils.isEmpty(productId)) {
                callbackError("purchase", -7, "productId empty");
                return;
            }

            ProductDetails productDetails = productDetailsMap.get(productId);
            if (productDetails == null) {
                callbackError("purchase", -8, "product not init:" + productId);
                return;
            }
            if (AppActivity.f == null) {
                callbackError("purchase", -9, "activity null");
                return;
            }

            // 订阅必须传 offerToken；普通消耗/非消耗商品没有 subscription offer 时为空即可。
            String offerToken = getOfferToken(productDetails);
            BillingFlowParams.ProductDetailsParams.Builder productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);
            // The offer token is set only when getOfferToken found one.
            if (!TextUtils.isEmpty(offerToken)) {
                productParams.setOfferToken(offerToken);
            }

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(productParams.build());
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList);
            // optString returns an empty string for a missing key, so each optional id is set only
            // when Cocos sent a non-empty value.
            if (!TextUtils.isEmpty(obfuscatedAccountId)) {
                builder.setObfuscatedAccountId(obfuscatedAccountId);
            }
            if (!TextUtils.isEmpty(obfuscatedProfileId)) {
                builder.setObfuscatedProfileId(obfuscatedProfileId);
            }

            // The launch result is returned at once. An OK result sends nothing to Cocos here; the
            // purchase outcome comes through onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(AppActivity.f, builder.build());
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callbackError("purchase", billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        } catch (JSONException e) {
            callbackError("purchase", -10, e.getMessage());
        }
    }

    /**
     * Runs one query for one product type and adds its results to purchases. With queryNextType
     * true, it chains a SUBS query instead of reporting.
     */
    private void queryPurchasesByType(final String productType, final ArrayList<Purchase> purchases, final boolean queryNextType) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A failure at either stage sends a single error and no partial list. Example:
                // INAPP returns two purchases and SUBS fails, so Cocos gets only the SUBS error.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callbackError("queryPurchases", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    return;
                }
                if (list != null) {
                    purchases.addAll(list);
                }
                if (queryNextType) {
                    queryPurchasesByType(BillingClient.ProductType.SUBS, purchases, false);
                    return;
                }

                // Each collected purchase is turned into JSON by toPurchaseJson, INAPP entries
                // first and then SUBS.
                JSONArray purchaseArray = new JSONArray();
                for (Purchase purchase : purchases) {
                    purchaseArray.put(toPurchaseJson(purchase));
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("action", "queryPurchases");
                    result.put("success", true);
                    result.put("state", "success");
                    result.put("purchases", purchaseArray);
                    callback(result);
                } catch (JSONException e) {
                    callbackError("queryPurchases", -12, e.getMessage());
                }
            }
        });
    }

    /**
     * A null purchase sends -11. PENDING sends state "pending" with success false and the purchase
     * data. PURCHASED reports to Adjust and then sends success. Any other state is sent as
     * "unknown".
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase == null) {
            callbackError("purchase", -11, "purchase null");
            return;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            callbackState("purchase", false, "pending", "purchase pending", purchase);
            return;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // 先上报 Adjust 再回调 Cocos；上报按 orderId/token 在本地去重，避免补单和正常回调重复计入。
            reportAdjustRevenue(purchase);
            callbackPurchaseSuccess(purchase);
        } else {
            callbackState("purchase", false, "unknown", "purchase state invalid", purchase);
        }
    }

    /**
     * 这里只处理 Android 侧 IAP 的 Adjust revenue 事件上报。
     */
    private void reportAdjustRevenue(Purchase purchase) {
        if (purchase == null || AppActivity.f == null) {
            return;
        }
        String productId = getPurchaseProductId(purchase);
        if (TextUtils.isEmpty(productId)) {
            AppLogger.d("skip adjust revenue, productId empty");
            return;
        }
        String eventToken = getAdjustRevenueToken(productId);
        if (TextUtils.isEmpty(eventToken)) {
            AppLogger.d("skip adjust revenue, token empty, productId=" + productId);
            return;
        }
        String reportKey = getAdjustRevenueReportKey(purchase, productId);
        if (hasReportedAdjustRevenue(reportKey)) {
            AppLogger.d("skip adjust revenue, already reported:" + reportKey);
            return;
        }
        // Revenue comes from the cached product details. Before init, or for a product init did
        // not load, the value is 0 and the report is skipped. The key stays unmarked, so a later
        // purchase callback can still report it.
        double revenue = getPurchaseRevenue(productId);
        if (revenue <= 0) {
            AppLogger.d("skip adjust revenue, invalid revenue, productId=" + productId);
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        // The amount is tagged with the fixed currency code USD; the product's priceCurrencyCode
        // is not read here.
        adjustEvent.setRevenue(revenue, "USD");
        adjustEvent.setProductId(productId);
        adjustEvent.setPurchaseToken(purchase.getPurchaseToken());
        if (!TextUtils.isEmpty(purchase.getOrderId())) {
            adjustEvent.setOrderId(purchase.getOrderId());
        }
        Adjust.trackEvent(adjustEvent);
        // Marking happens only after a successful trackEvent call, so every earlier return leaves
        // the key free for a later attempt.
        markAdjustRevenueReported(reportKey);
        AppLogger.d("adjust revenue reported, productId=" + productId + ", revenue=" + revenue);
    }

    /**
     * Only the first product id is used, so a purchase with several products is reported under its
     * first one.
     */
    private String getPurchaseProductId(Purchase purchase) {
        if (purchase != null && purchase.getProducts() != null && !purchase.getProducts().isEmpty()) {
            return purchase.getProducts().get(0);
        }
        return "";
    }

    /**
     * 列表内的内购商品都使用同一个 IAP token 上报 revenue，其余商品不上报。
     */
    private String getAdjustRevenueToken(String productId) {
        // Only the ids listed here return the token. Any other id gets an empty string, and its
        // revenue is not reported.
        if (TextUtils.isEmpty(productId)) {
            return "";
        }
        switch (productId) {
            case "starter_bundle":
            case "coin_10000":
            case "coin_1325":
            case "coin_3050":
            case "coin_5100":
            case "coin_160":
            case "coin_675":
            case "tool_pack_1":
            case "tool_pack_2":
            case "tool_pack_3":
            case "tool_pack_4":
            case "tool_pack_5":
            case "remove_ads":
                return ADJUST_IAP_EVENT_TOKEN;
            default:
                return "";
        }
    }

    /**
     * 真实 revenue 只从当前 init 查询到的 Google Play ProductDetails 读取，不能读取 Cocos 传入的 price。
     */
    private double getPurchaseRevenue(String productId) {
        // Converts micros to units: 1990000 micros gives 1.99. Subscriptions use the first phase
        // of the first offer, inapp uses the first one-time offer, and any other type or missing
        // data gives 0.
        ProductDetails productDetails = productDetailsMap.get(productId);
        if (productDetails == null) {
            return 0;
        }
        long priceAmountMicros = 0;
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())
                && productDetails.getSubscriptionOfferDetails() != null
                && !productDetails.getSubscriptionOfferDetails().isEmpty()
                && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases() != null
                && productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList() != null
                && !productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
            priceAmountMicros = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
        } else if (BillingClient.ProductType.INAPP.equals(productDetails.getProductType())
                && productDetails.getOneTimePurchaseOfferDetailsList() != null
                && !productDetails.getOneTimePurchaseOfferDetailsList().isEmpty()) {
            priceAmountMicros = productDetails.getOneTimePurchaseOfferDetailsList().get(0).getPriceAmountMicros();
        }
        return priceAmountMicros / 1000000d;
    }

    /**
     * A missing AppActivity.f or an empty key counts as not reported.
     */
    private boolean hasReportedAdjustRevenue(String reportKey) {
        if (TextUtils.isEmpty(reportKey) || AppActivity.f == null) {
            return false;
        }
        return AppActivity.f.getSharedPreferences(ADJUST_IAP_PREFS, Context.MODE_PRIVATE).getBoolean(reportKey, false);
    }

    /**
     * apply writes asynchronously, so the flag is in memory at once and reaches disk later.
     */
    private void markAdjustRevenueReported(String reportKey) {
        if (TextUtils.isEmpty(reportKey) || AppActivity.f == null) {
            return;
        }
        AppActivity.f.getSharedPreferences(ADJUST_IAP_PREFS, Context.MODE_PRIVATE).edit().putBoolean(reportKey, true).apply();
    }

    /**
     * The key prefers orderId, then purchaseToken, then productId. Example: an empty orderId with
     * a token present gives the token. The productId fallback allows only one report per product
     * for such purchases.
     */
    private String getAdjustRevenueReportKey(Purchase purchase, String productId) {
        if (purchase == null) {
            return productId;
        }
        if (!TextUtils.isEmpty(purchase.getOrderId())) {
            return purchase.getOrderId();
        }
        if (!TextUtils.isEmpty(purchase.getPurchaseToken())) {
            return purchase.getPurchaseToken();
        }
        return productId;
    }

    /**
     * An empty purchaseToken is only logged. The consume result is only logged as well, so Cocos
     * is not told whether consuming succeeded.
     */
    private void consumeGooglePlayPurchase(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            final String productId = jsonObject.optString("productId");
            final String purchaseToken = jsonObject.optString("purchaseToken");
            if (TextUtils.isEmpty(purchaseToken)) {
                AppLogger.d("skip consume purchase, purchaseToken empty, productId=" + productId);
                return;
            }
            // 所有商品统一按消耗型处理，使用 consumeAsync。
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    AppLogger.d("consume purchase result, productId=" + productId + ", purchaseToken=" + purchaseToken + ", outToken=" + outToken + ", code=" + billingResult.getResponseCode() + ", message=" + billingResult.getDebugMessage());
                }
            });
        } catch (JSONException e) {
            AppLogger.e("consumeGooglePlayPurchase JSONException:" + e.getMessage());
        }
    }

    /**
     * Returns the token of the first subscription offer, or of the first one-time offer for inapp,
     * and an empty string otherwise.
     */
    private String getOfferToken(ProductDetails productDetails) {
        if (productDetails == null) {
            return "";
        }
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())
                && productDetails.getSubscriptionOfferDetails() != null
                && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
            return productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        }
        if (BillingClient.ProductType.INAPP.equals(productDetails.getProductType())
                && productDetails.getOneTimePurchaseOfferDetailsList() != null
                && !productDetails.getOneTimePurchaseOfferDetailsList().isEmpty()) {
            return productDetails.getOneTimePurchaseOfferDetailsList().get(0).getOfferToken();
        }
        return "";
    }

    /**
     * Price and offer fields are added only when the matching offer data exists. A JSON error is
     * logged, and the partly filled object is still returned.
     */
    private JSONObject toProductJson(ProductDetails productDetails) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productDetails.getProductId());
            json.put("productType", productDetails.getProductType());
            json.put("title", productDetails.getTitle());
            json.put("description", productDetails.getDescription());

            if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())
                    && productDetails.getSubscriptionOfferDetails() != null
                    && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                ProductDetails.SubscriptionOfferDetails offer = productDetails.getSubscriptionOfferDetails().get(0);
                if (offer.getPricingPhases() != null
                        && offer.getPricingPhases().getPricingPhaseList() != null
                        && !offer.getPricingPhases().getPricingPhaseList().isEmpty()) {
                    ProductDetails.PricingPhase pricingPhase = offer.getPricingPhases().getPricingPhaseList().get(0);
                    json.put("price", pricingPhase.getFormattedPrice());
                    json.put("priceAmountMicros", pricingPhase.getPriceAmountMicros());
                    json.put("priceCurrencyCode", pricingPhase.getPriceCurrencyCode());
                }
                json.put("offerToken", offer.getOfferToken());
            } else if (BillingClient.ProductType.INAPP.equals(productDetails.getProductType())
                    && productDetails.getOneTimePurchaseOfferDetailsList() != null
                    && !productDetails.getOneTimePurchaseOfferDetailsList().isEmpty()) {
                ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetailsList().get(0);
                json.put("price", offer.getFormattedPrice());
                json.put("priceAmountMicros", offer.getPriceAmountMicros());
                json.put("priceCurrencyCode", offer.getPriceCurrencyCode());
                json.put("offerToken", offer.getOfferToken());
            }
        } catch (JSONException e) {
            AppLogger.e("toProductJson JSONException:" + e.getMessage());
        }
        return json;
    }

    /**
     * The first product id also fills the top-level productId and productType fields, with the
     * type taken from productTypeMap or inapp. Errors are logged and the partial object is
     * returned.
     */
    private JSONObject toPurchaseJson(Purchase purchase) {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", purchase.getOrderId());
            json.put("packageName", purchase.getPackageName());
            json.put("purchaseToken", purchase.getPurchaseToken());
            json.put("acknowledged", purchase.isAcknowledged());
            json.put("purchaseTime", purchase.getPurchaseTime());
            json.put("purchaseState", purchase.getPurchaseState());
            json.put("signature", purchase.getSignature());
            json.put("originalJson", purchase.getOriginalJson());

            JSONArray products = new JSONArray();
            if (purchase.getProducts() != null) {
                for (int i = 0; i < purchase.getProducts().size(); ++i) {
                    String productId = purchase.getProducts().get(i);
                    products.put(productId);
                    if (i == 0) {
                        json.put("productId", productId);
                        json.put("productType", productTypeMap.containsKey(productId)
                                ? productTypeMap.get(productId)
                                : BillingClient.ProductType.INAPP);
                    }
                }
            }
            json.put("products", products);
        } catch (JSONException e) {
            AppLogger.e("toPurchaseJson JSONException:" + e.getMessage());
        }
        return json;
    }

    /**
     * The JSON string is quoted so the JS call gets one string literal. Example: {"a":1} becomes
     * jsbridge_googleplayback("{\"a\":1}"). A null result sends "{}".
     */
    private void callback(JSONObject result) {
        String jsonString = result == null ? "{}" : result.toString();
        String data = CALLBACK_NAME + "(" + JSONObject.quote(jsonString) + ")";
        AppLogger.d("google play callback --> " + data);
        CocosBridge.getInstance().invoke(data);
    }

    /**
     * Copies by converting to a string and parsing it back. A null target or a parse failure gives
     * an empty object.
     */
    private JSONObject cloneJson(JSONObject target) {
        if (target == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(target.toString());
        } catch (JSONException e) {
            AppLogger.e("cloneJson JSONException:" + e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * The purchase fields sit at the top level next to action, success and state, unlike
     * callbackState, which nests them under "purchase".
     */
    private void callbackPurchaseSuccess(Purchase purchase) {
        try {
            JSONObject result = toPurchaseJson(purchase);
            result.put("action", "purchase");
            result.put("success", true);
            result.put("state", "success");
            // Google Play 返回的是购买凭证，发放奖励前建议用服务端再校验一次。
            result.put("needServerVerify", true);
            callback(result);
        } catch (JSONException e) {
            callbackError("purchase", -13, e.getMessage());
        }
    }

    /**
     * A null message is sent as an empty string. The purchase is included only when one is given.
     */
    private void callbackState(String action, boolean success, String state, String message, Purchase purchase) {
        JSONObject result = new JSONObject();
        try {
            result.put("action", action);
            result.put("success", success);
            result.put("state", state);
            result.put("message", message == null ? "" : message);
            if (purchase != null) {
                result.put("purchase", toPurchaseJson(purchase));
            }
            callback(result);
        } catch (JSONException e) {
            AppLogger.e("callbackState JSONException:" + e.getMessage());
        }
    }

    /**
     * Negative codes are set by this class; any other code is the Play response code passed
     * through unchanged.
     */
    private void callbackError(String action, int code, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("action", action);
            result.put("success", false);
            result.put("state", "error");
            result.put("code", code);
            result.put("message", message == null ? "" : message);
            callback(result);
        } catch (JSONException e) {
            AppLogger.e("callbackError JSONException:" + e.getMessage());
        }
    }
}
