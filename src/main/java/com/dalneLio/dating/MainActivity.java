package com.dalneLio.dating;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalneLio.dating.app.App;
import com.dalneLio.dating.common.ActivityBase;
import com.dalneLio.dating.core.admanager.AdManager;
import com.dalneLio.dating.core.admanager.ConsentManager;
import com.dalneLio.dating.core.country.CountryFilterDialog;
import com.dalneLio.dating.core.dialog.AccountBalanceDialog;
import com.dalneLio.dating.core.inappmessage.ui.wheel.WheelOfFortuneDialog;
import com.dalneLio.dating.core.store.PointsStoreActivity;
import com.dalneLio.dating.core.story.StoriesActivity;

/**
 * The main screen: the swipe deck, and the ways to the app's other screens.
 */
public class MainActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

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

        ConsentManager.request(this, () -> AdManager.init(getApplicationContext()));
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
        CountryFilterDialog.show(this, App.getInstance().isPro(), (code, name) ->
                Toast.makeText(this, name, Toast.LENGTH_SHORT).show());
    }

    void openWheel() {
        WheelOfFortuneDialog dialog = new WheelOfFortuneDialog();
        dialog.setResultListener(multiplier -> Toast.makeText(this, "x" + multiplier, Toast.LENGTH_SHORT).show());
        dialog.show(getSupportFragmentManager(), "wheel");
    }

    void openMyProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("profileId", App.getInstance().getId());
        startActivity(intent);
    }
}
