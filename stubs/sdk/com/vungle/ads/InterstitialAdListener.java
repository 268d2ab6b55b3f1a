// Stand-in for the Liftoff Monetize (Vungle) SDK in this project's stubs/ (not the real SDK).
package com.vungle.ads;

public interface InterstitialAdListener extends BaseAdListener {
}
