/*
 * Reports a rewarded ad's reward, its closing, or a failure message.
 */
package com.dalneLio.dating.core.admanager;

public interface RewardCallback {
    void onRewardEarned();
    void onAdClosed();
    void onAdFailed(String errorMessage);
}
