// Stand-in for the Google Mobile Ads SDK in this project's stubs/ (not the real SDK).
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {}

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
