/*
 * Wraps one Vungle rewarded ad. load creates it and starts fetching, and the listener callbacks
 * drive state through setState to any StateListener. show plays the ad and routes the reward, the
 * close and any failure to a RewardCallback held only while the ad plays. clearAd resets the ad,
 * the callback and the loading flag after the ad ends, fails, or play throws, which lets the next
 * load start. Load and play errors set a FailReason that can be read once the state is FAILED.
 */
package com.dalneLio.dating.core.admanager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleError;

public class LiftoffRewardedHolder {

    public enum State { IDLE, LOADING, READY, FAILED }

    public enum FailReason { NONE, NO_FILL, NETWORK, INTERNAL }

    private RewardedAd rewardedAd;

    private State state = State.IDLE;
    private FailReason lastFailReason = FailReason.NONE;

    private boolean loading = false;

    /**
     * Set by show and cleared by clearAd, and read by onAdRewarded while the ad is still playing.
     */
    private RewardCallback showCallback;
    private StateListener stateListener;

    public interface StateListener {
        void onStateChanged(State newState);
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
        // Pushes the current state at once, so a listener attached late starts in step with the
        // holder.
        if (listener != null) listener.onStateChanged(state);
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
        // A non-null ad is not enough, because canPlayAd is false while loading and after the ad
        // can no longer play.
        return rewardedAd != null && rewardedAd.canPlayAd();
    }

    public boolean isLoading() {
        return loading;
    }

    public void load(Context context, String placementId) {

        // A held ad that can no longer play (expired) is replaced.
        if (loading || isReady()) return;

        loading = true;
        setState(State.LOADING);

        rewardedAd = new RewardedAd(
                context,
                placementId,
                new AdConfig()
        );

        rewardedAd.setAdListener(new RewardedAdListener() {

            @Override
            public void onAdLoaded(BaseAd baseAd) {
                Log.d("ADS_DEBUG", "Liftoff loaded successfully");
                loading = false;
                lastFailReason = FailReason.NONE;
                setState(State.READY);
            }

            @Override
            public void onAdFailedToLoad(BaseAd baseAd,
                                         VungleError error) {
                // clearAd resets the loading flag, so after FAILED a new load call proceeds.
                clearAd();
                mapError(error);
                setState(State.FAILED);
            }

            @Override
            public void onAdStart(BaseAd baseAd) {
            }

            @Override
            public void onAdEnd(BaseAd baseAd) {

                // The callback is copied before clearAd, so onAdClosed still runs after the holder
                // has been reset to IDLE.
                RewardCallback cb = showCallback;
                clearAd();
                setState(State.IDLE);

                if (cb != null) {
                    cb.onAdClosed();
                }
            }

            @Override
            public void onAdClicked(BaseAd baseAd) {}

            @Override
            public void onAdImpression(BaseAd baseAd) {}

            @Override
            public void onAdLeftApplication(BaseAd baseAd) {}

            @Override
            public void onAdRewarded(BaseAd baseAd) {
                // A reward is forwarded only while showCallback is set, and once onAdEnd or a
                // failure clears it, later reward events reach no one.
                if (showCallback != null) {
                    showCallback.onRewardEarned();
                }
            }

            @Override
            public void onAdFailedToPlay(BaseAd baseAd,
                                         VungleError error) {
                // A play failure reaches the caller as onAdFailed with a fixed message, while the
                // mapped reason is kept in lastFailReason.
                RewardCallback cb = showCallback;
                clearAd();
                mapError(error);
                setState(State.FAILED);

                if (cb != null) {
                    cb.onAdFailed("Show failed");
                }
            }
        });

        rewardedAd.load(null);
    }

    public void show(Activity activity, RewardCallback callback) {

        // A show that is not ready fails synchronously with "Not ready" and leaves lastFailReason
        // unchanged.
        if (!isReady()) {
            setState(State.FAILED);
            callback.onAdFailed("Not ready");
            return;
        }

        showCallback = callback;

        try {
            rewardedAd.play(activity);
        } catch (Throwable t) {
            // An exception thrown by play is reported as "Play failed", and lastFailReason is not
            // updated on this path.
            RewardCallback cb = showCallback;
            clearAd();
            setState(State.FAILED);
            if (cb != null) {
                cb.onAdFailed("Play failed");
            }
        }
    }

    private void mapError(VungleError error) {

        int code = error.getCode();

        // For example, an error with code 2 sets NETWORK, and any code other than 1, 2 or 3 sets
        // INTERNAL.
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

    private void clearAd() {
        rewardedAd = null;
        if (showCallback != null) {
            showCallback = null;
        }
        loading = false;
    }
}
