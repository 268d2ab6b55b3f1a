// Stand-in for the Google User Messaging Platform (UMP) SDK in this project's stubs/ (not the real SDK).
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {}

    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
