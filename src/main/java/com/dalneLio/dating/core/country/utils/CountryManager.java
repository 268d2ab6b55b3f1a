/*
 * Keeps one shared catalog of countries and the persisted country choices in SharedPreferences.
 * getInstance builds the singleton once and fills the catalog, and applyFreeCountriesFromApi and
 * getSortedCountries then change the same Country objects in place. detectUserCountry resolves and
 * caches the user's own country, while saveSelectedCountry stores the filter choice and
 * synchronously tells every registered listener. The filter value "ALL" means no country
 * restriction and is also the default when nothing has been saved.
 */
package com.dalneLio.dating.core.country.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dalneLio.dating.app.App;
import com.dalneLio.dating.core.country.models.Country;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CountryManager {
    private static final String TAG = "CountryManager";
    private static final String PREFS_NAME = "country_filter_prefs";
    private static final String KEY_SELECTED_COUNTRY = "selected_country_code";

    public static final String ALL_COUNTRIES = "ALL";

    private final Context context;
    private List<Country> allCountries;

    /**
     * Listeners stay in this list until removeListener is called, and addListener skips duplicates
     * by equals, so each listener is called once per change.
     */
    private final List<CountryChangeListener> listeners = new ArrayList<>();

    public interface CountryChangeListener {
        void onCountryChanged(String newCode);
    }

    public void addListener(CountryChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CountryChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the caller's thread, in registration order.
     */
    private void notifyCountryChanged(String newCode) {
        for (CountryChangeListener listener : listeners) {
            listener.onCountryChanged(newCode);
        }
    }

    private static final String KEY_USER_COUNTRY = "user_country_code";

    private static CountryManager instance;

    /**
     * Once the instance exists, any context passed on later calls is ignored.
     */
    public static CountryManager getInstance(Context context) {
        if (instance == null) {
            instance = new CountryManager(context);
        }
        return instance;
    }

    private CountryManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no Activity.
        this.context = context.getApplicationContext();
        initCountries();
    }

    private void initCountries() {
        // Insertion order matters, because getSortedCountries keeps it inside the Arabic and
        // non-Arabic groups. Every entry stays premium until applyFreeCountriesFromApi runs.
        allCountries = new ArrayList<>();
        // الدول العربية
        allCountries.add(new Country("MA", "المغرب", true));
        allCountries.add(new Country("SA", "السعودية", true));
        allCountries.add(new Country("AE", "الإمارات", true));
        allCountries.add(new Country("EG", "مصر", true));
        allCountries.add(new Country("DZ", "الجزائر", true));
        allCountries.add(new Country("TN", "تونس", true));
        allCountries.add(new Country("LY", "ليبيا", true));
        allCountries.add(new Country("IQ", "العراق", true));
        allCountries.add(new Country("SY", "سوريا", true));
        allCountries.add(new Country("JO", "الأردن", true));
        allCountries.add(new Country("LB", "لبنان", true));
        allCountries.add(new Country("KW", "الكويت", true));
        allCountries.add(new Country("QA", "قطر", true));
        allCountries.add(new Country("BH", "البحرين", true));
        allCountries.add(new Country("OM", "عُمان", true));
        allCountries.add(new Country("YE", "اليمن", true));
        allCountries.add(new Country("PS", "فلسطين", true));
        allCountries.add(new Country("SD", "السودان", true));
        allCountries.add(new Country("SO", "الصومال", true));
        allCountries.add(new Country("MR", "موريتانيا", true));

        // الدول الأجنبية
        allCountries.add(new Country("TR", "تركيا", false));
        allCountries.add(new Country("GB", "المملكة المتحدة", false)); // (UK)
        allCountries.add(new Country("DE", "ألمانيا", false));
        allCountries.add(new Country("FR", "فرنسا", false));
        allCountries.add(new Country("US", "الولايات المتحدة", false));
        allCountries.add(new Country("CA", "كندا", false));
        allCountries.add(new Country("AU", "أستراليا", false));
        allCountries.add(new Country("IT", "إيطاليا", false));
        allCountries.add(new Country("IL", "اسرائيل", false));
        allCountries.add(new Country("ES", "إسبانيا", false));
        allCountries.add(new Country("IR", "إيران", false));
        allCountries.add(new Country("NL", "هولندا", false));
        allCountries.add(new Country("BE", "بلجيكا", false));
        allCountries.add(new Country("SE", "السويد", false));
        allCountries.add(new Country("NO", "النرويج", false));
        allCountries.add(new Country("DK", "الدنمارك", false));
        allCountries.add(new Country("CH", "سويسرا", false));
        allCountries.add(new Country("AT", "النمسا", false));
        allCountries.add(new Country("PT", "البرتغال", false));
        allCountries.add(new Country("GR", "اليونان", false));
        allCountries.add(new Country("RU", "روسيا", false));
        allCountries.add(new Country("NG", "نيجيريا", false));
        allCountries.add(new Country("ZA", "جنوب أفريقيا", false));
        allCountries.add(new Country("IN", "الهند", false));
        allCountries.add(new Country("PK", "باكستان", false));
        allCountries.add(new Country("ID", "إندونيسيا", false));
        allCountries.add(new Country("MY", "ماليزيا", false));
        allCountries.add(new Country("BR", "البرازيل", false));
        allCountries.add(new Country("MX", "المكسيك", false));
        allCountries.add(new Country("JP", "اليابان", false));
        allCountries.add(new Country("KR", "كوريا الجنوبية", false));
        allCountries.add(new Country("CN", "الصين", false));
        
        allCountries.add(new Country("SN", "السنغال", false));
    }

    public void applyFreeCountriesFromApi(List<String> freeCodes, String userCountryCode) {
        for (Country c : allCountries) {
            // Each country is recomputed from scratch, so a country freed by an earlier call
            // becomes premium again if it is absent now. For example, freeCodes ["ma"] with user
            // "EG" makes MA and EG free and all others premium, while a null list frees only the
            // user's country.
            boolean free = c.getCode().equalsIgnoreCase(userCountryCode);
            if (freeCodes != null) {
                for (String code : freeCodes) {
                    if (c.getCode().equalsIgnoreCase(code)) {
                        free = true;
                        break;
                    }
                }
            }
            c.setPremium(!free);
        }
    }

    public String detectUserCountry() {
        // A saved non-empty value wins, so the detection below runs only until a result has been
        // stored once.
        String saved = getSavedUserCountry();
        if (saved != null && !saved.isEmpty()) return saved;

        String detectedCode = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String simIso = tm.getSimCountryIso();
                // Only two-letter ISO values are accepted, and the SIM is tried before the
                // network.
                if (simIso != null && !simIso.isEmpty() && simIso.length() == 2) {
                    detectedCode = simIso.toUpperCase(Locale.ROOT);
                    Log.d(TAG, "Country from SIM: " + detectedCode);
                }
                
                if (detectedCode == null) {
                    String netIso = tm.getNetworkCountryIso();
                    if (netIso != null && !netIso.isEmpty() && netIso.length() == 2) {
                        detectedCode = netIso.toUpperCase(Locale.ROOT);
                        Log.d(TAG, "Country from Network: " + detectedCode);
                    }
                }
            }
        } catch (Exception e) {
            // Any telephony failure is logged, and detection falls through to the locale.
            Log.e(TAG, "Telephony error: " + e.getMessage());
        }

        if (detectedCode == null) {
            // The default locale's country may be an empty string, which the next check catches.
            detectedCode = Locale.getDefault().getCountry();
        }

        if (TextUtils.isEmpty(detectedCode)) {
            // The last fallback is the App instance's country code, which may still be null or
            // empty.
            detectedCode = App.getInstance().getCountryCode();
        }

        if (detectedCode != null && !detectedCode.isEmpty()) {
            // The code is stored uppercased so later calls return it without detecting again; an
            // empty result is not stored.
            saveUserCountry(detectedCode.toUpperCase(Locale.ROOT));
        }
        
        // Returns "" rather than null when every source failed.
        return detectedCode != null ? detectedCode.toUpperCase(Locale.ROOT) : "";
    }

    public List<Country> getSortedCountries(String userCountryCode) {
        List<Country> userCountry = new ArrayList<>();
        List<Country> arabList = new ArrayList<>();
        List<Country> otherList = new ArrayList<>();

        for (Country c : allCountries) {
            // Cleared first, so only the country of this call stays marked.
            c.setUserCountry(false);
            // The match ignores case, so "sa" matches SA; a null or unknown code leaves the user
            // group empty.
            if (c.getCode().equalsIgnoreCase(userCountryCode)) {
                c.setUserCountry(true);
                userCountry.add(c);
            } else if (c.isArabic()) {
                arabList.add(c);
            } else {
                otherList.add(c);
            }
        }

        // The order is the user's country, then the Arabic countries, then the rest, each group in
        // catalog order; for example, "SA" gives SA, MA, AE, EG and so on. The returned list is
        // new but holds the shared Country objects.
        List<Country> sorted = new ArrayList<>();
        sorted.addAll(userCountry);
        sorted.addAll(arabList);
        sorted.addAll(otherList);
        return sorted;
    }

    public Country getCountryByCode(String code) {
        // "ALL" means no single country and returns null, the same as an unknown code; the lookup
        // itself ignores case.
        if (code == null || code.equals(ALL_COUNTRIES)) return null;
        for (Country c : allCountries) {
            if (c.getCode().equalsIgnoreCase(code)) return c;
        }
        return null;
    }

    public void saveSelectedCountry(String code) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a listener that reads getSelectedCountry sees the new code.
        getPrefs().edit().putString(KEY_SELECTED_COUNTRY, code).apply();
        notifyCountryChanged(code);
    }

    public String getSelectedCountry() {
        // Defaults to ALL when nothing has been saved.
        return getPrefs().getString(KEY_SELECTED_COUNTRY, ALL_COUNTRIES);
    }

    public void saveUserCountry(String code) {
        getPrefs().edit().putString(KEY_USER_COUNTRY, code).apply();
    }

    public String getSavedUserCountry() {
        // The null default lets detectUserCountry tell a value that was never saved from a saved
        // one.
        return getPrefs().getString(KEY_USER_COUNTRY, null);
    }

    public void clearSelection() {
        // Goes through saveSelectedCountry so that listeners are told about the reset to ALL.
        saveSelectedCountry(ALL_COUNTRIES);
    }

    private SharedPreferences getPrefs() {
        // The filter choice and the user's country are kept in the same private preferences file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
