/*
 * Screen or situation a message belongs to; the builder falls back to NONE.
 */
package com.dalneLio.dating.core.inappmessage.model;

public enum MessageContext {
    NONE,                // عمومی
    PROFILE_BROWSING,
    CHAT_SCREEN,
    CHAT_LOCKED,
    SUBSCRIPTION,
    STORE,
    NETWORK,
    SERVER,
    PROMO,
    ONBOARDING
}
