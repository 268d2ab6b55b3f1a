/*
 * Wraps the Play Billing client for four one-time in-app products. start() connects, loads their
 * details into productMap, re-delivers purchased but unacknowledged purchases, then signals
 * onBillingReady. launchPurchase opens the purchase sheet for a loaded product. Results arrive in
 * onPurchasesUpdated, and each completed purchase goes through handlePurchase to the
 * PurchaseListener with its product id, order id, token and time. Receiving a purchase does not
 * finish it; that is a separate call to acknowledgeAndConsume or consumePurchase with the token.
 * start must run before any other call, because every method uses billingClient and only start
 * creates it.
 */
package com.dalneLio.dating.core.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointsBillingManager implements PurchasesUpdatedListener {

    public static final String ITEM_SKU_1 = "dating.dalnelio.com.iap1";
    public static final String ITEM_SKU_2 = "dating.dalnelio.com.iap2";
    public static final String ITEM_SKU_3 = "dating.dalnelio.com.iap3";
    public static final String ITEM_SKU_4 = "dating.dalnelio.com.iap4";
    private static final String TAG = "PointsBilling";
    private final Activity activity;
    private final PurchaseListener listener;
    /**
     * Product details keyed by product id and filled asynchronously by queryProducts. An id stays
     * absent until that query succeeds, and launchPurchase refuses any id not present here.
     */
    private final Map<String, ProductDetails> productMap = new HashMap<>();
    /**
     * The four SKU ids in order; queryProducts requests exactly these as in-app products.
     */
    private final List<String> productIds = new ArrayList<>();
    private BillingClient billingClient;
    public PointsBillingManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        productIds.add(ITEM_SKU_1);
        productIds.add(ITEM_SKU_2);
        productIds.add(ITEM_SKU_3);
        productIds.add(ITEM_SKU_4);
    }

    // ===================== START =====================
    public void start() {

        // Registering this object as listener routes every purchase result to onPurchasesUpdated.
        // Pending one-time purchases are allowed, and the client reconnects by itself after a
        // drop, which is why the disconnect callback only logs.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On a failed setup nothing is queried and onBillingReady is not called, so the
                // listener hears nothing.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing Ready");
                    queryProducts();
                    queryUnfinishedPurchases();
                    // Both queries are asynchronous, so onBillingReady can fire before productMap
                    // is filled. A purchase launched in that window fails as not loaded.
                    if (listener != null) listener.onBillingReady();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing disconnected");
            }
        });
    }

    // ===================== QUERY PRODUCTS =====================
    private void queryProducts() {

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (String id : productIds) {
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
            );
        }

        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        billingClient.queryProductDetailsAsync(
                params,
                (result, data) -> {

                    // On failure productMap keeps whatever it already held, which may be nothing.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;

                    for (ProductDetails pd : data.getProductDetailsList()) {
                        // put replaces by id, so a repeated query refreshes entries instead of
                        // adding duplicates.
                        productMap.put(pd.getProductId(), pd);
                    }

                    Log.d(TAG, "Products loaded: " + productMap.size());
                }
        );
    }

    // ===================== PURCHASE =====================
    public void launchPurchase(String productId) {

        ProductDetails productDetails = productMap.get(productId);

        // Covers both unknown ids and products whose details have not arrived yet. In either case
        // the listener receives a failure message and no flow is launched.
        if (productDetails == null) {
            if (listener != null) listener.onPurchaseFailed("لم يتم تحميل المنتج");
            return;
        }

        BillingFlowParams.ProductDetailsParams productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();

        BillingFlowParams flowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(List.of(productParams))
                        .build();

        // The launch result is not read here; the outcome of the flow comes back through
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, flowParams);
    }

    // ===================== CALLBACK =====================
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        Log.d("BILLING", "Purchase callback fired");
        // An OK code with a null list still takes the failure branch. Every non-OK code, user
        // cancellation included, reaches onPurchaseFailed with the library's debug message, which
        // can be empty.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d("BILLING", "state=" + purchase.getPurchaseState());
                // Only PURCHASED items are passed on; pending ones are skipped in this callback.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase);
                }
            }
        } else {
            if (listener != null) {
                listener.onPurchaseFailed(billingResult.getDebugMessage());
            }
        }
    }

    // ===================== HANDLE PURCHASE =====================
    private void handlePurchase(Purchase purchase) {

        // Only the first product of the purchase is reported. This matches launchPurchase, which
        // puts one product in each flow.
        String productId = purchase.getProducts().get(0);

        String orderId = purchase.getOrderId();
        String purchaseToken = purchase.getPurchaseToken();
        long purchaseTime = purchase.getPurchaseTime();

        if (listener != null) {
            listener.onPurchaseSuccess(productId, orderId, purchaseToken, purchaseTime);
        }
    }

    /**
     * Consumes by token and runs the callback once the consume result arrives, whatever its
     * response code.
     */
    private void consumePurchase(Purchase purchase, Runnable callback) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.consumeAsync(consumeParams, (result, token) -> {
            Log.d(TAG, "Consumed: " + result.getResponseCode());

            if (callback != null) {
                callback.run();
            }
        });
    }

    // ===================== CLEANUP =====================
    public void destroy() {
        // The null check lets destroy run even if start never did.
        if (billingClient != null) billingClient.endConnection();
    }

    /**
     * Consuming makes the product purchasable again. The result is only logged and is not reported
     * to the listener.
     */
    public void consumePurchase(String purchaseToken) {

        ConsumeParams params =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.consumeAsync(
                params,
                (billingResult, token) ->
                        Log.d(TAG, "Consumed " + billingResult.getResponseCode()));
    }

    /**
     * Consumes only after the acknowledgement succeeds. If the acknowledgement fails it is logged,
     * the purchase stays unacknowledged, and the next start delivers it again through
     * queryUnfinishedPurchases.
     */
    public void acknowledgeAndConsume(String purchaseToken) {

        AcknowledgePurchaseParams ackParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        billingClient.acknowledgePurchase(ackParams, ackResult -> {
            if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "ACK SUCCESS");

                consumePurchase(purchaseToken);

            } else {
                Log.e(TAG, "ACK FAILED: " + ackResult.getDebugMessage());
            }
        });
    }

    private void queryUnfinishedPurchases() {

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, (result, purchases) -> {

            // On a failed query nothing is recovered until the next successful setup.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;

            Log.d(TAG, "Unfinished purchases: " + purchases.size());

            for (Purchase purchase : purchases) {

                if (purchase.getPurchaseState()
                        == Purchase.PurchaseState.PURCHASED) {

                    // Acknowledged purchases are skipped even when not consumed, so only
                    // never-acknowledged purchases are delivered again. The listener can therefore
                    // receive the same token at purchase time and again on a later start.
                    if (!purchase.isAcknowledged()) {

                        Log.d(TAG, "Recover purchase: "
                                + purchase.getProducts().get(0));

                        handlePurchase(purchase);
                    }
                }
            }
        });
    }

    // ===================== EXTERNAL CALL =====================
    public interface PurchaseListener {

        /**
         * Called after each successful setup, possibly before product details have loaded.
         */
        void onBillingReady();

        /**
         * Receives the values handlePurchase reads from the purchase; the token is the one
         * acknowledgeAndConsume and consumePurchase expect.
         */
        void onPurchaseSuccess(
                String productId,
                String orderId,
                String purchaseToken,
                long purchaseTime);

        /**
         * Receives either the fixed not-loaded message from launchPurchase or the billing debug
         * message from onPurchasesUpdated.
         */
        void onPurchaseFailed(String msg);
    }
}
