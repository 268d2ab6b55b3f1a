/*
 * Holds the process-wide state that screens reach through getInstance(): onCreate records the
 * instance and loads the session id and token, and every Volley request built by getRequestQueue
 * passes its URL through resolveUrl before it is sent. readAccount then fills the profile, ad,
 * pricing and swipe fields from one answer, and the getters and setters share those fields
 * afterwards. The ad flags and point amounts are static, so they are read through the class, while
 * the rest is read through the instance.
 */
package com.dalneLio.dating.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dalneLio.dating.R;
import com.dalneLio.dating.constants.Constants;
import com.dalneLio.dating.constants.SwipeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: the Volley queue, the signed-in session and the account state that the
 * launch load (account.get) fills in.
 */
public class App extends Application implements Constants {

    public static final String SETTINGS = "settings";

    /**
     * Kept as strings with defaults, so they have a value before readAccount runs; readAccount
     * replaces them only when the settings object carries the key.
     */
    public static String amountOfPointsForOneChat = "10";
    public static String amountOfPointsForRewardedAd = "5";
    public static String basedOnMessages = "0";

    private static int admob = 0;
    private static int interstitialAd = 0;

    /**
     * Null until onCreate has run, so getInstance() returns null if it is called before then.
     */
    private static App instance;

    private RequestQueue requestQueue;

