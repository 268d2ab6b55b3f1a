package com.dalneLio.dating.core.story;

import android.os.Bundle;

import com.dalneLio.dating.common.ActivityBase;

/**
 * Hosts the story grid under the action bar. StoriesFragment puts the server's list title into
 * this action bar.
 */
public class StoriesActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager restores the grid.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, StoriesFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
