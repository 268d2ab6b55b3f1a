// Stand-in for the Google Mobile Ads SDK in this project's stubs/ (not the real SDK).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
