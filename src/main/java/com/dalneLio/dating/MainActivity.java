/*
 * Hosts the swipe deck and the buttons leading to stories, the points store, the balance dialog,
 * the country filter, the wheel and the own profile. On creation it asks for ad consent and starts
 * AdManager only from the consent callback. It then registers in-app message actions with
 * InAppActionRouter, shows the add-photo prompt when the policy allows it, and loads the message
 * center, whose failure shows a retry sheet routed back to loadMessageCenter. Each resume runs the
 * update check again with the version values App holds.
 */
package com.dalneLio.dating;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalneLio.dating.app.App;
import com.dalneLio.dating.common.ActivityBase;
import com.dalneLio.dating.core.admanager.AdManager;
import com.dalneLio.dating.core.admanager.ConsentManager;
import com.dalneLio.dating.core.apimanager.ApiCallback;
import com.dalneLio.dating.core.apimanager.ApiManager;
import com.dalneLio.dating.core.country.CountryFilterDialog;
import com.dalneLio.dating.core.country.utils.CountryManager;
import com.dalneLio.dating.core.dialog.AccountBalanceDialog;
import com.dalneLio.dating.core.imagepicker.prompt.ProfileImageMessageFactory;
import com.dalneLio.dating.core.imagepicker.prompt.ProfileImagePromptPolicy;
import com.dalneLio.dating.core.inappmessage.appupdate.AppUpdateManager;
import com.dalneLio.dating.core.inappmessage.error.ErrorMessage;
import com.dalneLio.dating.core.inappmessage.listener.InAppMessageListener;
import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.router.InAppActionRouter;
import com.dalneLio.dating.core.inappmessage.ui.wheel.WheelOfFortuneDialog;
import com.dalneLio.dating.core.store.PointsStoreActivity;
import com.dalneLio.dating.core.story.StoriesActivity;

/**
 * The main screen: the swipe deck, and the ways to the app's other screens.
 */
public class MainActivity extends ActivityBase {

