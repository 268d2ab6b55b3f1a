/*
 * Hosts the story reader fragment and passes it the story id from the launching intent, which is 0
 * when the extra is missing.
 */
package com.dalneLio.dating.core.story;

import android.os.Bundle;

import com.dalneLio.dating.R;
import com.dalneLio.dating.common.ActivityBase;

public class StoryReaderActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_story_reader);

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            int storyId = getIntent().getIntExtra("story_id", 0);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,
                            StoryReaderFragment.newInstance(storyId))
                    .commit();
        }
    }
}
