/*
 * Wraps one Vungle interstitial in a small state machine. load creates the ad and starts fetching,
 * and the listener callbacks move state through LOADING, READY, FAILED and IDLE. show plays the ad
 * and keeps the caller's callbacks until the ad ends or fails. Each change goes through setState,
 * so a registered StateListener sees every transition. After an end, a failure or an exception
 * from play, clearAd resets the ad, the callbacks and the loading flag, and load and play errors
 * are mapped to a FailReason that callers can read.
 */
package com.dalneLio.dating.core.admanager;

import android.app.Activity;
import android.content.Context;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

public class LiftoffInterstitialHolder {

    private InterstitialAd interstitialAd;

    private boolean loading = false;

    /**
     * These are set only by show and nulled by clearAd, so they live just while one ad is playing.
     */
    private Runnable onClosedCallback;
    private Runnable onFailedCallback;

    // ---------------- STATE SYSTEM ----------------

    public enum State { IDLE, LOADING, READY, FAILED }

    public enum FailReason {
        NONE,
        NO_FILL,
        NETWORK,
        INTERNAL
    }

    private State state = State.IDLE;
    private FailReason lastFailReason = FailReason.NONE;

    private StateListener stateListener;

    public interface StateListener {
        void onStateChanged(State newState);
    }

    /**
     * Calling back at once means a listener attached after a load started still learns LOADING or
     * READY without waiting for the next change.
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

    public State getState() {
        return state;
    }

    public FailReason getLastFailReason() {
        return lastFailReason;
    }

    public boolean isReady() {
        // canPlayAd also excludes an ad object that exists but has not finished loading or can no
        // longer play.
        return interstitialAd != null && interstitialAd.canPlayAd();
    }

    public boolean isLoading() {
        return loading;
    }

    public void load(Context context, String placementId) {

        // Ignored while loading or while a playable ad is held. A held ad that can no longer play
        // (expired) is replaced.
        if (loading || isReady()) return;

        loading = true;
        setState(State.LOADING);

        // The ad object is assigned before loading finishes; the loading flag blocks reloads
        // meanwhile.
        interstitialAd = new InterstitialAd(
                context,
                placementId,
                new AdConfig()
        );

        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(BaseAd ad) {
                loading = false;
                lastFailReason = FailReason.NONE;
                setState(State.READY);
            }

            @Override
            public void onAdFailedToLoad(BaseAd ad,
                                         VungleError error) {
                // clearAd also resets the loading flag here, so a later load call can start.
                clearAd();
                mapError(error);
                setState(State.FAILED);
            }

            @Override
            public void onAdStart(BaseAd ad) {
            }

            @Override
            public void onAdEnd(BaseAd ad) {
                // The callback is read before clearAd nulls it and runs after the state is IDLE,
                // so a callback that calls load again finds an empty holder.
                Runnable cb = onClosedCallback;
                clearAd();
                setState(State.IDLE);
                if (cb != null) cb.run();
            }

            @Override
            public void onAdClicked(BaseAd ad) {
            }

            @Override
            public void onAdImpression(BaseAd ad) {
            }

            @Override
            public void onAdLeftApplication(BaseAd ad) {
            }

            @Override
            public void onAdFailedToPlay(BaseAd ad,
                                         VungleError vungleError) {
                Runnable cb = onFailedCallback;
                clearAd();
                mapError(vungleError);
                setState(State.FAILED);

                if (cb != null) {
                    cb.run();
                }
            }
        });

        // null is passed because the placement ID was already given to the constructor.
        interstitialAd.load(null);
    }

    public void show(Activity activity,
                     Runnable onClosed,
                     Runnable onFailed) {

        if (!isReady()) {
            // A show that is not ready reports FAILED but leaves lastFailReason at the value from
            // the previous load.
            setState(State.FAILED);
            onFailed.run();
            return;
        }

        this.onClosedCallback = onClosed;
        this.onFailedCallback = onFailed;

        // An exception thrown by play takes the same path as onAdFailedToPlay, except that no
        // error mapping is done.
        try {
            interstitialAd.play(activity);
        } catch (Throwable t) {
            Runnable cb = onFailedCallback;
            clearAd();
            setState(State.FAILED);

            if (cb != null) {
                cb.run();
            }
        }
    }

    // ---------------- ERROR MAPPING ----------------

    private void mapError(VungleError error) {

        // Codes 1 and 2 share NETWORK, and any code other than 1, 2 or 3, such as 0, falls to
        // INTERNAL.
        int code = error.getCode();

        switch (code) {

            case 3:
                lastFailReason = FailReason.NO_FILL;
                break;

            case 1:
            case 2:
                lastFailReason = FailReason.NETWORK;
                break;

            default:
                lastFailReason = FailReason.INTERNAL;
        }
    }

    // ---------------- CLEANUP ----------------

    private void clearAd() {
        interstitialAd = null;
        onClosedCallback = null;
        onFailedCallback = null;
        loading = false;
    }
}
