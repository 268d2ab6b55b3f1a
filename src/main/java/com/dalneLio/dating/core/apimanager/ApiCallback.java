/*
 * Completion hook for ApiManager calls; every call site accepts a null callback.
 */
package com.dalneLio.dating.core.apimanager;

public interface ApiCallback {
    void onSuccess();
    void onError();
}
