// The Play store behind the Google Play Billing stand-in (see BillingClient.java). It knows no
// products and no purchases: only a test's own call gives it some. Nothing in the app calls the
// setters.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    /** Owned purchases, each with its product type. */
    private static final Map<Purchase, String> owned = new LinkedHashMap<>();

    private PlayStore() {
    }

    /** For tests: offers one product with one offer (for subs, one pricing phase) at this price. */
    public static synchronized void addProduct(String productId, String productType, String title, String description,
                                               String formattedPrice, long priceAmountMicros, String currencyCode) {
        products.put(productId, new ProductDetails(productId, productType, title, description,
                formattedPrice, priceAmountMicros, currencyCode));
    }

    /** For tests: the user owns this purchase, and a purchase flow for its product ends with it. */
    public static synchronized void addPurchase(String productType, Purchase purchase) {
        owned.put(purchase, productType);
    }

    /** For tests: back to knowing nothing. */
    public static synchronized void clear() {
        products.clear();
        owned.clear();
    }

    static synchronized ProductDetails product(String productId, String productType) {
        ProductDetails product = products.get(productId);
        return product != null && product.getProductType().equals(productType) ? product : null;
    }

    static synchronized Purchase purchaseOf(String productId) {
        for (Purchase purchase : owned.keySet()) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
            if (entry.getValue().equals(productType)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    static synchronized boolean consume(String purchaseToken) {
        return owned.keySet().removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }
}
