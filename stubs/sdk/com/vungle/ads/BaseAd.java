// Stand-in for the Liftoff Monetize (Vungle) SDK in this project's stubs/ (not the real SDK).
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseAd {

    private final String placementId;
    private BaseAdListener adListener;
    private boolean loaded = false;
    private boolean played = false;

    BaseAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(BaseAdListener adListener) {
        this.adListener = adListener;
    }

    public String getCreativeId() {
        return loaded ? "creative-" + placementId : null;
    }

    public Boolean canPlayAd() {
        return loaded && !played;
    }

    public void load(String adMarkup) {
        // Unlike the real SDK, loading always succeeds with no request, ignoring adMarkup, so
        // onAdFailedToLoad is never called.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    public void play(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        BaseAdListener l = adListener;
        if (l == null) return;
        if (!canPlayAd()) {
            main.post(() -> l.onAdFailedToPlay(this, new VungleError(210, "Ad is not ready to play")));
            return;
        }
        played = true;
        // No ad is shown; these events fire at once.
        main.post(() -> {
            l.onAdStart(this);
            l.onAdImpression(this);
        });
        if (l instanceof RewardedAdListener) {
            main.post(() -> ((RewardedAdListener) l).onAdRewarded(this));
        }
        main.post(() -> l.onAdEnd(this));
    }
}
