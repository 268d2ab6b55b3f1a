// Stand-in for the Google Play Billing Library (8.x shapes) in this project's stubs/ (not the real library).
package com.android.billingclient.api;

import java.util.Locale;

public final class ProductDetails {

    private final String productId;
    private final String title;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId) {
        this.productId = productId;
        this.title = productId.substring(productId.lastIndexOf('.') + 1);
        String digits = productId.replaceAll("\\D", "");
        int n = digits.isEmpty() ? 1 : Integer.parseInt(digits.substring(Math.max(0, digits.length() - 3)));
        this.offer = new OneTimePurchaseOfferDetails(String.format(Locale.US, "US$%.2f", n * 0.99));
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {

        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
