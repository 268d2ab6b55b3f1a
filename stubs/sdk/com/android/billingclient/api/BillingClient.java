// Stand-in for the Google Play Billing Library (8.x shapes) in this project's stubs/ (not the real library).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    // Every purchase answers unpaid; only test code (same package, src/test) may switch this on.
    static boolean paid = false;
    static final List<String> acknowledgedTokens = new ArrayList<>();
    static final List<String> consumedTokens = new ArrayList<>();
    private static int orderCount = 0;

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(ok()));
    }

    public void endConnection() {
        main.removeCallbacksAndMessages(null);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            // Every requested id gets details here, whereas Play returns only the products it
            // knows.
            list.add(new ProductDetails(p.productId));
        }
        main.post(() -> listener.onProductDetailsResponse(ok(), new QueryProductDetailsResult(list)));
    }

    /**
     * No purchase screen opens, unlike Play: unless paid is set, each call posts USER_CANCELED
     * with null purchases; otherwise it posts one made-up purchase for all the listed products.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            main.post(() -> purchasesListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase"), null));
            return ok();
        }
        List<String> products = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            products.add(p.productDetails.getProductId());
        }
        Purchase purchase = new Purchase(products, "GPA.0000-" + (++orderCount),
                UUID.randomUUID().toString(), System.currentTimeMillis());
        main.post(() -> purchasesListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase)));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        acknowledgedTokens.add(params.purchaseToken);
        main.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        consumedTokens.add(params.purchaseToken);
        main.post(() -> listener.onConsumeResponse(ok(), params.purchaseToken));
    }

    /**
     * Always answers an empty list, unlike Play, which returns the purchases the user owns.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        main.post(() -> listener.onQueryPurchasesResponse(ok(), new ArrayList<>()));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
