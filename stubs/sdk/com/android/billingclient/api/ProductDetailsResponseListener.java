// Stand-in for the Google Play Billing Library (8.x shapes) in this project's stubs/ (not the real library).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
