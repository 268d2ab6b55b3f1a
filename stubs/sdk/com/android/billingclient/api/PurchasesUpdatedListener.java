// Stand-in for the Google Play Billing Library (8.x shapes) in this project's stubs/ (not the real library).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
