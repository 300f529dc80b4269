// Stand-in for Google Play Billing 8.x (com.android.billingclient.api): a billing service that
// answers unpaid. The connection succeeds; it knows no products and no purchases, and a purchase
// flow ends as cancelled, unless a test's own call has given PlayStore products or a purchase.
// Every answer comes on the main thread, as Play Billing's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final String TAG = "BillingClient";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    /**
     * Set by startConnection but never read: queries and the purchase flow answer even before
     * connecting, unlike Play Billing, which reports SERVICE_DISCONNECTED while not connected.
     */
    private volatile boolean ready;

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(Builder builder) {
        this.listener = builder.listener;
    }

    /**
     * The context is ignored; Play Billing's client uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        main.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                ProductDetails product = PlayStore.product(wanted.productId, wanted.productType);
                if (product != null) {
                    found.add(product);
                }
            }
            Log.i(TAG, "queryProductDetails " + params.productList.size() + " asked, " + found.size() + " known");
            responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
        });
    }

    /** Starts the purchase flow; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        main.post(() -> {
            Purchase purchase = PlayStore.purchaseOf(productId);
            Log.i(TAG, "purchase flow " + productId + (purchase == null ? " cancelled" : " purchased"));
            if (purchase == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "purchase flow cancelled"), null);
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""),
                PlayStore.purchases(params.productType)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        main.post(() -> {
            boolean owned = PlayStore.consume(params.purchaseToken);
            responseListener.onConsumeResponse(owned ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "item not owned"), params.purchaseToken);
        });
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks nothing; Play Billing's build throws when no purchases listener is set or pending
         * purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(this);
        }
    }
}
