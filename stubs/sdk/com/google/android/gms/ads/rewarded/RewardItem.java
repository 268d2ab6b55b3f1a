// Stand-in for the Google Mobile Ads SDK in this project's stubs/ (not the real SDK).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
