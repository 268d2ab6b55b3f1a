// Stand-in for the Google Play Billing Library (8.x shapes) in this project's stubs/ (not the real library).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
