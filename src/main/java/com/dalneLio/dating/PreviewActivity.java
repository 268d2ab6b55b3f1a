/*
 * Lets the user confirm a picked image before it is processed. onCreate needs both extras, the
 * image URI and the ImagePickConfig, and cancels at once if either is missing. "Use photo" hands
 * both to ImageProcessor, and the processed file comes back as a file URI in the result and in the
 * static lastResultUri. The processing flag blocks a second run until an error clears it.
 */
package com.dalneLio.dating;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.dalneLio.dating.core.imagepicker.ImagePickConfig;
import com.dalneLio.dating.core.imagepicker.ImageProcessor;

import java.io.File;

/**
 * Shows the picked image. "Use photo" scales and compresses it as the ImagePickConfig says and
 * returns the new file's URI under "extra_image_uri"; cancel returns RESULT_CANCELED.
 */
public class PreviewActivity extends AppCompatActivity {

    public static final String EXTRA_IMAGE_URI = "extra_image_uri";
    public static final String EXTRA_CONFIG = "extra_config";

    /**
     * Static, so it outlives this activity for as long as the process lives. It is set only on
     * success and never cleared, so it holds the most recent result.
     */
    private static Uri lastResultUri;

    private Uri imageUri;
    private ImagePickConfig config;
    private boolean processing = false;

    /**
     * The URI of the last image this screen returned, for a caller whose result lost its extras.
     */
    public static Uri getLastResultUri() {
        return lastResultUri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        imageUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        config = getIntent().getParcelableExtra(EXTRA_CONFIG);

        // Both extras are needed; a missing one ends the screen as cancelled before any view is
        // bound.
        if (imageUri == null || config == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ImageView previewImage = findViewById(R.id.previewImage);
        Glide.with(previewImage).load(imageUri).into(previewImage);

        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        findViewById(R.id.btnUsePhoto).setOnClickListener(v -> usePhoto());
    }

    private void usePhoto() {
        // Ignores repeated taps while ImageProcessor is still working.
        if (processing) return;
        processing = true;
        findViewById(R.id.previewProgress).setVisibility(View.VISIBLE);

        ImageProcessor.process(this, imageUri, config, new ImageProcessor.Callback() {
            @Override
            public void onSuccess(File file) {
                // Stored before the result is set, so getLastResultUri already returns it when the
                // caller receives the result.
                lastResultUri = Uri.fromFile(file);
                Intent data = new Intent();
                data.putExtra(EXTRA_IMAGE_URI, lastResultUri);
                // processing stays true on success because the screen finishes right after this.
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // Cleared before the finishing check, so "Use photo" works again after the error
                // toast.
                processing = false;
                if (isFinishing() || isDestroyed()) return;
                findViewById(R.id.previewProgress).setVisibility(View.GONE);
                Toast.makeText(PreviewActivity.this, R.string.profile_upload_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
