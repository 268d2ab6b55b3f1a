/*
 * Plain model of the store state, with nested sections for the daily bonus, daily calendar
 * entries, spin and ads. It starts out as an error (error true, code -1), so an instance whose
 * fields are never filled in fails isValid.
 */
package com.dalneLio.dating.core.store;

public class StoreState {
    public boolean error = true;
    public int error_code = -1;
    public String error_description = "";
    public int points = 0;
    public int cumulative_points = 0;
    public int ad_video_value = 0;
    public LevelState level;
    public Daily daily;
    public DailyItem[] daily_calendar;
    public Spin spin;
    public Ads ads;

    /**
     * Valid only with no error and with daily, spin and ads all present; level and daily_calendar
     * are not checked and may still be null.
     */
    public boolean isValid() {
        return !error && daily != null && spin != null && ads != null;
    }

    public static class Daily {
        public boolean enabled = true;
        public String day = "0";
        public boolean claimed_today = false;
        public long countdown = 0;
    }

    public static class Spin {
        public boolean enabled = true;
        public int chances = 0;
        public int max_per_day;
        public long reset_countdown;
        public int[] rewards;
    }

    public static class Ads {
        public boolean enabled = true;
        public int watched = 0;
        public int max = 0;
        public long reset_countdown = 0;
    }

    public static class DailyItem {
        public int day;
        public int points;
        public String status;
    }

    public class LevelState {

        public int level;
        public int points;
        public boolean can_upgrade;
        public boolean is_max_level;
        public int required;

    }
}
