package com.dalneLio.dating.core.inappmessage.model;

/**
 * Read by BaseInAppBottomSheet.onStart. AUTO closes the sheet after 2500 ms.
 */
public enum MessageDismissPolicy {
    // کاربر یا drag یا backdrop
    USER_DISMISS,

    // فقط با دکمه action بسته می‌شود
    ACTION_ONLY,

    // بسته شدن خودکار
    AUTO
}
