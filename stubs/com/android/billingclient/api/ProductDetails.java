// Stand-in for Play Billing's product details (see BillingClient.java and PlayStore.java): one
// product with one offer at one price; a subscription's offer has one pricing phase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final String description;
    private final List<SubscriptionOfferDetails> subscriptionOffers;
    private final List<OneTimePurchaseOfferDetails> oneTimeOffers;

    ProductDetails(String productId, String productType, String title, String description,
                   String formattedPrice, long priceAmountMicros, String currencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        // The offer token is built from the product id here, while Play Billing hands out opaque
        // offer tokens that code must not build or parse.
        String offerToken = "offer-" + productId;
        PricingPhase price = new PricingPhase(formattedPrice, priceAmountMicros, currencyCode);
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        // Every product has exactly one offer in this stub, whereas a Play subscription can have
        // several base plans and offers.
        this.subscriptionOffers = subs ? Collections.singletonList(new SubscriptionOfferDetails(offerToken, price)) : null;
        this.oneTimeOffers = subs ? null : Collections.singletonList(new OneTimePurchaseOfferDetails(offerToken, price));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    /** Null for a subscription. */
    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return oneTimeOffers;
    }

    /**
     * Only the price is kept here; Play Billing's pricing phase also carries billing period,
     * billing cycle count and recurrence mode.
     */
    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase price) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(price));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String offerToken;
        private final PricingPhase price;

        OneTimePurchaseOfferDetails(String offerToken, PricingPhase price) {
            this.offerToken = offerToken;
            this.price = price;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getFormattedPrice() {
            return price.getFormattedPrice();
        }

        public long getPriceAmountMicros() {
            return price.getPriceAmountMicros();
        }

        public String getPriceCurrencyCode() {
            return price.getPriceCurrencyCode();
        }
    }
}
