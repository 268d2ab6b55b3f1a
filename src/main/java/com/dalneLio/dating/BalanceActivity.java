/*
 * Runs two separate purchase paths. Point packs go through PointsBillingManager, whose success
 * callback reaches creditPurchase on the UI thread. creditPurchase posts the order to the
 * add-funds method, and only after the server accepts does it ask the manager to acknowledge and
 * consume the token and show the returned balance. The gold offer appears only when the intent
 * carries the "PRO" extra and uses its own BillingClient: startGoldBilling connects and caches the
 * gold ProductDetails, launchGoldPurchase needs that cache, and onGoldPurchasesUpdated
 * acknowledges bought passes without changing App. onDestroy releases both clients.
 */
package com.dalneLio.dating;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.common.ActivityBase;
import com.dalneLio.dating.core.billing.PointsBillingManager;
import com.dalneLio.dating.core.dialog.AccountBalanceDialog;
import com.dalneLio.dating.core.store.ApiClient;
import com.dalneLio.dating.core.store.PointsStoreActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Buys point packs (the store's packs, credited through account.add_funds) and, when started with
 * the "PRO" extra, also shows the gold membership offer. Gold is active only while App says so.
 */
public class BalanceActivity extends ActivityBase implements PointsBillingManager.PurchaseListener {

    // One-time gold pass; the account's expiry (proExpiredAt) says how long it lasts.
    public static final String GOLD_SKU = "dating.dalnelio.com.gold";

    /**
     * Created in onCreate before the four pack buttons are wired to it; creditPurchase uses it to
     * consume a credited token, and onDestroy destroys it.
     */
    private PointsBillingManager billingManager;
    /**
     * Stays null unless the gold offer was requested, which is why onDestroy checks it before
     * ending the connection.
     */
    private BillingClient goldClient;
    /**
     * Null until the product query returns the gold SKU; while it is null, launchGoldPurchase
     * shows the "not loaded" failure instead of a purchase flow.
     */
    private ProductDetails goldDetails;
    private TextView tvBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        // Only the presence of the extra matters, not its value; it picks the title and decides
        // whether the gold section and its client are set up.
        boolean goldOffer = getIntent().hasExtra("PRO");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(goldOffer ? R.string.gold_manage_button : R.string.balance_title);
        }

        tvBalance = findViewById(R.id.tvPointsBalance);
        // Shows the balance App already holds; updateBalance runs again after a successful credit.
        updateBalance();

        billingManager = new PointsBillingManager(this, this);
        billingManager.start();

        findViewById(R.id.btnBuy500).setOnClickListener(v -> billingManager.launchPurchase(PointsBillingManager.ITEM_SKU_1));
        findViewById(R.id.btnBuy1500).setOnClickListener(v -> billingManager.launchPurchase(PointsBillingManager.ITEM_SKU_2));
        findViewById(R.id.btnBuy5000).setOnClickListener(v -> billingManager.launchPurchase(PointsBillingManager.ITEM_SKU_3));
        findViewById(R.id.btnBuy15000).setOnClickListener(v -> billingManager.launchPurchase(PointsBillingManager.ITEM_SKU_4));

        // Without the extra, the gold views keep their layout state and goldClient stays null.
        if (goldOffer) {
            findViewById(R.id.goldSection).setVisibility(View.VISIBLE);
            bindGold();
            startGoldBilling();
        }
    }

    private void updateBalance() {
        tvBalance.setText(getString(R.string.points_format, App.getInstance().getBalance()));
    }

    // ===================== GOLD =====================
    private void bindGold() {
        TextView tvStatus = findViewById(R.id.tvGoldStatus);
        TextView tvExpire = findViewById(R.id.tvGoldExpire);
        Button btnGold = findViewById(R.id.btnGoldMembership);

        // While App reports gold as active, the button is disabled so the pass can't be bought
        // again. The expiry text appears only for a positive proExpiredAt; a value of 0 leaves it
        // as the layout has it.
        if (App.getInstance().isPro()) {
            tvStatus.setText(R.string.gold_status_active);
            int proExp = App.getInstance().getProExpiredAt();
            if (proExp > 0) {
                tvExpire.setText(getString(R.string.gold_expire_format, AccountBalanceDialog.formatExpireDate(proExp)));
                tvExpire.setVisibility(View.VISIBLE);
            }
            btnGold.setText(R.string.gold_active_button);
            btnGold.setEnabled(false);
        } else {
            tvStatus.setText(R.string.gold_status_inactive);
            btnGold.setText(R.string.gold_activate_button);
            // The purchase click is attached only in the inactive branch.
            btnGold.setOnClickListener(v -> launchGoldPurchase());
        }
    }

    private void startGoldBilling() {
        // Updates pass through runOnUiThread to onGoldPurchasesUpdated, which shows toasts.
        // Pending one-time purchases are enabled, and automatic service reconnection is why
        // onBillingServiceDisconnected below does nothing.
        goldClient = BillingClient.newBuilder(this)
                .setListener((result, purchases) -> runOnUiThread(() -> onGoldPurchasesUpdated(result, purchases)))
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        goldClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On a failed setup no query runs, goldDetails stays null, and a tap on the gold
                // button shows the "not loaded" message.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(List.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(GOLD_SKU)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                        .build();

                goldClient.queryProductDetailsAsync(params, (r, data) -> {
                    if (r.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                    // Keeps only the entry whose id equals GOLD_SKU; if the list lacks it,
                    // goldDetails stays null.
                    for (ProductDetails pd : data.getProductDetailsList()) {
                        if (GOLD_SKU.equals(pd.getProductId())) goldDetails = pd;
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void launchGoldPurchase() {
        // Covers taps that come before the product query has returned, or after it failed.
        if (goldDetails == null) {
            showPurchaseFailed(getString(R.string.store_product_not_loaded));
            return;
        }

        BillingFlowParams.ProductDetailsParams productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(goldDetails)
                        .build();

        // The returned result is not checked here; the outcome of the flow arrives in
        // onGoldPurchasesUpdated.
        goldClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(List.of(productParams))
                .build());
    }

    private void onGoldPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The update can arrive while the screen is closing; nothing is shown then.
        if (isFinishing() || isDestroyed()) return;

        // A cancelled flow also ends here, because its response code is not OK, and shows the
        // failure toast with the billing debug message.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            showPurchaseFailed(result.getDebugMessage());
            return;
        }

        for (Purchase purchase : purchases) {
            // Pending purchases and already acknowledged ones are skipped, so the same update
            // delivered again is not acknowledged twice. The acknowledge result is ignored.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                goldClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(), ackResult -> { });
                // Gold turns on only when the account reports it, the expiry check stays with App.
                Toast.makeText(this, R.string.gold_purchase_pending, Toast.LENGTH_LONG).show();
            }
        }
    }

    // ===================== POINTS =====================
    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPurchaseSuccess(String productId, String orderId, String purchaseToken, long purchaseTime) {
        // The manager calls back outside this screen's UI flow; crediting is moved to the UI
        // thread and dropped if the screen is closing.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) return;
            creditPurchase(productId, orderId, purchaseToken, purchaseTime);
        });
    }

    @Override
    public void onPurchaseFailed(String msg) {
        // Moved to the UI thread because showPurchaseFailed makes a toast.
        runOnUiThread(() -> showPurchaseFailed(msg));
    }

    private void showPurchaseFailed(String msg) {
        // msg is placed into the store_purchase_failed format; for gold it is the billing
        // library's debug message.
        Toast.makeText(this, getString(R.string.store_purchase_failed, msg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Credits one point pack on the server. The point count comes from PointsStoreActivity's
     * mapping for productId and is sent as "funds" with the order id, token and purchase time. The
     * token is consumed only after the server accepts it. A refusal, an unparseable reply or a
     * network error leaves the purchase open.
     */
    private void creditPurchase(String productId, String orderId, String purchaseToken, long purchaseTime) {
        int points = PointsStoreActivity.getPointsForProduct(productId);

        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("funds", String.valueOf(points));
        params.put("orderId", orderId);
        params.put("purchaseToken", purchaseToken);
        params.put("buyTime", String.valueOf(purchaseTime));

        // The progress dialog is hidden in each callback, except when the screen is already
        // closing.
        showpDialog();
        ApiClient.post("https://api.example/api/android/v1/method/account.add_funds.inc.php", params, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(String response) {
                if (isFinishing() || isDestroyed()) return;
                hidepDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing "error" field counts as a refusal, as in AppActivity.
                    if (json.optBoolean("error", true)) {
                        Toast.makeText(BalanceActivity.this, R.string.store_verify_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Consumed only after the server has confirmed the credit, so a pack whose
                    // credit failed is not used up.
                    billingManager.acknowledgeAndConsume(purchaseToken);
                    int balance = json.optInt("balance", 0);
                    // A missing or zero balance keeps App's value: {"balance":0} leaves the old
                    // count on screen, while {"balance":1500} replaces it.
                    if (balance > 0) App.getInstance().setBalance(balance);
                    updateBalance();
                    // Set even for a duplicate, so the caller learns the balance may have changed.
                    setResult(RESULT_OK);
                    // A duplicate order has already been credited; the balance is still refreshed,
                    // but the "points added" toast is skipped.
                    if (!json.optBoolean("duplicate", false)) {
                        Toast.makeText(BalanceActivity.this, getString(R.string.store_points_added, points), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // If the reply is not valid JSON, parsing fails before the acknowledge, so the
                    // purchase is left open as on a refusal.
                    Toast.makeText(BalanceActivity.this, R.string.store_verify_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                if (isFinishing() || isDestroyed()) return;
                hidepDialog();
                // The purchase stays unacknowledged, so PointsBillingManager replays it on its next start.
                Toast.makeText(BalanceActivity.this, R.string.store_credit_later, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // billingManager is always created in onCreate; goldClient exists only on the gold path.
        billingManager.destroy();
        if (goldClient != null) goldClient.endConnection();
    }
}
