/*
 * Drives the points store screen: it fetches a store state from the server and renders the
 * balance, level, daily reward, spin wheel and rewarded-ad sections from it. Every server call
 * goes through ApiClient with its callback moved back to the UI thread, where Gson parses the
 * reply into StoreState and applyStateToUI passes it to the per-section update methods. Separate
 * CountDownTimers count down to the daily, spin and ad-limit resets, and when a nonzero countdown
 * runs out the state is loaded again. Rewarded ads for one placement are queried and requested
 * through AdManager. In-app purchases arrive from PointsBillingManager, are credited by a server
 * call, and are consumed only after that call succeeds.
 */
package com.dalneLio.dating.core.store;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalneLio.dating.BalanceActivity;
import com.dalneLio.dating.R;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.common.ActivityBase;
import com.dalneLio.dating.core.admanager.AdManager;
import com.dalneLio.dating.core.admanager.AdPlacement;
import com.dalneLio.dating.core.admanager.RewardCallback;
import com.dalneLio.dating.core.admanager.RewardedAdHolder;
import com.dalneLio.dating.core.billing.PointsBillingManager;
import com.dalneLio.dating.core.store.adapter.DailyAdapter;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Screen controller and purchase listener in one: the PointsBillingManager built in onCreate
 * reports back through onPurchaseSuccess, onPurchaseFailed and onBillingReady. All view updates
 * below expect to run on the UI thread, which is why every network callback goes through
 * runOnUiThread first.
 */
