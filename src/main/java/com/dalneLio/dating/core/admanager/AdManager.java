/*
 * Process-wide singleton that loads and shows rewarded, interstitial and profile native ads
 * through Google Mobile Ads holders and the Liftoff-named holder classes. It picks between them by
 * walking the ordered source lists held by App. Each rewarded placement keeps its own index into
 * the rewarded source list, while all interstitials share one index. A failed load or a show that
 * finds nothing ready advances the index to the next source; the index goes back to 0 after a
 * reward, a dismissed interstitial or an exhausted list. Call init before getInstance, and preload
 * before showing, since show methods only display what is already loaded.
 */
package com.dalneLio.dating.core.admanager;

import android.app.Activity;
import android.content.Context;

import com.dalneLio.dating.R;
import com.dalneLio.dating.app.App;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdManager {

    /**
     * Set once by init and returned by getInstance.
     */
    private static AdManager instance;

    /**
     * The application context, so the singleton does not hold the Context passed to init, which
     * may be an Activity.
     */
    private final Context appContext;

    /**
     * Only LIKES_REWARD and POINTS_REWARD are filled in the constructor; any other placement finds
     * null here, and the preload and show methods then return early.
     */
    private final Map<AdPlacement, String> rewardedAdUnits = new HashMap<>();

    private final Map<AdPlacement, RewardedAdHolder> rewardedHolders = new HashMap<>();

    /**
     * Only one listener is kept; setting a new one replaces the old, and null stops notifications.
     */
    private RewardedStateListener stateListener;

    /**
     * Cached native ad, the time it was loaded and an in-flight flag, which together let
     * loadProfileNativeAd reuse the ad and avoid overlapping requests.
     */
    private NativeAd profileNativeAd = null;
    private long profileNativeLastLoadTime = 0;
    /**
     * 60 × 1000 = 60000 ms, the window in which the cached native ad is handed out again instead
     * of being reloaded.
     */
    private static final long PROFILE_NATIVE_COOLDOWN_MS = 60 * 1000; // 1 min
    private boolean isProfileNativeLoading = false;

    private InterstitialAdHolder interstitialHolder;

    private LiftoffInterstitialHolder liftoffInterstitialHolder;
    /*************************LIFTOFF-REWARDED-ADS*******************************/
    private final Map<AdPlacement, String> liftoffRewardedUnits = new HashMap<>();
    private final Map<AdPlacement, LiftoffRewardedHolder> liftoffHolders = new HashMap<>();

    /**
     * Per-placement position in App's rewarded source list; a missing entry counts as 0.
     */
    private final Map<AdPlacement, Integer> rewardedNetworkIndex = new HashMap<>();
    /**
     * One position shared by all interstitial calls.
     */
    private int interstitialNetworkIndex = 0;

    private AdManager(Context context) {
        this.appContext = context.getApplicationContext();

        interstitialHolder = new InterstitialAdHolder();
        liftoffInterstitialHolder = new LiftoffInterstitialHolder();

        rewardedAdUnits.put(
                AdPlacement.LIKES_REWARD,
                appContext.getString(R.string.rewarded_ad_unit_likes_id)
        );
        rewardedAdUnits.put(
                AdPlacement.POINTS_REWARD,
                appContext.getString(R.string.rewarded_ad_unit_id)
        );
        liftoffRewardedUnits.put(AdPlacement.LIKES_REWARD, appContext.getString(R.string.liftoff_rewarded_likes_id));
        liftoffRewardedUnits.put(AdPlacement.POINTS_REWARD, appContext.getString(R.string.liftoff_rewarded_points_id));

        liftoffInterstitialUnit = appContext.getString(R.string.liftoff_intersitial_ad_unit_id);

        LiftoffRewardedHolder likesHolder = new LiftoffRewardedHolder();
        LiftoffRewardedHolder pointsHolder = new LiftoffRewardedHolder();

        liftoffHolders.put(AdPlacement.LIKES_REWARD, likesHolder);
        liftoffHolders.put(AdPlacement.POINTS_REWARD, pointsHolder);

        // Each state change is mapped to RewardedAdHolder.State for the shared listener. FAILED
        // also advances this placement to its next source and preloads it there.
        likesHolder.setStateListener(state -> {
            notifyStateChanged(
                    AdPlacement.LIKES_REWARD,
                    convertLiftoffState(state)
            );

            if (state == LiftoffRewardedHolder.State.FAILED) {
                handleRewardedFail(AdPlacement.LIKES_REWARD);
            }
        });

        pointsHolder.setStateListener(state -> {
            notifyStateChanged(
                    AdPlacement.POINTS_REWARD,
                    convertLiftoffState(state)
            );

            if (state == LiftoffRewardedHolder.State.FAILED) {
                handleRewardedFail(AdPlacement.POINTS_REWARD);
            }
        });
        // A failed load of either interstitial holder moves on to the next source.
        liftoffInterstitialHolder.setStateListener(state -> {
            if (state == LiftoffInterstitialHolder.State.FAILED) {
                handleInterstitialFail();
            }
        });
        interstitialHolder.setOnLoadFailed(this::handleInterstitialFail);

        RewardedAdHolder likesRewardedHolder = new RewardedAdHolder();
        RewardedAdHolder pointsRewardedHolder = new RewardedAdHolder();

        // Same wiring as the other holder pair, without the state mapping, because these holders
        // already use RewardedAdHolder.State.
        likesRewardedHolder.setStateListener(state -> {
            notifyStateChanged(AdPlacement.LIKES_REWARD, state);
            if (state == RewardedAdHolder.State.FAILED) {
                handleRewardedFail(AdPlacement.LIKES_REWARD);
            }
        });

        pointsRewardedHolder.setStateListener(state -> {
            notifyStateChanged(AdPlacement.POINTS_REWARD, state);
            if (state == RewardedAdHolder.State.FAILED) {
                handleRewardedFail(AdPlacement.POINTS_REWARD);
            }
        });

        rewardedHolders.put(AdPlacement.LIKES_REWARD, likesRewardedHolder);
        rewardedHolders.put(AdPlacement.POINTS_REWARD, pointsRewardedHolder);
    }

    /* ---------------- INIT ---------------- */

    public static synchronized void init(Context context) {
        // Later calls are ignored, so the Context from the first call is the one kept.
        if (instance == null) {
            instance = new AdManager(context);
        }
    }

    /**
     * Throws until init has run; isInitialized lets callers check first without the exception.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AdManager not initialized");
        }
        return instance;
    }

    /**
     * Only consent is checked here; the admob and rewarded-ads flags are checked by
     * reloadIfAllowed. A holder that is already ready or loading is left alone, so repeated calls
     * do not start overlapping loads.
     */
    public void preloadRewarded(AdPlacement placement) {

        if (!ConsentManager.canShowAds()) {
            return;
        }
        String network = getCurrentRewardedNetwork(placement);

        // Any source other than "liftoff", unknown names included, falls through to the AdMob
        // holders.
        switch (network) {

            case "liftoff": {

                LiftoffRewardedHolder holder =
                        liftoffHolders.get(placement);

                String unitId =
                        liftoffRewardedUnits.get(placement);
                if (holder == null || unitId == null) return;

                if (!holder.isReady() && !holder.isLoading()) {
                    holder.load(appContext, unitId);
                }
                return;
            }

            case "admob":
            default: {

                RewardedAdHolder holder =
                        rewardedHolders.get(placement);

                String unitId =
                        rewardedAdUnits.get(placement);

                if (holder == null || unitId == null) return;

                if (!holder.isReady() && !holder.isLoading()) {
                    holder.load(appContext, unitId);
                }
            }
        }
    }

    /**
     * Returns true once a holder's show has started, and the outcome then arrives through the
     * callback. It returns false for a missing, finishing or destroyed activity without calling
     * the callback at all.
     */
    public boolean showRewarded(
            Activity activity,
            AdPlacement placement,
            RewardCallback callback
    ) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // Both App flags must equal 1; any other value reports failure through the callback.
        if (App.getAdmob() != 1 || App.getInstance().getAllowRewardedAds() != 1) {
            callback.onAdFailed("Rewarded ads disabled");
            return false;
        }
        if (!ConsentManager.canShowAds()) {
            callback.onAdFailed("Consent not resolved");
            return false;
        }

        String network = getCurrentRewardedNetwork(placement);

        // ===== LIFTOFF =====
        if ("liftoff".equals(network)) {

            LiftoffRewardedHolder holder =
                    liftoffHolders.get(placement);

            if (holder == null || !holder.isReady()) {

                // Tries the next source by recursion. With sources ["admob","liftoff"] and nothing
                // loaded: index 0 is not ready, so it moves to 1 and recurses; liftoff is not
                // ready either, and 2 ≥ 2 resets to 0 and returns false. The caller then gets "Not
                // loaded", and the first source is preloaded.
                if (moveToNextNetwork(placement)) {
                    return showRewarded(activity, placement, callback);
                }

                callback.onAdFailed("Not loaded");
                reloadIfAllowed(placement);
                return false;
            }

            holder.show(activity, new RewardCallback() {
                @Override
                public void onRewardEarned() {
                    // A reward restarts the next attempt from the first source.
                    rewardedNetworkIndex.put(placement, 0);
                    callback.onRewardEarned();
                }

                @Override
                public void onAdClosed() {
                    callback.onAdClosed();
                    // Closing preloads whichever source the index points at, so another ad is on
                    // the way for the next call.
                    reloadIfAllowed(placement);
                }

                @Override
                public void onAdFailed(String reason) {
                    if (moveToNextNetwork(placement)) {
                        // The next source reports its own outcome, failure included.
                        showRewarded(activity, placement, callback);
                        return;
                    }
                    // Every source has been tried, so the index goes back to the start before the
                    // failure is reported.
                    rewardedNetworkIndex.put(placement, 0);
                    callback.onAdFailed(reason);
                }
            });
            return true;
        }

        // ===== ADMOB  =====
        RewardedAdHolder holder =
                rewardedHolders.get(placement);

        if (holder == null || !holder.isReady()) {

            if (moveToNextNetwork(placement)) {
                return showRewarded(activity, placement, callback);
            }

            callback.onAdFailed("Not loaded");
            reloadIfAllowed(placement);
            return false;
        }

        // The AdMob holder takes three Runnables, in order: reward earned, closed and show failed.
        holder.show(
                activity,
                () -> {
                    rewardedNetworkIndex.put(placement, 0);
                    callback.onRewardEarned();
                },
                () -> {
                    callback.onAdClosed();
                    reloadIfAllowed(placement);
                },
                () -> {
                    if (moveToNextNetwork(placement)) {
                        // The next source reports its own outcome, failure included.
                        showRewarded(activity, placement, callback);
                        return;
                    }
                    rewardedNetworkIndex.put(placement, 0);
                    callback.onAdFailed("Show failed");
                }
        );
        return true;
    }

    /* ---------------- INTERSTITIAL ---------------- */

    private String liftoffInterstitialUnit;

    /**
     * Shows only an ad that is already loaded and checks consent but not the App ad flags.
     * onDismiss runs only after a show attempt; when no source is ready, the method returns
     * without calling it.
     */
    public void showInterstitialIfReady(
            Activity activity,
            Runnable onDismiss
    ) {
        if (!ConsentManager.canShowAds()) {
            return;
        }

        String network = getCurrentInterstitialNetwork();

        if ("liftoff".equals(network)) {

            if (!liftoffInterstitialHolder.isReady()) {

                // Same recursive walk as the rewarded path; when the list is exhausted, the index
                // is reset and nothing is shown.
                if (moveToNextInterstitialNetwork()) {
                    showInterstitialIfReady(activity, onDismiss);
                    return;
                }

                interstitialNetworkIndex = 0;
                return;
            }

            // The first Runnable runs on dismissal and the second on a show failure.
            liftoffInterstitialHolder.show(
                    activity,
                    () -> {
                        interstitialNetworkIndex = 0;
                        if (onDismiss != null) onDismiss.run();
                    },
                    () -> {

                        // After a show failure, the next source is used only if it is already
                        // loaded. Otherwise the index resets and onDismiss still runs, so the
                        // caller's flow goes on.
                        if (moveToNextInterstitialNetwork() && isCurrentInterstitialReady()) {
                            showInterstitialIfReady(activity, onDismiss);
                            return;
                        }

                        interstitialNetworkIndex = 0;
                        if (onDismiss != null) onDismiss.run();
                    }
            );
            return;
        }

//        ================= ADMOB =================
        if (!interstitialHolder.isReady()) {

            // Same fallback as the liftoff branch when the AdMob interstitial is not loaded.
            if (moveToNextInterstitialNetwork()) {
                showInterstitialIfReady(activity, onDismiss);
                return;
            }

            interstitialNetworkIndex = 0;
            return;
        }

        interstitialHolder.show(
                activity,
                () -> {
                    interstitialNetworkIndex = 0;
                    if (onDismiss != null) onDismiss.run();
                },
                () -> {

                    if (moveToNextInterstitialNetwork() && isCurrentInterstitialReady()) {
                        showInterstitialIfReady(activity, onDismiss);
                        return;
                    }

                    interstitialNetworkIndex = 0;
                    if (onDismiss != null) onDismiss.run();
                }
        );
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Adds the App flag checks that preloadRewarded skips, so automatic reloads stop when rewarded
     * ads are turned off.
     */
    public void reloadIfAllowed(AdPlacement placement) {

        if (App.getAdmob() != 1 ||
                App.getInstance().getAllowRewardedAds() != 1) return;

        preloadRewarded(placement);
    }

    /**
     * Reports the state of the placement's current source only. A placement with no holder reads
     * as FAILED.
     */
    public RewardedAdHolder.State getRewardedState(AdPlacement placement) {

        String network = getCurrentRewardedNetwork(placement);

        // ===== LIFTOFF =====
        if ("liftoff".equals(network)) {

            LiftoffRewardedHolder holder =
                    liftoffHolders.get(placement);

            if (holder == null) {
                return RewardedAdHolder.State.FAILED;
            }

            switch (holder.getState()) {
                case READY:
                    return RewardedAdHolder.State.READY;
                case LOADING:
                    return RewardedAdHolder.State.LOADING;
                case FAILED:
                    return RewardedAdHolder.State.FAILED;
                default:
                    return RewardedAdHolder.State.IDLE;
            }
        }

        // ===== ADMOB =====
        RewardedAdHolder holder =
                rewardedHolders.get(placement);

        return holder != null
                ? holder.getState()
                : RewardedAdHolder.State.FAILED;
    }

    /**
     * Always reads the AdMob holder, whatever the current source is; getRewardFailReason follows
     * the current source.
     */
    public RewardedAdHolder.FailReason getAdmobRewardedFailReason(AdPlacement placement) {

        RewardedAdHolder holder =
                rewardedHolders.get(placement);

        return holder != null
                ? holder.getLastFailReason()
                : RewardedAdHolder.FailReason.NONE;
    }

    public void setRewardedStateListener(RewardedStateListener listener) {
        this.stateListener = listener;
    }

    private void notifyStateChanged(
            AdPlacement placement,
            RewardedAdHolder.State state
    ) {
        if (stateListener != null) {
            stateListener.onStateChanged(placement, state);
        }
    }

    public interface RewardedStateListener {
        void onStateChanged(AdPlacement placement, RewardedAdHolder.State state);
    }


    /**
     * Loads only the current interstitial source, and skips it when that holder is ready or
     * already loading.
     */
    public void preloadInterstitial() {

        if (App.getAdmob() != 1 ||
                App.getinterstitialAdValue() != 1) return;

        if (!ConsentManager.canShowAds()) {
            return;
        }

        String network = getCurrentInterstitialNetwork();

        switch (network) {

            case "liftoff":

                if (liftoffInterstitialHolder.isReady()
                        || liftoffInterstitialHolder.isLoading()) return;

                liftoffInterstitialHolder.load(
                        appContext,
                        liftoffInterstitialUnit
                );
                return;

            case "admob":
            default:

                if (interstitialHolder.isReady()
                        || interstitialHolder.isLoading()) return;

                interstitialHolder.load(
                        appContext,
                        appContext.getString(R.string.intersitial_ad_unit_id)
                );
        }
    }

    /**
     * Hands a native ad to the listener, reusing the cached one for up to a minute after its load.
     */
    public void loadProfileNativeAd(Context context, NativeAd.OnNativeAdLoadedListener listener) {

        // While a request is in flight, further calls return at once and their listeners are never
        // called.
        if (isProfileNativeLoading) return;

        long now = System.currentTimeMillis();

        // Ad exists & is not expired → reuse
        if (profileNativeAd != null &&
                (now - profileNativeLastLoadTime) < PROFILE_NATIVE_COOLDOWN_MS) {

            // For example, an ad loaded at t=0 and requested again at t=45000 ms is reused, since
            // 45000 < 60000; at t=61000 a new request starts.
            listener.onNativeAdLoaded(profileNativeAd);
            return;
        }

        isProfileNativeLoading = true;

        NativeAdOptions options = new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .build();

        new AdLoader.Builder(
                appContext,
                appContext.getString(R.string.profile_native_ad_unit_id)
        )
                .withNativeAdOptions(options)
                .forNativeAd(nativeAd -> {

                    // cleanup old ad
                    if (profileNativeAd != null) {
                        // The previous ad is destroyed before the new one replaces it, so only one
                        // native ad is held at a time.
                        profileNativeAd.destroy();
                    }

                    profileNativeAd = nativeAd;
                    profileNativeLastLoadTime = System.currentTimeMillis();
                    isProfileNativeLoading = false;

                    listener.onNativeAdLoaded(nativeAd);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // On failure, the cached ad is passed on however old it is. With no cached
                        // ad, the listener is not called.
                        isProfileNativeLoading = false;

                        // fallback to last ad if available
                        if (profileNativeAd != null) {
                            listener.onNativeAdLoaded(profileNativeAd);
                        }
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Resetting the load time to 0 with the ad makes the next loadProfileNativeAd call request a
     * fresh ad.
     */
    public void destroyProfileNativeAd() {
        if (profileNativeAd != null) {
            profileNativeAd.destroy();
            profileNativeAd = null;
            profileNativeLastLoadTime = 0;
        }
    }


    /**
     * Maps the Liftoff holder's fail reason onto RewardedAdHolder.FailReason for the current
     * source, and any unlisted reason becomes NONE.
     */
    public RewardedAdHolder.FailReason getRewardFailReason(
            AdPlacement placement) {

        String network = getCurrentRewardedNetwork(placement);

        // ===== LIFTOFF =====
        if ("liftoff".equals(network)) {

            LiftoffRewardedHolder holder =
                    liftoffHolders.get(placement);

            if (holder == null) {
                return RewardedAdHolder.FailReason.NONE;
            }

            switch (holder.getLastFailReason()) {
                case NO_FILL:
                    return RewardedAdHolder.FailReason.NO_FILL;
                case NETWORK:
                    return RewardedAdHolder.FailReason.NETWORK;
                case INTERNAL:
                    return RewardedAdHolder.FailReason.INTERNAL;
                default:
                    return RewardedAdHolder.FailReason.NONE;
            }
        }

        // ===== ADMOB =====
        RewardedAdHolder holder =
                rewardedHolders.get(placement);

        if (holder == null) {
            return RewardedAdHolder.FailReason.NONE;
        }

        return holder.getLastFailReason();
    }

    /**
     * Falls back to "admob" for a null or empty list, a null or empty entry or any Throwable, so a
     * source name is always returned.
     */
    private String getCurrentRewardedNetwork(AdPlacement placement) {
        try {
            Integer index = rewardedNetworkIndex.get(placement);
            if (index == null) index = 0;

            List<String> sources =
                    App.getInstance().getRewardedSources();

            if (sources == null || sources.isEmpty()) {
                return "admob";
            }

            // The stored index can pass the end if the source list has shrunk since; it wraps to 0
            // and is saved.
            if (index >= sources.size()) {
                index = 0;
                rewardedNetworkIndex.put(placement, 0);
            }

            String src = sources.get(index);

            if (src == null || src.isEmpty()) {
                return "admob";
            }

            // Lower-cased so that an entry such as "Liftoff" matches the "liftoff" comparisons.
            return src.toLowerCase();

        } catch (Throwable t) {
            return "admob";
        }
    }

    /**
     * Returns true only when a further source exists. With two sources and a current index of 1,
     * the index becomes 2 ≥ 2, so it resets to 0 and returns false.
     */
    private boolean moveToNextNetwork(AdPlacement placement) {
        try {
            List<String> sources =
                    App.getInstance().getRewardedSources();

            if (sources == null || sources.isEmpty()) {
                rewardedNetworkIndex.put(placement, 0);
                return false;
            }

            Integer current = rewardedNetworkIndex.get(placement);
            if (current == null) current = 0;

            current++;

            if (current >= sources.size()) {
                rewardedNetworkIndex.put(placement, 0);
                return false;
            }

            rewardedNetworkIndex.put(placement, current);
            return true;

        } catch (Throwable t) {
            rewardedNetworkIndex.put(placement, 0);
            return false;
        }
    }

    /**
     * Called from the holder listeners on a FAILED load. It preloads the next source if one
     * remains; an exhausted list only resets the index, so a run of failures ends instead of
     * looping.
     */
    private void handleRewardedFail(AdPlacement placement) {
        try {
            if (moveToNextNetwork(placement)) {
                preloadRewarded(placement);
            } else {
                rewardedNetworkIndex.put(placement, 0);
            }
        } catch (Throwable t) {
            // If anything throws, it restarts from the first source and preloads it once.
            rewardedNetworkIndex.put(placement, 0);
            preloadRewarded(placement);
        }
    }

    // ============================
//  LIFTOFF → COMMON STATE MAP
// ============================
    private RewardedAdHolder.State convertLiftoffState(
            LiftoffRewardedHolder.State s) {

        // Any state other than READY, LOADING or FAILED maps to IDLE.
        switch (s) {
            case READY:
                return RewardedAdHolder.State.READY;

            case LOADING:
                return RewardedAdHolder.State.LOADING;

            case FAILED:
                return RewardedAdHolder.State.FAILED;

            default:
                return RewardedAdHolder.State.IDLE;
        }
    }

    /**
     * Same fallbacks as getCurrentRewardedNetwork, but using the shared interstitial index.
     */
    private String getCurrentInterstitialNetwork() {
        try {
            List<String> sources =
                    App.getInstance().getInterstitialSources();

            if (sources == null || sources.isEmpty()) {
                return "admob";
            }

            if (interstitialNetworkIndex >= sources.size()) {
                interstitialNetworkIndex = 0;
            }

            String src = sources.get(interstitialNetworkIndex);

            if (src == null || src.isEmpty()) {
                return "admob";
            }

            return src.toLowerCase();

        } catch (Throwable t) {
            return "admob";
        }
    }

    /**
     * Checks readiness of whichever source the shared index now selects; used after a show failure
     * to decide whether to retry at once.
     */
    private boolean isCurrentInterstitialReady() {
        return "liftoff".equals(getCurrentInterstitialNetwork())
                ? liftoffInterstitialHolder.isReady()
                : interstitialHolder.isReady();
    }

    /**
     * Same advance-or-reset rule as moveToNextNetwork, applied to the shared interstitial index.
     */
    private boolean moveToNextInterstitialNetwork() {
        try {
            List<String> sources =
                    App.getInstance().getInterstitialSources();

            if (sources == null || sources.isEmpty()) {
                interstitialNetworkIndex = 0;
                return false;
            }

            interstitialNetworkIndex++;

            if (interstitialNetworkIndex >= sources.size()) {
                interstitialNetworkIndex = 0;
                return false;
            }

            return true;

        } catch (Throwable t) {
            interstitialNetworkIndex = 0;
            return false;
        }
    }

    /**
     * Called when either interstitial holder fails to load. It preloads the next source, or resets
     * to the first source without loading once the list is used up.
     */
    private void handleInterstitialFail() {
        try {
            if (moveToNextInterstitialNetwork()) {
                preloadInterstitial();
            } else {
                interstitialNetworkIndex = 0;
            }
        } catch (Throwable t) {
            interstitialNetworkIndex = 0;
            preloadInterstitial();
        }
    }
}
