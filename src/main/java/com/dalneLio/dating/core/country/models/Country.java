/*
 * Holds one country's code, Arabic name and flags for the filter list; a new country starts as
 * premium and not the user's country, and CountryManager later changes those two flags in place.
 */
package com.dalneLio.dating.core.country.models;

public class Country {
    private String code;
    private String nameAr;
    private boolean isPremium;
    private boolean isUserCountry;
    private boolean isArabic;

    public Country(String code, String nameAr, boolean isArabic) {
        this.code = code;
        this.nameAr = nameAr;
        this.isArabic = isArabic;
        this.isPremium = true;
        this.isUserCountry = false;
    }

    public String getCode() { return code; }
    public String getNameAr() { return nameAr; }
    public boolean isPremium() { return isPremium; }
    public boolean isUserCountry() { return isUserCountry; }
    public boolean isArabic() { return isArabic; }

    public void setPremium(boolean premium) { isPremium = premium; }
    public void setUserCountry(boolean userCountry) { isUserCountry = userCountry; }

    /**
     * Uses Locale.ROOT so the casing does not depend on the device locale; for example, "GB" gives
     * "gb".
     */
    public String getFlagResourceName() {
        return code.toLowerCase(java.util.Locale.ROOT);
    }
}
