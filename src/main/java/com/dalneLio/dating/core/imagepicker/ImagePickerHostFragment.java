package com.dalneLio.dating.core.imagepicker;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * config is kept in the arguments, so a fragment recreated by the system has it again. A callback
 * cannot be kept there: the host hands a recreated fragment its callback with setCallback, and
 * the delegate reaches it through this fragment.
 */
public class ImagePickerHostFragment extends Fragment {

    private static final String ARG_CONFIG = "config";

    private ImagePickConfig config;
    private ImagePickerCallback callback;

    private ImagePickerDelegate imagePicker;

    public static ImagePickerHostFragment newInstance(
            ImagePickConfig config,
            ImagePickerCallback callback
    ) {

        ImagePickerHostFragment fragment = new ImagePickerHostFragment();

        fragment.config = config;
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONFIG, config);
        fragment.setArguments(args);

        return fragment;
    }

    public void setCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (config == null && getArguments() != null) {
            config = getArguments().getParcelable(ARG_CONFIG);
        }

        // Building the delegate in onCreate registers its launchers before the fragment starts.
        // A result that arrives after recreation goes to the callback the host has set since.
        imagePicker =
                new ImagePickerDelegate(
                        this,
                        config,
                        new ImagePickerCallback() {
                            @Override
                            public void onImageReady(File file) {
                                if (callback != null) callback.onImageReady(file);
                            }

                            @Override
                            public void onCanceled() {
                                if (callback != null) callback.onCanceled();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                if (callback != null) callback.onError(throwable);
                            }
                        }
                );
    }

    public void pick() {

        // Calling pick before onCreate does nothing.
        if (imagePicker != null) {
            imagePicker.pick();
        }
    }

    public void pickCamera() {
        if (imagePicker != null) {
            imagePicker.pickCamera();
        }
    }

    public void pickGallery() {
        if (imagePicker != null) {
            imagePicker.pickGallery();
        }
    }
}
