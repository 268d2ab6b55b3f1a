package com.dalneLio.dating;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalneLio.dating.common.ActivityBase;

/**
 * Full-screen view of one photo. The photo's address comes in the "imgUrl" extra; a tap on the
 * photo or on close ends the screen.
 */
public class PhotoViewActivity extends ActivityBase {

    public static final String EXTRA_IMG_URL = "imgUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        ImageView photoView = findViewById(R.id.photoView);

        Glide.with(photoView)
                .load(getIntent().getStringExtra(EXTRA_IMG_URL))
                .placeholder(R.drawable.profile_default_photo)
                .error(R.drawable.profile_default_photo)
                .into(photoView);

        photoView.setOnClickListener(v -> finish());
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());
    }
}
