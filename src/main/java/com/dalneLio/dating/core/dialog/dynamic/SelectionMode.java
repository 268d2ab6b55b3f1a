package com.dalneLio.dating.core.dialog.dynamic;

/**
 * يحدد طريقة الاختيار داخل الديالوج:
 * - SINGLE  → اختيار عنصر واحد فقط
 * - MULTI   → اختيار عدة عناصر
 */
public enum SelectionMode {
    /**
     * The adapter reads the mode on each tap. The dialog falls back to SINGLE when none is given.
     */
    SINGLE,
    MULTI
}
