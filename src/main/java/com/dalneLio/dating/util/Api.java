/*
 * Sends account actions to the server through the app's Volley queue and answers each with a
 * toast. profileReport builds a CustomRequest whose getParams adds the signed-in account id and
 * access token from App to the report fields; a reply counts as success only when its error flag
 * is present and false.
 */
package com.dalneLio.dating.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalneLio.dating.R;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.constants.Constants;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Small account actions that only need a toast as their answer.
 */
public class Api implements Constants {

    private final Context context;

    public Api(Context context) {
        // The application context outlives the screen that made the call, so the toast still shows.
        this.context = context.getApplicationContext();
    }

    /**
     * Reports a profile; reason is the index of the chosen report label (0 to 3).
     */
    public void profileReport(final long profileId, final int reason) {

        // The params map passed here is null; the anonymous subclass's getParams supplies the body
        // instead.
        CustomRequest jsonReq = new CustomRequest(Request.Method.POST, "https://dating-app.example/api/android/v1/method/profile.report.inc.php",
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("REPORT", response.toString());

                // A reply without an error key counts as a failure, because the default is true.
                boolean error = response.optBoolean("error", true);

                Toast.makeText(context,
                        context.getString(error ? R.string.wrong_try_again : R.string.msg_profile_reported),
                        Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse failures get the same retry message as a reply with error set.
                Toast.makeText(context, context.getString(R.string.wrong_try_again), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read when the request builds its body, so the values App holds at that moment
                // are sent.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("profileId", Long.toString(profileId));
                params.put("reason", Integer.toString(reason));

                return params;
            }
        };

        // Queued on the app's shared queue; profileReport returns before any answer arrives.
        App.getInstance().addToRequestQueue(jsonReq);
    }
}
