// Stand-in for the Google Play Billing Library (8.x shapes) in this project's stubs/ (not the real library).
package com.android.billingclient.api;

public final class ProductDetails {

    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
