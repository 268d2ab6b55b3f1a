// Test-only switch for the billing stand-in in stubs/sdk: purchases succeed when paid; lists acknowledge/consume calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingTestSwitch {

    private BillingTestSwitch() {}

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
        BillingClient.acknowledgedTokens.clear();
        BillingClient.consumedTokens.clear();
    }

    public static List<String> acknowledged() {
        return new ArrayList<>(BillingClient.acknowledgedTokens);
    }

    public static List<String> consumed() {
        return new ArrayList<>(BillingClient.consumedTokens);
    }
}
