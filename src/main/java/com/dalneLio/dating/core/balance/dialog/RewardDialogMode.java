/*
 * Chooses whether the reward sheet offers point options or like options.
 */
package com.dalneLio.dating.core.balance.dialog;

public enum RewardDialogMode {
    POINTS,
    LIKES
}
