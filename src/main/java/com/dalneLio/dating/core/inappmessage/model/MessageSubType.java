/*
 * Finer kind of a message, grouped by area; InAppMessage.Builder uses NONE when none is set or
 * null is passed.
 */
package com.dalneLio.dating.core.inappmessage.model;

public enum MessageSubType {

    NONE,

    // Payment / Subscription
    SUBSCRIPTION_SUCCESS,
    SUBSCRIPTION_FAILED,
    SUBSCRIPTION_OFFER,

    // Match
    MATCH_CREATED,

    // Chat
    CHAT_UNLOCKED,

    // Reward
    REWARD_GRANTED,
    POINTS_EARNED,

    // Errors
    NO_BALANCE,
    ACCOUNT_BLOCKED,

    // App
    APP_UPDATE
}
