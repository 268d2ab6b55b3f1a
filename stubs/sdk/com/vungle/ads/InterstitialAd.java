// Stand-in for the Liftoff Monetize (Vungle) SDK in this project's stubs/ (not the real SDK).
package com.vungle.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {

    public InterstitialAd(Context context, String placementId, AdConfig adConfig) {
        super(placementId);
    }
}
