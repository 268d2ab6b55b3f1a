package com.dalneLio.dating.core.imagepicker;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * config and callback are set only through newInstance and are not kept in arguments. A fragment
 * recreated by the system therefore passes nulls to the delegate.
 */
public class ImagePickerHostFragment extends Fragment {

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

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Building the delegate in onCreate registers its launchers before the fragment starts.
        imagePicker =
                new ImagePickerDelegate(
                        this,
                        config,
                        callback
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
