/*
 * Wraps a Vungle rewarded ad for diagnosis only, and logs rather than acts. load builds a new
 * RewardedAd, registers this object as its listener and starts loading, and play shows the ad only
 * if the SDK says it can play. Every callback only writes to the ADS_DEBUG log. No reward is
 * granted and no state is kept beyond the ad reference, so load must run and finish before play
 * does anything.
 */
package com.dalneLio.dating.core.admanager;

import android.app.Activity;
import android.util.Log;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

public class LiftoffDebugRewarded implements RewardedAdListener {

    private static final String TAG = "ADS_DEBUG";

    private final Activity activity;
    private final String placementId;
    private RewardedAd rewardedAd;

    public LiftoffDebugRewarded(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void load() {
        // Log SDK Version
        Log.d(TAG, "SDK version = " + VungleAds.getSdkVersion());

        // Log Placement ID
        Log.d(TAG, "Placement = [" + placementId + "]");
        // The brackets around the ID and this length make leading or trailing whitespace in the
        // placement ID visible in the log.
        Log.d(TAG, "Placement length = " + placementId.length());

        // Each call creates a fresh ad object and replaces the reference to any earlier one.
        rewardedAd = new RewardedAd(
                activity,
                placementId,
                new AdConfig()
        );

        // This object is the listener, so every SDK event for this ad ends in one of the logging
        // callbacks below.
        rewardedAd.setAdListener(this);

        Log.d(TAG, "Calling load()");
        rewardedAd.load(placementId);
    }

    public void play() {

        // The null check covers play before load, and canPlayAd covers an ad that is still loading
        // or can no longer play.
        if (rewardedAd != null && rewardedAd.canPlayAd()) {
            Log.d(TAG, "Calling play()");
            rewardedAd.play(activity);
        } else {
            Log.d(TAG, "Ad not ready to play");
        }
    }

    // ---------------- CALLBACKS ----------------

    @Override
    public void onAdLoaded(BaseAd baseAd) {
        Log.d(TAG, "onAdLoaded creativeId=" + baseAd.getCreativeId());
    }

    @Override
    public void onAdFailedToLoad(BaseAd baseAd, VungleError error) {
        Log.e(TAG, "onAdFailedToLoad: " + error.getLocalizedMessage());
    }

    @Override
    public void onAdStart(BaseAd baseAd) {
        Log.d(TAG, "onAdStart");
    }

    @Override
    public void onAdEnd(BaseAd baseAd) {
        Log.d(TAG, "onAdEnd");
    }

    @Override
    public void onAdClicked(BaseAd baseAd) {
        Log.d(TAG, "onAdClicked");
    }

    @Override
    public void onAdImpression(BaseAd baseAd) {
        Log.d(TAG, "onAdImpression");
    }

    @Override
    public void onAdLeftApplication(BaseAd baseAd) {
        Log.d(TAG, "onAdLeftApplication");
    }

    @Override
    public void onAdRewarded(BaseAd baseAd) {
        Log.d(TAG, "onAdRewarded");
    }

    @Override
    public void onAdFailedToPlay(BaseAd baseAd, VungleError error) {
        Log.e(TAG, "onAdFailedToPlay: " + error.getLocalizedMessage());
    }
}