    private static final String TAG = "MainActivity";
    /**
     * Passed to ErrorMessage as the retry key; the router handler is registered under it with a
     * "retry_" prefix.
     */
    private static final String RETRY_MESSAGE_CENTER = "message_center";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start; after recreation the fragment manager restores the SwipeFragment,
        // and replacing it again would discard its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new SwipeFragment())
                    .commit();
        }

        findViewById(R.id.btn_stories).setOnClickListener(v -> openStories());
        findViewById(R.id.btn_points_store).setOnClickListener(v -> openPointsStore());
        findViewById(R.id.btn_balance).setOnClickListener(v -> openBalance());
        findViewById(R.id.btn_country_filter).setOnClickListener(v -> openCountryFilter());
        findViewById(R.id.btn_wheel).setOnClickListener(v -> openWheel());
        findViewById(R.id.btn_my_profile).setOnClickListener(v -> openMyProfile());

        // AdManager.init runs only when the consent flow calls back, and it receives the
        // application context rather than this activity.
        ConsentManager.request(this, () -> AdManager.init(getApplicationContext()));
        setupInAppMessages();
    }

    /** The main screen's in-app messages: action handlers, photo prompt, message center. */
    private void setupInAppMessages() {
        // Each action id from the in-app messages is mapped to a handler here; ids without a
        // handler reach the listener's log branch.
        InAppActionRouter.register("update_app", this::openStorePage);
        InAppActionRouter.register("remind_update_later", () -> AppUpdateManager.remindLater(this));
        InAppActionRouter.register("add_profile_image", this::addProfileImage);
        InAppActionRouter.register("never_ask_profile_image", () -> ProfileImagePromptPolicy.neverAskAgain(this));
        InAppActionRouter.register("retry_" + RETRY_MESSAGE_CENTER, this::loadMessageCenter);
        // Clicks are routed by action id alone; the message object is not looked at.
        InAppMessageManager.getInstance().setListener(new InAppMessageListener() {
            @Override
            public void onActionClicked(InAppMessage message, String actionId) {
                // info_* buttons only acknowledge: their sheet closes itself, nothing else is due.
                if (!InAppActionRouter.dispatch(actionId)) Log.d(TAG, "no handler for " + actionId);
            }

            @Override
            public void onDismissed(InAppMessage message) {
            }
        });

        App app = App.getInstance();
        // The policy is told whether App holds a non-empty photo URL; a null or empty URL counts
        // as having no photo.
        if (ProfileImagePromptPolicy.shouldShow(this, !TextUtils.isEmpty(app.getPhotoUrl()))) {
            InAppMessageManager.getInstance().show(this, ProfileImageMessageFactory.create());
            // Recorded right after showing, so the policy can take this showing into account next
            // time.
            ProfileImagePromptPolicy.markShown(this);
        }
        loadMessageCenter();
    }

    /** The update check runs each time the main screen comes back, so a forced update blocks again. */
    @Override
    protected void onResume() {
        super.onResume();
        App app = App.getInstance();
        AppUpdateManager.handleUpdateIfNeeded(this, app.getMinVersion(), app.getLatestVersion(),
                getString(R.string.app_update_title), getString(R.string.app_update_body));
    }

    private void loadMessageCenter() {
        // Only success or failure is used here; success is just logged.
        ApiManager.getMessageCenter(null, 0, 1, new ApiCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "message center loaded");
            }

            @Override
            public void onError() {
                // No retry sheet is shown once the screen is finishing.
                if (!isFinishing()) ErrorMessage.showNetworkError(MainActivity.this, RETRY_MESSAGE_CENTER);
            }
        });
    }

    private void openStorePage() {
        // Opens the store listing for this app's own package name through an ACTION_VIEW intent.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    /** "Add photo": the own profile, asked to open its photo picker. */
    private void addProfileImage() {
        // The own id makes ProfileActivity treat this as the own profile, which is the only case
        // where it honours EXTRA_PICK_PHOTO and opens the picker.
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("profileId", App.getInstance().getId());
        intent.putExtra(ProfileActivity.EXTRA_PICK_PHOTO, true);
        startActivity(intent);
    }

    void openStories() {
        startActivity(new Intent(this, StoriesActivity.class));
    }

    void openPointsStore() {
        startActivity(new Intent(this, PointsStoreActivity.class));
    }

    void openBalance() {
        new AccountBalanceDialog().show(getSupportFragmentManager(), "account_balance");
    }

    void openCountryFilter() {
        CountryManager countries = CountryManager.getInstance(this);
        // Free countries from App are applied, together with the detected user country, before the
        // dialog opens, so the dialog sees the current list. The pro flag is passed as well.
        countries.applyFreeCountriesFromApi(App.getInstance().getFreeCountries(), countries.detectUserCountry());
        CountryFilterDialog.show(this, App.getInstance().isPro(), (code, name) ->
                Toast.makeText(this, name, Toast.LENGTH_SHORT).show());
    }

    void openWheel() {
        WheelOfFortuneDialog dialog = new WheelOfFortuneDialog();
        // The points won are credited on the server; the toast says so once they are.
        dialog.setResultListener(points -> ApiManager.addWheelPoints(points, new ApiCallback() {
            @Override
            public void onSuccess() {
                // Shown only after addWheelPoints reports success; on error the user sees the
                // generic error, not the amount.
                Toast.makeText(MainActivity.this, getString(R.string.wheel_result, points), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Toast.makeText(MainActivity.this, R.string.error_occured_when_proccess, Toast.LENGTH_SHORT).show();
            }
        }));
        // Shown after the result listener is set, so a spin always has somewhere to report.
        dialog.show(getSupportFragmentManager(), "wheel");
    }

    void openMyProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        // Without EXTRA_PICK_PHOTO the own profile opens normally, with no picker.
        intent.putExtra("profileId", App.getInstance().getId());
        startActivity(intent);
    }
}