    private long id;
    private String accessToken;
    private String photoUrl = "";
    private String countryCode = "";
    private boolean moderator;
    private int balance;
    private int pro;
    private int proExpiredAt;
    private long registerTime;
    private int allowRewardedAds;
    private int rewardedInDialog;
    private List<String> rewardedSources = new ArrayList<>();
    private List<String> interstitialSources = new ArrayList<>();
    private List<String> freeCountries = new ArrayList<>();
    private int minVersion;
    private int latestVersion;
    private SwipeConfig swipeConfig;
    private JSONObject lastMessageCenterResponse;
    /**
     * Three states per profile: true, false, or absent (unknown), which is why isProfileBlocked
     * returns a boxed Boolean.
     */
    private final Map<Long, Boolean> blockedProfiles = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before readSession so that code reached from here can already use getInstance().
        instance = this;
        readSession();
    }

    public static synchronized App getInstance() {
        return instance;
    }

    /** Sign-in stand-in: the demo account's id and token come from the app's settings. */
    public void readSession() {
        SharedPreferences prefs = getSharedPreferences(SETTINGS, MODE_PRIVATE);
        // The stored id is a string; a value that is not a decimal long makes parseLong throw
        // NumberFormatException during onCreate.
        id = Long.parseLong(prefs.getString("account_id", getString(R.string.demo_account_id)));
        accessToken = prefs.getString("access_token", getString(R.string.demo_access_token));
    }

    /** Sends the code's https://<host>.example/... API addresses to the base URL in the settings. */
    public String resolveUrl(String url) {
        String base = getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getString("api_base_url", getString(R.string.api_base_url));
        if (!base.endsWith("/")) base = base + "/";
        // Only a scheme plus a host ending in ".example" at the start is replaced, so the rest of
        // the path is kept after the base, which always ends with exactly one added slash. Any
        // other URL comes back unchanged.
        return url.replaceFirst("^https?://[^/]+\\.example/", base);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built lazily on the first call; the HurlStack rewriter applies resolveUrl to each
            // request's URL, so callers can keep the ".example" addresses.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(this::resolveUrl));
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /** Fills the account state from the account.get answer. */
    public void readAccount(JSONObject response) {
        // Each of the three sections is applied only when present, so a partial answer leaves the
        // earlier values of a missing section untouched. Inside a present section, an absent key
        // becomes 0, false or "" through the opt defaults.
        JSONObject account = response.optJSONObject("account");
        if (account != null) {
            photoUrl = account.optString("photoUrl");
            countryCode = account.optString("countryCode");
            moderator = account.optBoolean("moderator");
            balance = account.optInt("balance");
            pro = account.optInt("pro");
            proExpiredAt = account.optInt("proExpiredAt");
            registerTime = account.optLong("registerTime");
        }
        JSONObject settings = response.optJSONObject("settings");
        if (settings != null) {
            admob = settings.optInt("admob");
            interstitialAd = settings.optInt("interstitialAd");
            allowRewardedAds = settings.optInt("allowRewardedAds");
            rewardedInDialog = settings.optInt("rewardedInDialog");
            // The lists are replaced by new lists, empty when the array is absent, rather than
            // merged with the old contents.
            rewardedSources = toList(settings.optJSONArray("rewardedSources"));
            interstitialSources = toList(settings.optJSONArray("interstitialSources"));
            freeCountries = toList(settings.optJSONArray("freeCountries"));
            amountOfPointsForOneChat = settings.optString("amountOfPointsForOneChat", amountOfPointsForOneChat);
            amountOfPointsForRewardedAd = settings.optString("amountOfPointsForRewardedAd", amountOfPointsForRewardedAd);
            basedOnMessages = settings.optString("basedOnMessages", basedOnMessages);
            minVersion = settings.optInt("minVersion");
            latestVersion = settings.optInt("latestVersion");
        }
        JSONObject swipe = response.optJSONObject("swipeConfig");
        if (swipe != null) {
            SwipeConfig c = new SwipeConfig();
            c.enabled = swipe.optBoolean("enabled");
            c.showWhenDisabled = swipe.optBoolean("showWhenDisabled");
            // The null fallback makes an absent mode null instead of the empty string.
            c.mode = swipe.optString("mode", null);
            c.likesLeft = swipe.optInt("likesLeft");
            c.superLikesLeft = swipe.optInt("superLikesLeft");
            c.dailyLikeLimit = swipe.optInt("dailyLikeLimit");
            c.dailySuperLikeLimit = swipe.optInt("dailySuperLikeLimit");
            c.points_per_extra = swipe.optInt("points_per_extra");
            c.extra_likes_amount = swipe.optInt("extra_likes_amount");
            c.resetAt = swipe.optLong("resetAt");
            c.serverTime = swipe.optLong("serverTime");
            // The whole config object is swapped at once, so a reader never sees a half-filled
            // one.
            swipeConfig = c;
        }
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            // optString turns a non-string element into its text form, and a JSON null into the
            // string "null".
            for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean isModerator() {
        return moderator;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getPro() {
        return pro;
    }

    public int getProExpiredAt() {
        return proExpiredAt;
    }

    /** Gold counts only while it has not expired; an expiry of 0 means no end date. */
    public boolean isPro() {
        // The expiry is in seconds and becomes milliseconds through a long multiply; 1000L keeps,
        // for example, 2,000,000 × 1000 from overflowing int. With pro 1 and expiry 1,000, the
        // limit is 1,000,000 ms, already past, so the result is false.
        return pro == 1 && (proExpiredAt <= 0 || proExpiredAt * 1000L > System.currentTimeMillis());
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public static int getAdmob() {
        return admob;
    }

    public static int getinterstitialAdValue() {
        return interstitialAd;
    }

    public String getAmountOfPointsForRewardedAd() {
        return amountOfPointsForRewardedAd;
    }

    public int getAllowRewardedAds() {
        return allowRewardedAds;
    }

    public int rewardedInDialog() {
        return rewardedInDialog;
    }

    public List<String> getRewardedSources() {
        return rewardedSources;
    }

    public List<String> getInterstitialSources() {
        return interstitialSources;
    }

    public List<String> getFreeCountries() {
        return freeCountries;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    public SwipeConfig getSwipeConfig() {
        return swipeConfig;
    }

    public JSONObject getLastMessageCenterResponse() {
        return lastMessageCenterResponse;
    }

    public void setLastMessageCenterResponse(JSONObject response) {
        lastMessageCenterResponse = response;
    }

    /** Null when the block state of this profile is not known here. */
    public Boolean isProfileBlocked(long profileId) {
        // Returns null for a profile that setProfileBlocked has never seen.
        return blockedProfiles.get(profileId);
    }

    public void setProfileBlocked(long profileId, boolean blocked) {
        blockedProfiles.put(profileId, blocked);
    }

    public File getStorageDir() {
        File dir = new File(getFilesDir(), "images");
        // Runs on each call and ignores the result, so an existing directory is fine.
        dir.mkdirs();
        return dir;
    }
}
