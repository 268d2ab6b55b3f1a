// Stand-in for the Liftoff Monetize (Vungle) SDK in this project's stubs/ (not the real SDK).
package com.vungle.ads;

public final class VungleAds {

    private VungleAds() {}

    public static String getSdkVersion() {
        return "stub";
    }
}
