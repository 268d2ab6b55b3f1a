package com.dalneLio.dating.core.dialog.dynamic;

/**
 * Decides which row layout the adapter inflates and which SelectOption fields apply.
 */
public enum OptionType {
    SELECT,   // خيارات قابلة للاختيار
    TOGGLE    ,// زر تبديل,
    INPUT   // حقل إدخال
}
