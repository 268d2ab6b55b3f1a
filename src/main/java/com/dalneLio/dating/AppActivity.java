/*
 * Starts the session when the app launches. loadAccount has App read the stored session and posts
 * it to the account method. On an accepted response it loads the account into App, saves the
 * registration time, queues the device request and replaces itself with MainActivity. A refused or
 * failed request hides the progress and shows the network error sheet. In-app message clicks are
 * sent through InAppActionRouter, where onCreate registers loadAccount as the handler for "retry_"
 * plus RETRY_ACTION, so the sheet's retry can run the load again.
 */
package com.dalneLio.dating;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.common.ActivityBase;
import com.dalneLio.dating.core.inappmessage.error.ErrorMessage;
import com.dalneLio.dating.core.inappmessage.listener.InAppMessageListener;
import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.router.InAppActionRouter;
import com.dalneLio.dating.core.security.DeviceInfoProvider;
import com.dalneLio.dating.core.security.FirstMessageTracker;
import com.dalneLio.dating.util.CustomRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Launcher: signs in with the account from the settings, loads it into App, sends the device
 * payload and opens MainActivity. A failed load shows the network error sheet with a retry.
 */
public class AppActivity extends ActivityBase {

    /**
     * Passed to ErrorMessage as the retry key. The router handler in onCreate is registered under
     * the same value with a "retry_" prefix, so the two must change together.
     */
    public static final String RETRY_ACTION = "load_account";

    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        progress = findViewById(R.id.app_progress);

        // Registered before the first loadAccount, so a failure on the very first attempt already
        // has a handler waiting.
        InAppActionRouter.register("retry_" + RETRY_ACTION, this::loadAccount);
        // Clicks are routed by action id alone; the clicked message itself is not looked at.
        InAppMessageManager.getInstance().setListener(new InAppMessageListener() {
            @Override
            public void onActionClicked(InAppMessage message, String actionId) {
                InAppActionRouter.dispatch(actionId);
            }

            @Override
            public void onDismissed(InAppMessage message) {
            }
        });
        loadAccount();
    }

    private void loadAccount() {
        // A retry can arrive after the screen began closing; returning here keeps a late success
        // from opening MainActivity out of a finishing screen.
        if (isFinishing()) return;
        progress.setVisibility(View.VISIBLE);
        // Runs before sessionParams is built, so the request carries the id and token App has just
        // read.
        App.getInstance().readSession();

        CustomRequest request = new CustomRequest(Request.Method.POST,
                "https://dating-app.example/api/android/v1/method/account.get.inc.php", sessionParams(),
                response -> {
                    if (isFinishing()) return;
                    // optBoolean defaults to true, so a response without an "error" field counts
                    // as a failure, as does {"error":true}.
                    if (response.optBoolean("error", true)) {
                        onLoadFailed();
                        return;
                    }
                    App.getInstance().readAccount(response);
                    // Comes after readAccount so the saved time is the one from the account just
                    // loaded.
                    FirstMessageTracker.saveRegisterTime(this, App.getInstance().getRegisterTime());
                    // Queued and not awaited; its outcome is only logged, so MainActivity opens
                    // whether or not it succeeds.
                    sendDevicePayload();
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                },
                error -> onLoadFailed());
        App.getInstance().addToRequestQueue(request);
    }

    private void onLoadFailed() {
        if (isFinishing()) return;
        progress.setVisibility(View.GONE);
        ErrorMessage.showNetworkError(this, RETRY_ACTION);
    }

    private void sendDevicePayload() {
        Map<String, String> params = sessionParams();
        // The device fields are added after the session fields, so a device key with the same name
        // as a session key would replace that value.
        params.putAll(DeviceInfoProvider.collect(this).toMap());
        App.getInstance().addToRequestQueue(new CustomRequest(Request.Method.POST,
                "https://dating-app.example/api/android/v1/method/account.setDevice.inc.php", params,
                response -> Log.d("AppActivity", "device payload sent"),
                error -> Log.d("AppActivity", "device payload not sent")));
    }

    /**
     * Builds a new map on each call, so sendDevicePayload can add to it without affecting the
     * account request. The id and token are read from App at call time.
     */
    private static Map<String, String> sessionParams() {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", "1");
        params.put("accountId", String.valueOf(App.getInstance().getId()));
        params.put("accessToken", App.getInstance().getAccessToken());
        return params;
    }
}
