// Stand-in for the Google Mobile Ads SDK in this project's stubs/ (not the real SDK).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private FullScreenContentCallback callback;
    private boolean shown = false;

    private RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        // Unlike the real SDK, loading always succeeds with no network fetch, ignoring adUnitId
        // and request, so onAdFailedToLoad is never called.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        Handler main = new Handler(Looper.getMainLooper());
        FullScreenContentCallback cb = callback;
        if (shown) {
            main.post(() -> {
                if (cb != null) cb.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown."));
            });
            return;
        }
        shown = true;
        // Nothing is displayed: the reward and the dismissal follow at once.
        main.post(() -> {
            if (cb != null) cb.onAdShowedFullScreenContent();
        });
        main.post(() -> {
            if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem() {});
        });
        main.post(() -> {
            if (cb != null) cb.onAdDismissedFullScreenContent();
        });
    }
}
