/*
 * Builds a default AdRequest with no options set, used by both Google ad holders.
 */
package com.dalneLio.dating.core.admanager;

import com.google.android.gms.ads.AdRequest;

public final class AdRequestFactory {

    private AdRequestFactory() {}

    public static AdRequest create() {
        return new AdRequest.Builder().build();
    }
}
