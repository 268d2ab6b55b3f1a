package com.dalneLio.dating.core.story.models;

public class StorySettings {

    public Integer showInputText; // ✔ يقبل 0, 1 أو null
    public String mode;

    public boolean shouldShowInputText() {
        // null أو 1 يعني إظهار، أي رقم آخر (0 أو غيره) يعني إخفاء
        return showInputText == null || showInputText == 1;
    }

    /**
     * Matches "click" in any letter case. A null mode gives false.
     */
    public boolean isClickMode() {
        return "click".equalsIgnoreCase(mode);
    }
}
