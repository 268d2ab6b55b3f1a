/*
 * Keeps at most one Google rewarded ad. load requests it with the shared AdRequest, stores it on
 * success, and on failure records a FailReason from the error code. show attaches a full-screen
 * callback, plays the ad, and forwards the reward, the close and any failure to three runnables.
 * The ad is dropped after dismissal or a show error, so each showing needs a new load. State
 * changes go through setState, which notifies an optional StateListener, while loading and the
 * held ad, not state, decide whether load proceeds and what isReady answers.
 */
package com.dalneLio.dating.core.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdHolder {

    public enum State { IDLE, LOADING, READY, FAILED }
    
    // ---------------- STATE SYSTEM ----------------
    public enum FailReason {
        NONE,
        NO_FILL,
        NETWORK,
        INTERNAL
    }

    private RewardedAd rewardedAd;
    private State state = State.IDLE;
    private FailReason lastFailReason = FailReason.NONE;
    // ---------------- STATE LISTENER ----------------
    public interface StateListener {
        void onStateChanged(State newState);
    }

    private StateListener stateListener;

    /**
     * The listener is called at once with the current state, so it does not have to wait for the
     * next transition.
     */
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;

        // دفع أول حالة
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void setState(State newState) {
        this.state = newState;
        if (stateListener != null) {
            stateListener.onStateChanged(newState);
        }
    }
    
    public FailReason getLastFailReason() {
        return lastFailReason;
    }

    public State getState() {
        return state;
    }

    private boolean loading = false;

    public boolean isReady() {
        return rewardedAd != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public void load(Context context, String adUnitId) {

        // Returns early while a request is pending or an ad is held, so overlapping calls trigger
        // only one request.
        if (loading || rewardedAd != null) return;

        loading = true;
        state = State.LOADING;
        setState(State.LOADING);

        RewardedAd.load(
                context,
                adUnitId,
                AdRequestFactory.create(),
                new RewardedAdLoadCallback() {

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        loading = false;
                        lastFailReason = FailReason.NONE;
                        state = State.READY;
                        setState(State.READY);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                        loading = false;
                        // تحديد نوع الخطأ
                        int code = loadAdError.getCode();

                        // Code 3 is recorded as NO_FILL and 2 as NETWORK, and every other code,
                        // including 1, falls to INTERNAL.
                        switch (code) {

                            case 3:
                                lastFailReason = FailReason.NO_FILL;
                                break;

                            case 2:
                                lastFailReason = FailReason.NETWORK;
                                break;

                            default:
                                lastFailReason = FailReason.INTERNAL;
                                break;
                        }
                        state = State.FAILED;
                        setState(State.FAILED);
                    }
                }
        );
    }

    public void show(Activity activity,
                     Runnable onReward,
                     Runnable onClosed,
                     Runnable onFailed) {

        // Showing without an ad fails at once through onFailed and keeps lastFailReason from the
        // last load.
        if (rewardedAd == null) {
            state = State.FAILED;
            setState(State.FAILED);
            onFailed.run();
            return;
        }

        // The callback is attached before show so that dismissal and show errors both clear the
        // held ad and notify the caller.
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Clearing the ad on dismissal makes isReady false and lets the next load
                        // call start a request.
                        rewardedAd = null;
                        state = State.IDLE;
                        setState(State.IDLE);
                        onClosed.run();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(
                            AdError adError) {

                        rewardedAd = null;
                        state = State.FAILED;
                        setState(State.FAILED);
                        onFailed.run();
                    }
                }
        );

        // The earned reward item is not passed on, because onReward takes no arguments, and it
        // runs separately from onClosed.
        rewardedAd.show(
                activity,
                rewardItem -> onReward.run()
        );
    }
}
