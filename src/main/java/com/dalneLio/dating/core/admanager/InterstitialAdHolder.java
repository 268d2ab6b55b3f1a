/*
 * Keeps at most one Google interstitial. load fetches it asynchronously into interstitialAd, and
 * show plays it and drops it on dismissal or show failure, so each showing needs a new load. The
 * loading flag and the held ad guard load against overlapping or repeated requests, while state
 * mirrors the same lifecycle for callers. isReady looks only at the ad, not at state, and an
 * optional onLoadFailed hook runs after each failed load.
 */
package com.dalneLio.dating.core.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdHolder {

    public enum State { IDLE, LOADING, READY, FAILED }

    private InterstitialAd interstitialAd;
    private State state = State.IDLE;
    private boolean loading = false;
    private Runnable onLoadFailed;

    /** Runs after a load fails, so the owner can move on to another source. */
    public void setOnLoadFailed(Runnable listener) {
        this.onLoadFailed = listener;
    }

    public boolean isReady() {
        return interstitialAd != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public State getState() {
        return state;
    }

    public void load(Context context, String adUnitId) {

        // A call made while a request is in flight or an ad is already held does nothing and is
        // not queued.
        if (loading || interstitialAd != null) return;

        loading = true;
        state = State.LOADING;

        InterstitialAd.load(
                context,
                adUnitId,
                AdRequestFactory.create(),
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        loading = false;
                        state = State.READY;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        loading = false;
                        state = State.FAILED;
                        if (onLoadFailed != null) onLoadFailed.run();
                    }
                }
        );
    }

    public void show(Activity activity, Runnable onClosed, Runnable onFailed) {

        if (interstitialAd == null) {
            // Showing with no ad fails synchronously through onFailed, and onClosed is not called.
            state = State.FAILED;
            onFailed.run();
            return;
        }

        // The callback is attached before show so that both dismissal and show errors clear the ad
        // and reach the caller.
        interstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dropping the ad makes isReady false, so the next load call is no longer
                        // ignored.
                        interstitialAd = null;
                        state = State.IDLE;
                        onClosed.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                        state = State.FAILED;
                        onFailed.run();
                    }
                }
        );

        interstitialAd.show(activity);
    }
}
