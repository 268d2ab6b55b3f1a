/*
 * Static helpers that send authenticated POST requests for likes, funds, moderation, the message
 * center and story reading, each through App's request queue. Every call builds a CustomRequest
 * whose getParams adds clientId, the account id and the access token read from App, plus that
 * call's own fields. Answers are judged by their JSON "error" flag: false leads to onSuccess,
 * while true, missing or unreadable leads to onError, as does a failed request. Two answers also
 * change App state: the wheel answer sets the balance and the message-center answer is stored on
 * App. Results arrive later, when the queue delivers them.
 */
package com.dalneLio.dating.core.apimanager;

import android.app.Application;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.constants.Constants;
import com.dalneLio.dating.util.CustomRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no state of its own; each call reads the session from App.
 */
public final class ApiManager extends Application implements Constants {

    private ApiManager() {}

    /**
     * Sends cost and likes with mode "points" and passes the answer to handleBuyLikesResponse.
     * Nothing local, such as the balance or the likes count, is changed here, so a caller that
     * shows them must refresh them in onSuccess.
     */
    public static void buyLikesWithPoints(int cost, int likes, ApiCallback callback) {
        final String url = "https://datingsite.example/api/android/v1/method/account.buyLikes.inc.php";

        CustomRequest request = new CustomRequest(Request.Method.POST, url, null,
                response -> handleBuyLikesResponse(response, callback),
                error -> {
                    // A failed request never reaches the JSON handler; it only triggers onError.
                    if (callback != null) callback.onError();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // clientId is the fixed "1" in every request built here.
                params.put("clientId", "1");
                // Id and token are read when getParams runs, not when buyLikesWithPoints is
                // called, so the request carries whatever session App holds at that moment.
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());

                // Both numbers go as plain decimal strings with no range check here; for example,
                // cost 20 and likes 5 become "20" and "5", and -5 becomes "-5".
                params.put("cost", String.valueOf(cost));
                params.put("likes", String.valueOf(likes));
                // The same endpoint serves watchAdForLikes, which sends mode "ad" and no cost or
                // likes, so this value tells the two apart.
                params.put("mode", "points");

                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
    /**
     * Shared answer handler for buyLikesWithPoints, watchAdForLikes and watchAdForPoints.
     * getBoolean throws when "error" is absent or not a boolean, and the catch turns that into
     * onError. For example, {"error":false} gives onSuccess, {"error":true} gives onError and {}
     * also gives onError.
     */
    private static void handleBuyLikesResponse(JSONObject response, ApiCallback callback) {
        try {
            Log.e("API_DEBUG", "buyLikes response = " + response.toString());
            boolean error = response.getBoolean("error");

            if (!error) {
                if (callback != null) callback.onSuccess();
            } else {
                if (callback != null) callback.onError();
            }

        } catch (Exception ignored) {
            if (callback != null) callback.onError();
        }
    }
    /**
     * Asks for the ad reward for likes. The client sends only the session and mode "ad", and no
     * amount; the answer goes through the same handler as buyLikesWithPoints.
     */
    public static void watchAdForLikes(ApiCallback callback) {
        final String url = "https://datingsite.example/api/android/v1/method/account.buyLikes.inc.php";

        CustomRequest request = new CustomRequest(Request.Method.POST, url, null,
                response -> handleBuyLikesResponse(response, callback),
                error -> {
                    if (callback != null) callback.onError();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("mode", "ad");
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
    /**
     * Claims the rewarded-ad points through account.addFunds with mode "ad". The amount is App's
     * configured ad reward, so the caller cannot choose it. Unlike addWheelPoints, the answer goes
     * through handleBuyLikesResponse, so App's balance is not updated from it.
     */
    public static void watchAdForPoints(ApiCallback callback) {
        addFunds(App.getInstance().getAmountOfPointsForRewardedAd(), "ad",
                response -> handleBuyLikesResponse(response, callback), callback);
    }
    /** The wheel of fortune's points; App's balance follows the server's answer. */
    public static void addWheelPoints(int points, ApiCallback callback) {
        // For example, points 50 is sent as funds "50" with mode "wheel".
        addFunds(String.valueOf(points), "wheel", response -> {
            // A missing flag defaults to true, so an answer without "error" counts as failure.
            if (response.optBoolean("error", true)) {
                if (callback != null) callback.onError();
                return;
            }
            // The balance is set before onSuccess runs, so the callback already sees the new
            // value. If "balance" is absent or not a number, the current balance is kept; for
            // example, {"error":false} leaves it unchanged but still reports success.
            App.getInstance().setBalance(response.optInt("balance", App.getInstance().getBalance()));
            if (callback != null) callback.onSuccess();
        }, callback);
    }
    /** account.addFunds with these funds and mode; a failed request goes to the callback's onError. */
    private static void addFunds(String funds, String mode, Response.Listener<JSONObject> onAnswer, ApiCallback callback) {
        final String url = "https://datingsite.example/api/android/v1/method/account.addFunds.inc.php";

        // onAnswer receives the raw JSON object. Only a failed request is handled here, so each
        // caller's listener must check the error flag itself.
        CustomRequest request = new CustomRequest(Request.Method.POST, url, null,
                onAnswer,
                error -> {
                    if (callback != null) callback.onError();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // Funds are passed on as the given string, with no parsing or checking.
                params.put("funds", funds);
                params.put("mode", mode);
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
    /**
     * Moderator request that renames the profile with profileId to newFullName; the answer is
     * judged only by its error flag.
     */
    public static void moderatorEditUserFullName(String newFullName, long profileId, ApiCallback callback) {
        final String url = "https://datingsite.example/api/android/v1/method/moderator.editName.inc.php";

        CustomRequest request = new CustomRequest(Request.Method.POST, url, null,
                response -> handleEditNameResponse(response, callback),
                error -> {
                    if (callback != null) callback.onError();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", String.valueOf(profileId));
                // The name is sent exactly as given, with no trimming or length check here.
                params.put("fullname", newFullName);
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
    /**
     * Same rule as handleBuyLikesResponse: only an explicit false "error" flag counts as success,
     * and a missing or non-boolean flag falls into the catch.
     */
    private static void handleEditNameResponse(JSONObject response, ApiCallback callback) {
        try {
            Log.e("API_DEBUG", "Edit fullName response = " + response.toString());
            boolean error = response.getBoolean("error");

            if (!error) {
                if (callback != null) callback.onSuccess();
            } else {
                if (callback != null) callback.onError();
            }

        } catch (Exception ignored) {
            if (callback != null) callback.onError();
        }
    }
    /**
     * Loads one page of the message center. type and id are optional filters, and page is sent
     * every time. For example, type null, id 0 and page 2 send only the session fields,
     * api_version and page=2.
     */
    public static void getMessageCenter(
            String type,
            long id,
            int page,
            ApiCallback callback
    ) {
        final String url =
                "https://datingsite.example/api/android/v1/method/info.messageCenter.inc.php";

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                url,
                null,
                response -> handleMessageCenterResponse(response, callback),
                error -> {
                    if (callback != null) callback.onError();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                // Sent as the string "1".
                params.put("api_version", Integer.toString(1));
                if (type != null) {
                    params.put("type", type);
                }
                // Zero means no id filter, so an id of 0 can never be sent.
                if (id != 0) {
                    params.put("id", String.valueOf(id));
                }
                params.put("page", String.valueOf(page));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
    /**
     * On success, the whole answer is kept on App for the caller to read. On failure, the last
     * stored answer stays in place.
     */
    private static void handleMessageCenterResponse(
            JSONObject response,
            ApiCallback callback
    ) {
        try {
            Log.e("API_DEBUG", "messageCenter = " + response.toString());

            boolean error = response.getBoolean("error");

            if (!error) {
                // Stored before onSuccess, so the callback can read it from App right away.
                App.getInstance().setLastMessageCenterResponse(response);

                if (callback != null) callback.onSuccess();
            } else {
                if (callback != null) callback.onError();
            }
        } catch (Exception e) {
            if (callback != null) callback.onError();
        }
    }
    /**
     * Sends the three rating values for storyId as decimal strings. There is no range check here,
     * so any int the caller passes is sent as it stands.
     */
    public static void rateStory(
            int storyId,
            int plot,
            int pace,
            int dialect,
            ApiCallback callback
    ) {
        final String url =
                "https://datingsite.example/api/android/v1/method/story.rating.inc.php";

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                url,
                null,
                response -> handleRateStoryResponse(response, callback),
                error -> {
                    if (callback != null) callback.onError();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId",
                        String.valueOf(App.getInstance().getId()));
                params.put("accessToken",
                        App.getInstance().getAccessToken());

                params.put("storyId", String.valueOf(storyId));
                params.put("plot", String.valueOf(plot));
                params.put("pace", String.valueOf(pace));
                params.put("dialect", String.valueOf(dialect));

                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
    /**
     * Success only when "error" is present and false; a missing flag or a parse failure gives
     * onError.
     */
    private static void handleRateStoryResponse(
            JSONObject response,
            ApiCallback callback
    ) {
        try {
            Log.e("API_DEBUG", "rateStory = " + response.toString());

            boolean error = response.getBoolean("error");

            if (!error) {
                if (callback != null) callback.onSuccess();
            } else {
                if (callback != null) callback.onError();
            }
        } catch (Exception e) {
            if (callback != null) callback.onError();
        }
    }
    /**
     * Reports that reading of storyId has begun. Only the session fields and storyId are sent.
     */
    public static void storyReadStart(
            int storyId,
            ApiCallback callback
    ) {
        final String url =
                "https://datingsite.example/api/android/v1/method/story.readStart.inc.php";

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                url,
                null,
                response -> {
                    // The answer counts only without its error flag, as in the other calls.
                    if (callback == null) return;
                    if (response.optBoolean("error", true)) callback.onError();
                    else callback.onSuccess();
                },
                error -> {
                    if (callback != null) callback.onError();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("storyId", String.valueOf(storyId));
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
    /**
     * Reports reading progress for storyId: the step, the seconds and, when it is not null, the
     * path. A null path leaves the field out instead of sending an empty value.
     */
    public static void storyReadProgress(
            int storyId,
            int step,
            String path,
            int seconds,
            ApiCallback callback
    ) {
        final String url =
                "https://datingsite.example/api/android/v1/method/story.readProgress.inc.php";

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                url,
                null,
                response -> {
                    // The answer counts only without its error flag, as in the other calls.
                    if (callback == null) return;
                    if (response.optBoolean("error", true)) callback.onError();
                    else callback.onSuccess();
                },
                error -> {
                    if (callback != null) callback.onError();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("storyId", String.valueOf(storyId));
                params.put("step", String.valueOf(step));
                params.put("seconds", String.valueOf(seconds));
                if (path != null) {
                    params.put("path", path);
                }
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }
    /**
     * Same fields as storyReadProgress, sent to the read-end endpoint instead. Here the answer is
     * judged with getBoolean, so a missing flag fails through the catch rather than through a
     * default.
     */
    public static void storyReadReachedEnd(
            int storyId,
            int step,
            String path,
            int seconds,
            ApiCallback callback
    ) {
        final String url =
                "https://datingsite.example/api/android/v1/method/story.readEnd.inc.php";

        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                url,
                null,
                response -> {
                    try {
                        Log.e("API_DEBUG", "storyReadReachedEnd = " + response.toString());
                        boolean error = response.getBoolean("error");

                        if (!error) {
                            if (callback != null) callback.onSuccess();
                        } else {
                            if (callback != null) callback.onError();
                        }
                    } catch (Exception e) {
                        if (callback != null) callback.onError();
                    }
                },
                error -> {
                    if (callback != null) callback.onError();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("clientId", "1");
                params.put("accountId", String.valueOf(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("storyId", String.valueOf(storyId));
                params.put("step", String.valueOf(step));
                params.put("seconds", String.valueOf(seconds));
                // As in storyReadProgress, a null path is left out.
                if (path != null) {
                    params.put("path", path);
                }
                return params;
            }
        };

        App.getInstance().addToRequestQueue(request);
    }

}
