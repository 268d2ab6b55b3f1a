/*
 * Shows a bottom sheet with a camera button and a gallery button. Each button dismisses the sheet,
 * then tells the callback which source was chosen. The callback is set only through newInstance
 * and is not kept in the arguments. A sheet the system recreates therefore has a null callback,
 * and its buttons just dismiss it.
 */
package com.dalneLio.dating.core.imagepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalneLio.dating.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ImageSourceBottomSheet extends BottomSheetDialogFragment {

    public interface Callback {
        void onCameraSelected();
        void onGallerySelected();
    }

    private Callback callback;

    public static ImageSourceBottomSheet newInstance(Callback callback) {
        ImageSourceBottomSheet sheet = new ImageSourceBottomSheet();
        sheet.callback = callback;
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        View root = inflater.inflate(
                R.layout.bottom_sheet_image_source,
                container,
                false
        );

        root.findViewById(R.id.btnCamera).setOnClickListener(v -> {
            // The sheet is dismissed before the callback runs, so a permission dialog or picker
            // that the callback starts opens with the sheet already closing.
            dismiss();
            if (callback != null) {
                callback.onCameraSelected();
            }
        });

        root.findViewById(R.id.btnGallery).setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onGallerySelected();
            }
        });

        return root;
    }

    /**
     * The dialog and its bottom-sheet container exist by onStart, which is why the background is
     * swapped here rather than in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog == null) return;

        // design_bottom_sheet is the Material container that wraps the inflated layout. Giving it
        // the rounded drawable replaces its default background, so the corners show.
        View sheet = dialog.findViewById(
                com.dalneLio.dating.R.id.design_bottom_sheet
        );

        if (sheet != null) {
            sheet.setBackgroundResource(
                    R.drawable.bg_bottom_sheet_rounded
            );
        }
    }
}
