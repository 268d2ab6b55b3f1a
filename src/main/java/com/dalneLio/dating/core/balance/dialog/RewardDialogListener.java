/*
 * Receives the RewardActions string of the tapped reward-sheet button.
 */
package com.dalneLio.dating.core.balance.dialog;

public interface RewardDialogListener {
    void onRewardAction(String action);
}
