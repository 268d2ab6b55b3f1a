package com.dalneLio.dating.core.inappmessage.model;

/**
 * Given in the Builder constructor. No default is applied.
 */
public enum MessageType {

    MATCH,      // مچ شدن
    REWARD,     // پاداش / هدیه / چرخ شانس
    PROMO,      // تبلیغات / آفر
    SUCCESS,    // عملیات موفق
    ERROR,      // عملیات ناموفق
    INFO,       // اطلاع‌رسانی عمومی
    CRITICAL    // محدودیت / هشدار مهم
}