public class PointsStoreActivity extends ActivityBase
        implements PointsBillingManager.PurchaseListener {
    private static final String TAG = "STORE_DEBUG";
    private final String DEBUG_TIME = "";
    /**
     * Last complete state accepted from the server. loadStoreState replaces it only when daily,
     * spin and ads are all present, so readers may rely on those three sections once it is
     * non-null. It stays null until the first good load.
     */
    private StoreState storeState;
    /**
     * Picks the loading style in showLoading: the full skeleton while true, the light overlay
     * afterwards. It turns false the first time loading is hidden, and the retry button sets it
     * back to true.
     */
    private boolean firstPageLoad = true;
    // ================== Views ==================
    private View skeletonView;
    private View contentScrollView;

    private TextView tvPointsBalance;
    private ProgressBar progressPoints;

    private TextView tvDailyCountdown;
    private Button btnClaimDaily;
    private Button btnSpinWheel;
    private TextView btnSpinCenter;

    private SpinWheelView spinWheelView;




    /**
     * Recreated on every onResume; onDestroy clears callbacks through this field.
     */
    private Handler preloadHandler;
    private ProgressBar progressAds;
    private TextView tvAdsCount;
    private Button btnWatchAd;


    private Button btnBuy500;
    private Button btnBuy1500;
    private Button btnBuy5000;
    private Button btnBuy15000;
    private LinearLayout adsReward;
    private LinearLayout spinReward;
    // Footer info
    private TextView tvSpinChances;
    private TextView tvSpinHint;
    private TextView tvAdsRemaining;
    private TextView tvAdRewardPreview;
    LinearLayout nextLevelContainer;
    LinearLayout currentLevelContainer;
    private LinearLayout dailyReward;
    LinearLayout ProgressBarContainer;

    private TextView tvAdsBadge;
    private Button btnLevelUpgrade;
    private View loadingOverlay;
    private RecyclerView recyclerDaily;
    private ImageView btnWatchAdPlay;
    private AppCompatButton btnRetry;
    /**
     * Held so onDestroy can cancel a running spin before its end listener touches views or
     * reloads.
     */
    private ObjectAnimator spinAnimator;
    /**
     * Selects the title, subtitle and icon in showError. Load failures map IO exceptions to
     * NETWORK and anything else to SERVER. Error codes 2025 and 101 from handleApiError map to
     * EMPTY_DEVICE.
     */
    private enum ErrorType{
        NETWORK,
        SERVER,
        BLOCKED,
        EMPTY_DEVICE
    }

    /**
     * Written by showError on every call.
     */
    private ErrorType lastError = ErrorType.NETWORK;
    // ================== Countdown ==================
    private CountDownTimer countDownTimer;
    private CountDownTimer spinCountDownTimer;
    private CountDownTimer adsCountdownTimer;
    private final SkeletonAnimator skeletonAnimator = new SkeletonAnimator();
    private TextView tvGrandPrizePoints;
    TextView tvCurrentLevel;
    TextView tvNextLevel;

    /**
     * Set when the ad SDK reports a reward, and cleared in apiAction once the watch-ad call
     * succeeds, so the success toast shows once per earned reward.
     */
    private boolean pendingAdRewardToast = false;

    /**
     * Blocks a second spin request while one is pending or animating. Every failure path clears
     * it, and so does the end of the animation.
     */
    private boolean spinInProgress = false;
    private View errorView;
    private TextView tvErrorTitle;
    private TextView tvErrorSubtitle;
    private TextView tvErrorIcon;
    private TextView tvNextLevelPoints;
    private PointsBillingManager billingManager;
    // ================== Rewarded Ads Countdown ==================
    private CountDownTimer adRetryTimer;

    // ================== Refill Timer ==================
    private long adRefillSeconds = new Random().nextInt(30) + 20;
    private CountDownTimer adRefillTimer;
    private AppCompatButton btnGoldMembership;

    /**
     * Exposed through the getter below. Nothing in this class changes it from 30.
     */
    private int rewardedAdExpectedDuration = 30;
    private boolean rewardedPreloaded = false;

    public int getRewardedAdExpectedDuration() {
        return rewardedAdExpectedDuration;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_store);
        billingManager = new PointsBillingManager(this,this);
        billingManager.start();
        setupToolbar();

        initViews();
        setupClickListeners();
        loadStoreState();
    }
    @Override
    protected void onResume() {
        super.onResume();

        setupAdsListener();
        updateRewardAdButtonState();

        preloadHandler = new Handler(Looper.getMainLooper());

        // Runs 7000 ms later on the main thread and asks for an ad only when the store still
        // allows one, the SDK is initialized, and the placement is neither READY nor LOADING. For
        // example, with watched 5 and max 5 it returns without loading anything.
        preloadHandler.postDelayed(() -> {

            /* ================= SAFETY CHECK ================= */

            if (storeState == null
                    || storeState.ads == null
                    || !storeState.ads.enabled) {
                return;
            }

            int watched = storeState.ads.watched;
            int max = storeState.ads.max;

            // إذا وصل للحد الأقصى لا يوجد تحميل
            if (watched >= max) {
                return;
            }

            // تأكد أن الإعلانات مهيأة
            if (!AdManager.isInitialized()) {
                return;
            }

            RewardedAdHolder.State adState =
                    AdManager.getInstance().getRewardedState(AdPlacement.POINTS_REWARD);

            // إذا الإعلان جاهز أو يتم تحميله لا تعيد طلبه
            if (adState == RewardedAdHolder.State.READY
                    || adState == RewardedAdHolder.State.LOADING) {
                return;
            }

            // تحميل إعلان جديد
            AdManager.getInstance().reloadIfAllowed(AdPlacement.POINTS_REWARD);

        }, 7000);

    }
    /**
     * Forwards only POINTS_REWARD state changes. The update is wrapped in runOnUiThread so it
     * touches the buttons on the UI thread whichever thread the listener is called on. Without an
     * initialized SDK no listener is set.
     */
    private void setupAdsListener() {

        if (!AdManager.isInitialized()) return;

        AdManager.getInstance().setRewardedStateListener((placement, state) -> {

            if (placement == AdPlacement.POINTS_REWARD) {
                runOnUiThread(this::updateRewardAdButtonState);
            }

        });

    }
    // ==========================================================
    // Toolbar
    // ==========================================================
    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        toolbar.setNavigationOnClickListener(v -> {
            getOnBackPressedDispatcher().onBackPressed();
        });
    }

    // ==========================================================
    // Init Views
    // ==========================================================
    private void initViews() {
        skeletonView = findViewById(R.id.skeletonView);
        contentScrollView = findViewById(R.id.contentScrollView);

        tvPointsBalance = findViewById(R.id.tvPointsBalance);
        progressPoints = findViewById(R.id.progressPoints);

        tvDailyCountdown = findViewById(R.id.tvDailyCountdown);
        btnClaimDaily = findViewById(R.id.btnClaimDaily);
        spinWheelView = findViewById(R.id.spinWheelView);
        btnSpinWheel = findViewById(R.id.btnSpinWheel);

        progressAds = findViewById(R.id.progressAds);
        tvAdsCount = findViewById(R.id.tvAdsCount);
        btnWatchAd = findViewById(R.id.btnWatchAd);
        btnWatchAdPlay = findViewById(R.id.btnWatchAdPlay); // زر الصورة

        btnBuy500 = findViewById(R.id.btnBuy500);
        btnBuy1500 = findViewById(R.id.btnBuy1500);
        btnBuy5000 = findViewById(R.id.btnBuy5000);
        btnBuy15000 = findViewById(R.id.btnBuy15000);

        tvSpinChances = findViewById(R.id.tvSpinChances);
        btnSpinCenter = findViewById(R.id.btnSpinCenter);
        tvSpinHint = findViewById(R.id.tvSpinHint);

        tvGrandPrizePoints = findViewById(R.id.tvGrandPrizePoints);
        tvPointsPerAd = findViewById(R.id.tvPointsPerAd);
        tvAdsRemaining = findViewById(R.id.tvAdsRemaining);
        tvAdRewardPreview = findViewById(R.id.tvAdRewardPreview);

        tvNextLevelPoints = findViewById(R.id.tvNextLevelPoints);
        btnLevelUpgrade = findViewById(R.id.btnLevelUpgrade);

        currentLevelContainer = findViewById(R.id.currentLevelContainer);

        nextLevelContainer = findViewById(R.id.nextLevelContainer);

        ProgressBarContainer = findViewById(R.id.ProgressBarContainer);

        tvCurrentLevel = findViewById(R.id.tvCurrentLevel);
        tvNextLevel = findViewById(R.id.tvNextLevel);
        dailyReward = findViewById(R.id.dailyReward);
        adsReward = findViewById(R.id.adsReward);
        spinReward = findViewById(R.id.spinReward);

        tvAdsBadge = findViewById(R.id.tvAdsBadge);
        loadingOverlay = findViewById(R.id.loadingOverlay);



        recyclerDaily = findViewById(R.id.recyclerDaily);

        // A horizontal list for the daily calendar. The adapter is set later, in
        // updateDailyCalendar.
        recyclerDaily.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        );

        errorView = findViewById(R.id.errorView);

        tvErrorTitle = findViewById(R.id.tvErrorTitle);
        tvErrorSubtitle = findViewById(R.id.tvErrorSubtitle);
        tvErrorIcon = findViewById(R.id.tvErrorIcon);
        btnRetry = findViewById(R.id.btnRetry);

        btnRetry.setOnClickListener(v -> {
            hideError();
            // A retry loads like the first page: skeleton, then the content the error hid.
            firstPageLoad = true;
            loadStoreState();
        });

        btnGoldMembership = findViewById(R.id.btnGoldMembership);

    }
    /**
     * Leaves the error view as the only visible area: the skeleton animation stops, and the
     * skeleton, content and loading overlay are all hidden before the texts for the chosen type
     * are filled in.
     */
    private void showError(ErrorType errorType) {

        skeletonAnimator.stop();
        skeletonView.setVisibility(View.GONE);
        contentScrollView.setVisibility(View.GONE);
        // A reload after the first page shows the overlay instead of the skeleton: end it too.
        loadingOverlay.setVisibility(View.GONE);

        lastError = errorType;

        if (errorType == ErrorType.NETWORK) {

            tvErrorTitle.setText("لا يوجد اتصال بالإنترنت");
            tvErrorSubtitle.setText("تحقق من اتصالك وأعد المحاولة");
            tvErrorIcon.setText("📡");

        }
        else if (errorType == ErrorType.BLOCKED) {

            tvErrorTitle.setText("تم إغلاق حسابك.");
            tvErrorSubtitle.setText("تم اغلاق حسابك بسبب انتهاك شروط الإستخدام.");
            tvErrorIcon.setText("🚫");
            // No other branch of this method makes the retry button visible again.
            btnRetry.setVisibility(View.GONE);

        }
        else if (errorType == ErrorType.EMPTY_DEVICE) {

            tvErrorTitle.setText("حسابك يحتاج تحديث");
            tvErrorSubtitle.setText("حتى تستطيع الوصول الى هذه الصفحة يجب عليك تسجيل الخروج ثم معاودة الدخول");
            tvErrorIcon.setText("⚠️");

        }
        else {

            tvErrorTitle.setText("حدث خطأ في السيرفر");
            tvErrorSubtitle.setText("نعمل على إصلاح المشكلة، حاول لاحقاً");
            tvErrorIcon.setText("⚠️");
        }

        errorView.setVisibility(View.VISIBLE);

        // Alpha is reset to 0 first so that every call fades in over 300 ms, even when the view is
        // already showing.
        errorView.setAlpha(0f);

        errorView.animate()
                .alpha(1f)
                .setDuration(300)
                .start();
    }


    private void hideError() {
        errorView.setVisibility(View.GONE);
    }


    // ==========================================================
    // Load Store State
    // ==========================================================
    private void loadStoreState() {
        showLoading(true);
        ApiClient.post(
                "https://api.example/api/android/v1/method/account.reward.inc.php",
                null,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(() -> {

                            // The reply can arrive after the activity has finished, so views are
                            // not touched then.
                            if (!isAlive()) {
                                return;
                            }

                            // Loading is hidden before parsing, so even a rejected reply ends the
                            // skeleton or overlay. On the first load this also reveals the content
                            // area.
                            showLoading(false);

                            try {
                                Gson gson = new Gson();
                                StoreState state = gson.fromJson(response, StoreState.class);
                                if (state == null) {

                                    showToast("استجابة غير صالحة");
                                    return;
                                }

                                if (state.error) {
                                    handleApiError(state);
                                    return;
                                }

                                if (state.daily == null || state.spin == null || state.ads == null) {
                                    showToast("بيانات ناقصة من السيرفر");
                                    return;
                                }

                                storeState = state;
                                applyStateToUI();

                            } catch (Exception e) {

                                showToast("خطأ في تحليل البيانات");
                            }

                        });
                    }
                    @Override
                    public void onError(Exception e) {
                        runOnUiThread(() -> {
                            if (!isAlive()) {
                                return;
                            }
                            // UnknownHostException and SocketTimeoutException are both subclasses
                            // of IOException, so the IOException test alone decides the type. Any
                            // exception that is not an IOException is shown as a SERVER error.
                            boolean networkError = e instanceof UnknownHostException || e instanceof SocketTimeoutException || e instanceof IOException;
                            showError(networkError ? ErrorType.NETWORK : ErrorType.SERVER);
                        });
                    }
                }
        );
    }

    // ==========================================================
    // Apply State to UI
    // ==========================================================
    private void applyStateToUI() {
        if (storeState == null) return;

        App.getInstance().setBalance(storeState.points);
        // نقاط + مستوى
        updatePointsBalance();

        // يومي
        updateDailyRewardButton();

        // دوران
        updateSpinButton();

        // إعلانات
        updateAdProgress();

        updateGrandPrize();

        hideDisabledServices();

        updateDailyCalendar();
        // تحديث العجلة بالقيم الحقيقية من السيرفر
        if (storeState.spin.rewards != null)
            spinWheelView.setRewards(storeState.spin.rewards);

        // عداد يومي
        startDailyCountdown(storeState.daily.countdown);

    }

    /**
     * Only hides sections: nothing here sets them visible again, so a section disabled once stays
     * hidden for this activity instance. A missing section is left as it is.
     */
    private void hideDisabledServices(){
        if (storeState == null)
            return;

        if (storeState.daily != null &&
                !storeState.daily.enabled) {

            dailyReward.setVisibility(View.GONE);
        }

        if (storeState.spin != null &&
                !storeState.spin.enabled) {

            spinReward.setVisibility(View.GONE);
        }

        if (storeState.ads != null &&
                !storeState.ads.enabled) {

            adsReward.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a two-line label, "LV" at 10 dip over the number at 20 dip. For level 7 the text is
     * "LV\n7": the first span covers indexes 0 to 2, and the second starts at 3, past the newline,
     * and ends at 4.
     */
    private SpannableString buildLevelText(int level) {

        String prefix = "LV";
        String number = String.valueOf(level);

        String fullText = prefix + "\n" + number;

        SpannableString spannable =
                new SpannableString(fullText);

        int dpLV = 10;
        int dpNumber = 20;

        spannable.setSpan(
                new AbsoluteSizeSpan(dpLV, true),
                0,
                prefix.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spannable.setSpan(
                new AbsoluteSizeSpan(dpNumber, true),
                prefix.length() + 1,
                fullText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return spannable;
    }
    // ================= POINTS + LEVEL ==================
    private void updatePointsBalance() {

        if (storeState == null) return;

        tvPointsBalance.setText(
                String.format(Locale.getDefault(), "%,d", storeState.points)
        );

        StoreState.LevelState level = storeState.level;
        if (level == null) return;

        tvCurrentLevel.setText(buildLevelText(level.level));

        // ✅ إذا وصل لآخر مستوى
        if (level.is_max_level) {

            progressPoints.setProgress(100);

            nextLevelContainer.setVisibility(View.GONE);
            ProgressBarContainer.setVisibility(View.GONE);
            tvNextLevel.setVisibility(View.GONE);
            tvNextLevelPoints.setText("لقد وصلت إلى أعلى مستوى");
            btnLevelUpgrade.setVisibility(View.GONE);

            return;
        }

        // ====== وضع عادي ======
        tvNextLevel.setVisibility(View.VISIBLE);
        tvNextLevel.setText(buildLevelText(level.level + 1));

        // Percent of the current level's requirement. For example, 300 points of a required 1200
        // gives 25. A required value of 0 gives 0 rather than dividing by zero.
        int percent = level.required > 0
                ? (int) ((level.points / (float) level.required) * 100)
                : 0;

        progressPoints.setProgress(percent);

        // Clamped so a balance above the requirement shows 0 points missing instead of a negative
        // number.
        int missing = Math.max(0, level.required - level.points);

        tvNextLevelPoints.setText(
                String.format(Locale.getDefault(),
                        "\u062a\u062d\u062a\u0627\u062c %,d \u0646\u0642\u0637\u0629 \u0644\u0644\u0648\u0635\u0648\u0644 \u0627\u0644\u0649 \u0627\u0644\u0645\u0633\u062a\u0648\u0649 \u0627\u0644\u062a\u0627\u0644\u064a",
                        missing)
        );

        updateUpgradeButton(level);
    }

    /**
     * Visibility follows can_upgrade on every state refresh. This is also what re-enables the
     * button after upgradeLevel disabled it and the reload succeeded.
     */
    private void updateUpgradeButton(StoreState.LevelState level) {

        if (level.can_upgrade) {

            btnLevelUpgrade.setVisibility(View.VISIBLE);
            btnLevelUpgrade.setEnabled(true);

        } else {

            btnLevelUpgrade.setVisibility(View.GONE);

        }

    }

    // ================= DAILY REWARD ==================
    private void updateDailyRewardButton() {
        if (storeState == null || storeState.daily == null) return;

        if (storeState.daily.claimed_today) {
            btnClaimDaily.setText("تم الاستلام اليوم ✓");
            btnClaimDaily.setEnabled(false);
        } else {
            btnClaimDaily.setText("استلم مكافأة اليوم 🎁 (اليوم " + storeState.daily.day + ")");
            btnClaimDaily.setEnabled(true);
        }
    }

    // ================= SPIN ==================
    private void updateSpinButton() {

        if (storeState == null || storeState.spin == null) return;
        int chances = storeState.spin.chances;
        if (chances > 0) {
            stopSpinCountdown();
            tvSpinChances.setText(chances + " دورات متبقية");
            tvSpinChances.setTextColor(getResources().getColor(R.color.text_secondary));
            btnSpinWheel.setEnabled(true);
            btnSpinCenter.setEnabled(true);
            btnSpinWheel.setText("أدر العجلة 🎡 (" + chances + ")");
        } else {
            btnSpinWheel.setEnabled(false);
            btnSpinCenter.setEnabled(false);
            btnSpinWheel.setText("لا توجد دورات متبقية");
            startSpinCountdown(storeState.spin.reset_countdown);
        }

        updateSpinHint();
    }


    /**
     * The hint shows the server's daily maximum, not the number of spins left.
     */
    private void updateSpinHint() {
        if (storeState == null || storeState.spin == null) return;

        int max = storeState.spin.max_per_day;
        tvSpinHint.setText("يمكنك الحصول على " + max + " دورات مجانية يومياً");
    }

    // ================= ADS ==================
    private void updateAdProgress() {
        if (storeState == null || storeState.ads == null) return;

        int watched = storeState.ads.watched;
        int max = storeState.ads.max;
        long reset = storeState.ads.reset_countdown;

        int remaining = Math.max(0, max - watched);
        int percent = max > 0 ? (int) ((watched / (float) max) * 100) : 0;

        progressAds.setProgress(percent);

        tvAdsCount.setText(watched + " / " + max);

        // The per-ad reward is shown both in the counter and in the preview label.
        String pointsPerAd = Integer.toString(storeState.ad_video_value);


        tvPointsPerAd.setText(pointsPerAd);
        tvAdsRemaining.setText(String.valueOf(remaining));
        tvAdRewardPreview.setText("+" + pointsPerAd + " نقطة");



        // إذا خلص الحد
        if (watched >= max && reset > 0) {

            startAdsCountdown(reset); // لا يوجد إعلانات

            btnWatchAdPlay.setEnabled(false);

            btnWatchAd.setEnabled(false);

            btnWatchAd.setText("لا توجد إعلانات حالياً");

        } else {

            stopAdsCountdown();

            tvAdsBadge.setText(watched + "/" + max + " مشاهدات");

            updateRewardAdButtonState();
        }

    }

    /**
     * Any earlier limit countdown is cancelled first. Each tick formats the remaining time as
     * hours, minutes and seconds; 3,725,000 ms shows 01:02:05. When it finishes, the whole state
     * is reloaded, because only the server knows the new counter.
     */
    private void startAdsCountdown(long seconds) {

        stopAdsCountdown();

        adsCountdownTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                long hours =
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished);

                long minutes =
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;

                long secs =
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

                tvAdsBadge.setText(
                        String.format(Locale.getDefault(),
                                "يتجدد بعد %02d:%02d:%02d",
                                hours, minutes, secs)
                );
            }

            @Override
            public void onFinish() {

                tvAdsBadge.setText("🟢 متاح الآن");

                // إعادة تحميل الحالة من السيرفر مباشرة
                loadStoreState();
            }

        }.start();
    }

    /**
     * Cancels and clears the field so a later start or stop has no old timer to act on.
     */
    private void stopAdsCountdown() {

        if (adsCountdownTimer != null) {

            adsCountdownTimer.cancel();

            adsCountdownTimer = null;
        }
    }
    /**
     * Decides the ad buttons in order: the store limits first, then SDK readiness, then the
     * placement's state. Only READY enables them. FAILED schedules a timed retry, and any state
     * other than READY, LOADING or FAILED asks the SDK to load one.
     */
    private void updateRewardAdButtonState() {

        // Store refusal also stops any retry countdown, so it cannot change the button text
        // afterwards.
        if (!isAdAllowedByStore()) {

            btnWatchAdPlay.setEnabled(false);
            btnWatchAd.setEnabled(false);

            btnWatchAd.setText("لا توجد إعلانات حالياً");

            stopAdRetryCountdown();

            return;
        }

        if (!AdManager.isInitialized()) {

            btnWatchAdPlay.setEnabled(false);
            btnWatchAd.setEnabled(false);
            btnWatchAd.setText("الإعلانات غير متاحة");

            return;
        }

        RewardedAdHolder.State adState =
                AdManager.getInstance()
                        .getRewardedState(AdPlacement.POINTS_REWARD);

        RewardedAdHolder.FailReason reason =
                AdManager.getInstance()
                        .getRewardFailReason(AdPlacement.POINTS_REWARD);

        switch (adState) {

            case READY:

                stopAdRetryCountdown();

                btnWatchAdPlay.setEnabled(true);
                btnWatchAd.setEnabled(true);

                btnWatchAd.setText("شاهد إعلاناً واكسب النقاط 📺");

                break;

            case LOADING:

                btnWatchAdPlay.setEnabled(false);
                btnWatchAd.setEnabled(false);

                btnWatchAd.setText("\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u0625\u0639\u0644\u0627\u0646...");

                break;

            case FAILED:

                handleAdFailure(reason);

                break;

            default:

                btnWatchAdPlay.setEnabled(false);

                btnWatchAd.setEnabled(false);

                btnWatchAd.setText("جاري التحضير...");

                if (AdManager.isInitialized()) {

                    AdManager.getInstance()
                            .reloadIfAllowed(AdPlacement.POINTS_REWARD);
                }

                break;
        }
    }
    /**
     * Waits longer when no ad was available than after a network error. NO_FILL waits 90 to 120 s,
     * NETWORK 10 to 15 s, INTERNAL 15 to 25 s, and any other reason exactly 20 s. When the store
     * no longer allows ads, nothing is scheduled.
     */
    private void handleAdFailure(RewardedAdHolder.FailReason reason) {

        if (!isAdAllowedByStore()) {
            return;
        }

        int retryAfter;

        switch (reason) {

            case NO_FILL:

                // لا يوجد إعلان → انتظار طويل
                retryAfter = randomBetween(90, 120);

                break;

            case NETWORK:

                // خطأ شبكة → إعادة قصيرة
                retryAfter = randomBetween(10, 15);

                break;

            case INTERNAL:

                retryAfter = randomBetween(15, 25);

                break;

            default:

                retryAfter = 20;

                break;
        }

        startAdRetryCountdown(retryAfter);
    }
    /**
     * nextInt(max - min + 1) yields 0 to max - min, so both ends are included; (10, 15) gives 10
     * to 15. max must be at least min, because nextInt throws IllegalArgumentException when its
     * bound is not positive.
     */
    private int randomBetween(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }
    /**
     * Both ad buttons stay disabled for the whole countdown. Each tick polls the placement, and
     * once it turns READY the countdown ends early and the normal button logic takes over.
     */
    private void startAdRetryCountdown(int seconds) {

        stopAdRetryCountdown();

        btnWatchAd.setEnabled(false);

        btnWatchAdPlay.setEnabled(false);

        adRetryTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                RewardedAdHolder.State state =
                        AdManager.getInstance()
                                .getRewardedState(AdPlacement.POINTS_REWARD);

                // إذا صار الإعلان جاهز أوقف العداد
                if (state == RewardedAdHolder.State.READY) {

                    stopAdRetryCountdown();

                    updateRewardAdButtonState();

                    return;
                }

                // Integer division drops the fraction, so 14,987 ms left is shown as 14s.
                long remaining = millisUntilFinished / 1000;

                btnWatchAd.setText(
                        "لا توجد إعلانات حالياً (" + remaining + "s)"
                );
            }

            // When the time runs out, a new ad load is requested only if the store still allows
            // ads and the SDK is initialized. The buttons stay disabled until a state change calls
            // updateRewardAdButtonState.
            @Override
            public void onFinish() {

                btnWatchAd.setText("جارٍ تحميل إعلان...");

                if (!isAdAllowedByStore()) {
                    return;
                }

                if (AdManager.isInitialized()) {

                    AdManager.getInstance()
                            .reloadIfAllowed(AdPlacement.POINTS_REWARD);
                }
            }

        }.start();
    }
    private void stopAdRetryCountdown() {

        if (adRetryTimer != null) {

            adRetryTimer.cancel();

            adRetryTimer = null;
        }
    }
    /**
     * Posts a reload request after the given delay. The no-argument Handler binds to the looper of
     * the calling thread, so this must be called from a thread that has one.
     */
    private void retryAdAfter(int seconds) {

        new Handler().postDelayed(() -> {

            if (AdManager.isInitialized()) {

                AdManager.getInstance()
                        .reloadIfAllowed(AdPlacement.POINTS_REWARD);
            }

        }, seconds * 1000L);
    }
    /**
     * Checks the daily limit and READY state before showing the ad. Points are not credited on the
     * client: only onRewardEarned triggers the server call that adds them.
     */
    private void onAdClick() {

        if (isFinishing() || isDestroyed()) return;

        if (storeState == null || storeState.ads == null){

            return;
        }

        int watched = storeState.ads.watched;
        int max = storeState.ads.max;

        if (watched >= max){

            showToast("وصلت الحد اليومي");
            return;
        }

        // ===== AdManager state check =====

        RewardedAdHolder.State adState =
                AdManager.getInstance()
                        .getRewardedState(AdPlacement.POINTS_REWARD);

        if (adState != RewardedAdHolder.State.READY) {

            showToast("الإعلان غير جاهز، حاول مجدداً");

            return;
        }

        // ===== SHOW AD =====

        boolean shown = AdManager.getInstance().showRewarded(this, AdPlacement.POINTS_REWARD, new RewardCallback() {

            @Override
            public void onRewardEarned() {

                // The flag is set before the request, so the success branch in apiAction can see
                // it when the reply comes back.
                pendingAdRewardToast = true;

                apiAction("https://api.example/api/android/v1/method/reward.watchAd.inc.php", false);
            }

            @Override
            public void onAdFailed(String reason) {

                showToast("تعذر عرض الإعلان");
            }

            @Override
            public void onAdClosed() {
                // لا يوجد reload هنا
            }
        }
        );

        // showRewarded returns false when it could not start the ad, which gets its own message,
        // separate from onAdFailed.
        if (!shown) {

            showToast("لا يوجد إعلان حالياً");

        }

    }
    // ==========================================================
    // Click Listeners
    // ==========================================================
    private void setupClickListeners() {

        // مكافأة يومية
        btnClaimDaily.setOnClickListener(v ->
                apiAction("https://api.example/api/android/v1/method/reward.claimDaily.inc.php", false));

        // دوران | زر الأدر
        btnSpinWheel.setOnClickListener(v -> performSpin());
        btnSpinCenter.setOnClickListener(v -> performSpin());

        // إعلان
        btnWatchAd.setOnClickListener(v -> onAdClick());
        btnWatchAdPlay.setOnClickListener(v -> onAdClick());

        // شراء نقاط
        btnBuy500.setOnClickListener(v -> {
            // Only starts the billing flow. The result arrives later through onPurchaseSuccess or
            // onPurchaseFailed.
            billingManager.launchPurchase("dating.dalnelio.com.iap1");
        });
        btnBuy1500.setOnClickListener(v -> {
            billingManager.launchPurchase("dating.dalnelio.com.iap2");
        });
        btnBuy5000.setOnClickListener(v -> {
            billingManager.launchPurchase("dating.dalnelio.com.iap3");
        });
        btnBuy15000.setOnClickListener(v -> {
            billingManager.launchPurchase("dating.dalnelio.com.iap4");
        });

        // Plays an 80 ms press-down to 96% and an 80 ms release, and only starts BalanceActivity,
        // with the extra PRO, after the release has ended.
        btnGoldMembership.setOnClickListener(v -> {
            v.animate()
                    .scaleX(0.96f)
                    .scaleY(0.96f)
                    .setDuration(80)
                    .withEndAction(() -> {
                        v.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(80)
                                .withEndAction(() -> {
                                    Intent intent = new Intent(this, BalanceActivity.class);
                                    intent.putExtra("PRO" , "PRO");
                                    startActivity(intent);
                                })
                                .start();
                    })
                    .start();
        });

        btnLevelUpgrade.setOnClickListener(v -> upgradeLevel());

    }

    // ==========================================================
    // ترقية المستوى
    // ==========================================================
    private void upgradeLevel() {
        btnLevelUpgrade.setEnabled(false);
        apiAction("https://api.example/api/android/v1/method/account.levelUpgrade.inc.php", true);
    }

    // ==========================================================
    // API Actions
    // ==========================================================
    private void apiAction(String endpoint , boolean levelUp) {
        showLoading(true);
        ApiClient.post(endpoint, null, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    if (!isAlive()) {
                        return;
                    }
                    showLoading(false);
                    try {
                        Gson gson = new Gson();
                        // A refusal (error true, or no flag at all) earns no success toast below.
                        boolean failed = gson.fromJson(response, StoreState.class).error;
                        // نحاول تحليل response إذا كان StoreState كامل
                        if (levelUp) {
                            StoreState updated = gson.fromJson(response, StoreState.class);
                            if (updated != null && !updated.error && updated.daily != null && updated.spin != null && updated.ads != null) {

                                storeState = updated;
                                applyStateToUI();
                                return;
                            }
                        }
                        // إن لم يكن كامل → نعيد تحميل
                        loadStoreState();

                        // loadStoreState has only sent its request at this point, so storeState is
                        // still the state from before this action, and the amount shown is that
                        // state's per-ad value.
                        if (!failed && pendingAdRewardToast && endpoint.equals("https://api.example/api/android/v1/method/reward.watchAd.inc.php")) {
                            pendingAdRewardToast = false;
                            showToast("🎉 ربحت " + storeState.ad_video_value + " نقطة مجانية");
                        }

                        // Reached only when the upgrade reply was not a complete state, because a
                        // complete one returned earlier. runOnUiThread runs this at once, since
                        // the code is already on the UI thread.
                        if (!failed && endpoint.equals("https://api.example/api/android/v1/method/account.levelUpgrade.inc.php")) {
                            runOnUiThread(() -> {
                                if (!isAlive()) {
                                    return;
                                }
                                updatePointsBalance();
                                showToast("🎉 مبروك حصلت على مستوى جديد");
                            });
                        }

                    } catch (Exception e) {
                        // A reply that cannot be parsed, or one that parses to null so that
                        // reading its error flag throws, falls back to a plain reload.
                        loadStoreState();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(() -> {
                    if (!isAlive()) {
                        return;
                    }
                    // Only the upgrade disables its button before the request, so only that
                    // endpoint needs it turned back on here.
                    if (endpoint.equals("https://api.example/api/android/v1/method/account.levelUpgrade.inc.php")) {
                        btnLevelUpgrade.setEnabled(true);
                    }
                    showLoading(false);
                    showToast("خطأ في العملية");
                });
            }
        });
    }

    // ==========================================================
    // الشراء
    // ==========================================================
    private void purchasePoints(int points, String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("points", String.valueOf(points));

        showLoading(true);
        ApiClient.post("/store/purchase", params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    if (!isAlive()) {
                        return;
                    }
                    loadStoreState();
                });
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(() -> {
                    if (!isAlive()) {
                        return;
                    }
                    showLoading(false);
                    showToast("فشل الشراء");
                });
            }
        });
    }

    // ==========================================================
    // عداد يومي
    // ==========================================================
    private void startDailyCountdown(long seconds) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long ms) {

                long h = TimeUnit.MILLISECONDS.toHours(ms);
                long m = TimeUnit.MILLISECONDS.toMinutes(ms) % 60;
                long s = TimeUnit.MILLISECONDS.toSeconds(ms) % 60;

                tvDailyCountdown.setText(
                        String.format(Locale.getDefault(), "يتجدد بعد: %02d:%02d:%02d", h, m, s)
                );
            }

            @Override
            public void onFinish() {
                tvDailyCountdown.setText("🟢 متاح الآن!");
                // A countdown of 0 finishes at once: reloading then would restart it for ever.
                if (seconds > 0) loadStoreState();   // تحديث فوري دون إغلاق الصفحة
            }

        }.start();
    }

    // ==========================================================
    // Loading
    // ==========================================================
    private void showLoading(boolean show) {

        if (!firstPageLoad) {

            loadingOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
            return;
        }

        if (show) {

            hideError();

            skeletonView.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);

            // Deferred with post so the animator starts on a later pass of the main looper, after
            // the visibility change has been processed.
            skeletonView.post(() ->
                    skeletonAnimator.start(skeletonView)
            );

        } else {

            skeletonAnimator.stop();

            skeletonView.setVisibility(View.GONE);
            contentScrollView.setVisibility(View.VISIBLE);

            firstPageLoad = false;
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // ==========================================================
    // Cleanup
    // ==========================================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) countDownTimer.cancel();

        stopSpinCountdown();
        stopAdRefillCountdown();

        stopAdsCountdown();
        stopAdRetryCountdown();


        skeletonAnimator.stop();

        if (preloadHandler != null) {

            preloadHandler.removeCallbacksAndMessages(null);

        }


        if(spinAnimator != null)
            spinAnimator.cancel();
    }

    /**
     * Codes 2025 and 101 both lead to the EMPTY_DEVICE screen after a toast. Any other code only
     * shows a toast, and the screen and storeState stay as they were.
     */
    private void handleApiError(StoreState state){


        switch (state.error_code){

            case 2025:
                showToast("انتهت الجلسة، الرجاء تسجيل الدخول مجدداً");
                showError(ErrorType.EMPTY_DEVICE);
                break;

            case 101:
                showToast("انتهت الجلسة، الرجاء تسجيل الدخول مجدداً");
                showError(ErrorType.EMPTY_DEVICE);
                break;

            default:

                showToast("حدث خطأ في السيرفر");
        }
    }

    /**
     * A new adapter is built on every state apply. A missing calendar leaves the previous adapter
     * in place.
     */
    private void updateDailyCalendar() {

        if (storeState.daily_calendar == null) {

            return;
        }

        recyclerDaily.setAdapter(new DailyAdapter(storeState.daily_calendar));
    }

    // ===================== تدوير العجلة =====================

    private void performSpin() {

        if (spinInProgress) return;

        if (storeState == null ||
                storeState.spin.chances <= 0)
            return;

        spinInProgress = true;

        setSpinEnabled(false);

        showLoading(false);

        ApiClient.post(
                "https://api.example/api/android/v1/method/reward.spin.inc.php",
                null,
                new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {

                        runOnUiThread(() -> {
                            if (!isAlive()) {
                                return;
                            }
                            showLoading(false);

                            try {
                                Gson gson = new Gson();
                                SpinResponse result = gson.fromJson(response, SpinResponse.class);

                                if (result == null || result.error) {
                                    spinInProgress = false;
                                    setSpinEnabled(true);
                                    showToast("فشل الدوران");
                                    return;
                                }
                                // The server decides the winning slice; the animation only shows
                                // it.
                                startSpinAnimation(
                                        result.reward_index,
                                        result.reward_points,
                                        result.remaining_spins
                                );

                            } catch (Exception e) {

                                spinInProgress = false;
                                setSpinEnabled(true);
                                showToast("خطأ في البيانات");
                            }

                        });

                    }

                    @Override
                    public void onError(Exception e) {

                        runOnUiThread(() -> {
                            if (!isAlive()) {
                                return;
                            }
                            showLoading(false);
                            spinInProgress = false;
                            setSpinEnabled(true);
                            showToast("فشل الاتصال");
                        });

                    }

                }
        );

    }
    /**
     * Turns the server's slice index into a rotation. With 8 slices of 45°, index 2 has its center
     * at 112.5°, so the target is 270 - 112.5 = 157.5°. At a current rotation of 100° that leaves
     * 57.5°, and five full turns make the total 1857.5°.
     */
    private void startSpinAnimation(
            int rewardIndex,
            int rewardPoints,
            int remainingSpins
    ) {

        if (storeState == null ||
                storeState.spin == null ||
                storeState.spin.rewards == null ||
                storeState.spin.rewards.length == 0) {

            spinInProgress = false;
            setSpinEnabled(true);
            return;
        }

        int segments = storeState.spin.rewards.length;
        float anglePerSlice = 360f / segments;

        float targetAngle =
                270f - (rewardIndex * anglePerSlice + anglePerSlice / 2f);

        // Java's % keeps the sign of the dividend, so a negative rotation such as -30 gives -30
        // and is shifted to 330.
        float currentRotation = spinWheelView.getRotation() % 360f;

        if (currentRotation < 0) currentRotation += 360f;

        targetAngle -= currentRotation;

        // Keeps the extra turn positive, so the wheel always spins forward.
        if (targetAngle < 0) targetAngle += 360f;

        float finalRotation = targetAngle + 360f * 5f;

        spinAnimator = ObjectAnimator.ofFloat(
                spinWheelView,
                "rotation",
                spinWheelView.getRotation(),
                spinWheelView.getRotation() + finalRotation
        );

        spinAnimator.setDuration(4000);
        spinAnimator.setInterpolator(new DecelerateInterpolator());

        spinAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // The count reported by the spin call is applied before the reload, so the button
                // shows the spins left as soon as the wheel stops.
                storeState.spin.chances = remainingSpins;

                updateSpinButton();

                spinInProgress = false;

                setSpinEnabled(true);

                showToast("ربحت " + rewardPoints + " نقطة!");

                // Reloads the full state to pick up the new balance after the win.
                loadStoreState();
            }

        });

        spinAnimator.start();
    }
    /**
     * Enable state and dimming go together: 0.5 alpha while disabled, 1 when enabled.
     */
    private void setSpinEnabled(boolean enabled){

        btnSpinWheel.setEnabled(enabled);

        btnSpinCenter.setEnabled(enabled);

        if(enabled){

            btnSpinWheel.setAlpha(1f);

            btnSpinCenter.setAlpha(1f);

        }else{

            btnSpinWheel.setAlpha(0.5f);

            btnSpinCenter.setAlpha(0.5f);

        }
    }

    /**
     * Turns tvSpinChances green and replaces its text with the time left until spins reset.
     * updateSpinButton restores the normal color when chances come back.
     */
    private void startSpinCountdown(long seconds) {

        stopSpinCountdown();

        tvSpinChances.setTextColor(getResources().getColor(R.color.green_accent));

        spinCountDownTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                long h = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long m = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                long s = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

                tvSpinChances.setText(
                        String.format(Locale.getDefault(), "يتجدد بعد %02d:%02d:%02d", h, m, s)
                );

            }

            @Override
            public void onFinish() {

                tvSpinChances.setText("🟢 متاح الآن!");

                // As for the daily countdown: a countdown of 0 does not reload for ever.
                if (seconds > 0) loadStoreState(); // يعيد تفعيل العجلة

            }

        }.start();

    }
    private void stopSpinCountdown(){

        if(spinCountDownTimer != null){

            spinCountDownTimer.cancel();
            spinCountDownTimer = null;

        }

    }

    /**
     * Assigned in initViews and written in updateAdProgress.
     */
    private TextView tvPointsPerAd;

    /**
     * Shows the largest value in the wheel's rewards; [10, 50, 200, 20] shows 200. An empty or
     * missing array leaves the label unchanged.
     */
    private void updateGrandPrize() {

        if (storeState == null ||
                storeState.spin == null ||
                storeState.spin.rewards == null ||
                storeState.spin.rewards.length == 0) {

            return;
        }

        int max = storeState.spin.rewards[0];

        for (int reward : storeState.spin.rewards) {

            if (reward > max) {
                max = reward;
            }
        }

        tvGrandPrizePoints.setText(
                String.format(Locale.getDefault(), "%,d", max)
        );
    }
    /**
     * Shows minutes and seconds only, with minutes not wrapped at 60; 125 s shows 02:05. Each tick
     * disables the ad buttons again. At the end a load is requested, and the button state is
     * checked again 1500 ms later.
     */
    private void startAdRefillCountdown(long seconds) {

        stopAdRefillCountdown();

        adRefillTimer = new CountDownTimer(seconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                long sLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                long minutes = sLeft / 60;
                long secs = sLeft % 60;

                btnWatchAd.setText(
                        String.format(Locale.getDefault(),
                                "📺 إعلان جديد خلال %02d:%02d",
                                minutes, secs)
                );

                btnWatchAd.setEnabled(false);
                btnWatchAdPlay.setEnabled(false);
            }

            @Override
            public void onFinish() {

                btnWatchAd.setText("جارٍ البحث عن إعلان...");

                btnWatchAd.setEnabled(false);
                btnWatchAdPlay.setEnabled(false);

                if (AdManager.isInitialized()) {

                    // إعادة المحاولة يدوياً
                    AdManager.getInstance()
                            .reloadIfAllowed(
                                    AdPlacement.POINTS_REWARD
                            );
                }

                // بعد ثانية ونصف نفحص الحالة
                btnWatchAd.postDelayed(
                        PointsStoreActivity.this::updateRewardAdButtonState,
                        1500
                );
            }

        }.start();
    }
    /**
     * Cancels and clears the field, so a later start or stop has no old timer to act on.
     */
    private void stopAdRefillCountdown() {

        if (adRefillTimer != null) {
            adRefillTimer.cancel();
            adRefillTimer = null;
        }
    }

    /**
     * Ads are refused when the section is missing or disabled, or when the limit is reached and a
     * reset is still pending. For example, watched 10 of 10 with reset 3600 gives false, but with
     * reset 0 it gives true.
     */
    private boolean isAdAllowedByStore() {

        if (storeState == null || storeState.ads == null) {
            return false;
        }

        if (!storeState.ads.enabled) {
            return false;
        }

        int watched = storeState.ads.watched;
        int max = storeState.ads.max;

        long reset = storeState.ads.reset_countdown;

        // إذا مازال هناك إعلانات
        return watched < max || reset <= 0;
    }
    /**
     * The points are looked up here and passed along, so the server request and the success toast
     * use the same value. Crediting happens only after the server has verified the purchase.
     */
    @Override
    public void onPurchaseSuccess(String productId, String orderId, String purchaseToken, long purchaseTime) {

        int pointsToAdd = getPointsForProduct(productId);

        runOnUiThread(() -> {

            if (!isAlive()) {
                return;
            }

            verifyAndCreditPurchase(productId, pointsToAdd, orderId, purchaseToken, purchaseTime);

        });
    }
    /**
     * Crediting happens on the server. The purchase is consumed only when the reply has error
     * false; because the flag defaults to true, a reply without it counts as a failure and leaves
     * the purchase unconsumed. A network failure offers a retry with the same arguments.
     */
    private void verifyAndCreditPurchase(String productId, int pointsToAdd, String orderId, String purchaseToken, long purchaseTime) {

        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("clientId", "1");
        params.put("accountId", Long.toString(App.getInstance().getId()));
        params.put("accessToken", App.getInstance().getAccessToken());
        params.put("productId", productId);
        params.put("funds", String.valueOf(pointsToAdd));
        params.put("orderId", orderId);
        params.put("purchaseToken", purchaseToken);
        params.put("buyTime", String.valueOf(purchaseTime));

        ApiClient.post("https://api.example/api/android/v1/method/account.add_funds.inc.php", params, new ApiClient.ApiCallback() {

                @Override
                public void onSuccess(String response) {

                    runOnUiThread(() -> {

                        if (!isAlive()) {
                            return;
                        }

                        showLoading(false);

                        try {

                            JSONObject json = new JSONObject(response);

                            boolean error = json.optBoolean("error", true);
                            boolean duplicate = json.optBoolean("duplicate", false);
                            int balance = json.optInt("balance", 0);

                            if (!error) {

                                // Consumed only after the server has credited the points, so a
                                // failed credit leaves the purchase open for another attempt.
                                billingManager.acknowledgeAndConsume(purchaseToken);
                                // 🔹 تحديث الرصيد داخل App
                                if (balance > 0) {

                                    // balance defaults to 0 when absent, so the check keeps a
                                    // reply without a balance from zeroing the value held in App.
                                    App.getInstance().setBalance(balance);

                                }

                                // A purchase the server reports as already credited is still
                                // consumed and reloaded, but it gets no toast.
                                if (!duplicate) {
                                    showToast("🎉 تمت إضافة " + pointsToAdd + " نقطة!");
                                }

                                loadStoreState();

                            } else {

                                showToast("فشل التحقق من الشراء");
                            }

                        } catch (Exception e) {

                            // A reply that cannot be parsed only reloads the state, and the
                            // purchase is not consumed.
                            loadStoreState();
                        }

                    });
                }

                @Override
                public void onError(Exception e) {

                    runOnUiThread(() -> {

                        if (!isAlive()) {
                            return;
                        }

                        showLoading(false);

                        showPurchaseRetryDialog(productId, pointsToAdd, orderId, purchaseToken, purchaseTime);
                    });
                }
            });
    }
    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose. Retry repeats
     * the same verification; Later just closes it and leaves the purchase unconsumed.
     */
    private void showPurchaseRetryDialog(String productId, int pointsToAdd, String orderId, String purchaseToken, long purchaseTime) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("فشل الاتصال")
                .setMessage("لم نتمكن من إضافة النقاط.\nهل تريد إعادة المحاولة؟")
                .setCancelable(false)
                .setPositiveButton("إعادة المحاولة", (d, w) ->
                        verifyAndCreditPurchase(productId, pointsToAdd, orderId, purchaseToken, purchaseTime)
                )
                .setNegativeButton("لاحقاً", null)
                .show();
    }

    /**
     * Maps each store product id to the points sent to the server. Any unknown id returns 0.
     */
    public static int getPointsForProduct(String productId) {
        switch (productId) {
            case "dating.dalnelio.com.iap1": return 50;
            case "dating.dalnelio.com.iap2": return 120;
            case "dating.dalnelio.com.iap3": return 200;
            case "dating.dalnelio.com.iap4": return 1200;
            default: return 0;
        }
    }

    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPurchaseFailed(String error) {
        Toast.makeText(this, "فشل الشراء: " + error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Guard used by every callback that arrives after an asynchronous call, before it touches
     * views.
     */
    private boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }
}
