/*
 * Produces Story objects either from a bundled asset file or from a server request. Both paths
 * fill in each message's side and sender name from the story's character list before handing the
 * story on. loadStory is synchronous and returns null on failure. loadStoryFromApi is asynchronous
 * and reports through StoryCallback.
 */
package com.dalneLio.dating.core.story;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.core.story.models.Story;
import com.dalneLio.dating.core.story.models.StoryCharacter;
import com.dalneLio.dating.core.story.models.StoryResponse;
import com.dalneLio.dating.core.story.models.StoryStep;
import com.dalneLio.dating.util.CustomRequest;
import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StoryRepository {

    // Loads the story from the local asset file
    public static Story loadStory(Context context) {
        // Any exception, such as a missing asset, malformed JSON or a failure inside mapSides, is
        // logged and becomes a null return, the same result as JSON without a story.
        try {
            Log.e("JSON_DEBUG", "STEP 1: open asset");

            InputStream is = context.getAssets().open("story.json");

            Log.e("JSON_DEBUG", "STEP 2: read bytes");

            // The whole asset is read into one buffer sized by available() and decoded as UTF-8
            // before Gson parses it.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            Log.e("JSON_DEBUG", "STEP 3: to string");

            String json = new String(buffer, StandardCharsets.UTF_8);

            Log.e("JSON_DEBUG", "STEP 4: gson parse");

            StoryResponse response =
                    new Gson().fromJson(json, StoryResponse.class);

            Log.e("JSON_DEBUG", "STEP 5: parsed response");

            // Gson yields null for empty input, and story stays null when the JSON has no story
            // field.
            if (response == null || response.story == null) {
                Log.e("JSON_DEBUG", "STORY NULL");
                return null;
            }

            Log.e("JSON_DEBUG", "STEP 6: mapSides");

            // mapSides changes the story in place, so the caller receives this same object with
            // sides and sender names filled.
            mapSides(response.story);

            Log.e("JSON_DEBUG", "STEP 7: return story");

            return response.story;

        } catch (Exception e) {
            Log.e("JSON_DEBUG", "EXCEPTION HERE", e);
            return null;
        }
    }
    // Loads the story from the server
    public static void loadStoryFromApi(
            Context context,
            int storyId,
            StoryCallback callback
    ) {

        // POSTs the story id together with the account id and access token. Parsing and side
        // mapping run inside the response listener.
        CustomRequest request = new CustomRequest(
                Request.Method.POST,
                "https://stories.example/api/android/v1/method/story.get.inc.php",
                null,
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {

                        try {
                            // Failures from Gson or mapSides are caught here and reach the caller
                            // through onError instead of escaping the listener.
                            StoryResponse data =
                                    new Gson().fromJson(response.toString(),
                                            StoryResponse.class);

                            if (data == null || data.story == null) {
                                callback.onError(new Exception("Story null"));
                                return;
                            }

                            mapSides(data.story);

                            callback.onSuccess(data.story);

                        } catch (Exception e) {
                            callback.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("clientId", "1");
                p.put("accountId", Long.toString(App.getInstance().getId()));
                p.put("accessToken", App.getInstance().getAccessToken());
                p.put("id", Integer.toString(storyId));
                p.put("api_version", Integer.toString(1));
                p.put("engine_version", Integer.toString(1));
                return p;
            }
        };

        // Uses a 15-second timeout, 0 retries and a backoff multiplier of 1, so a slow or failed
        // request is reported once through onError and not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(15),
                0,
                1f
        ));

        App.getInstance().addToRequestQueue(request);
    }

    // Links characters to messages and message steps
    private static void mapSides(Story story) {

        // Indexes characters by id, and with duplicate ids the later character wins. The
        // characters list must be present, while messages and steps may each be missing.
        Map<Integer, StoryCharacter> charMap = new HashMap<>();

        for (StoryCharacter c : story.characters) {
            Log.d("STORY", "Character: " + c.id + " " + c.name);

            charMap.put(c.id, c);
        }

        // ===== CHAT MESSAGES =====
        if (story.messages != null) {
            for (StoryMessage m : story.messages) {

                // A senderId with no matching character leaves side and senderName as parsed. With
                // side null, isLeft() then returns false.
                StoryCharacter c = charMap.get(m.senderId);
                if (c != null) {
                    m.side = c.side;
                    m.senderName = c.name;

                    Log.d("STORY", "Message from: " + m.senderName);
                }
            }
        }

        // ===== STEPS MESSAGES =====
        if (story.steps != null) {
            for (StoryStep s : story.steps) {

                // Only steps of type "message" carry a sender; other steps are left untouched.
                if (!"message".equals(s.type)) continue;

                StoryCharacter c = charMap.get(s.senderId);
                if (c != null) {
                    s.side = c.side;
                    s.senderName = c.name;
                    Log.d("STORY", "Step message from: " + s.senderName);

                }
            }
        }


    }

    /**
     * Receives the outcome of loadStoryFromApi: onSuccess with the mapped story, or onError with a
     * parse failure, a missing story or a Volley error.
     */
    public interface StoryCallback {
        void onSuccess(Story story);
        void onError(Throwable t);
    }

}
