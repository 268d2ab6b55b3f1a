/*
 * Shows a bottom sheet that explains a permission is blocked and offers a button to open this
 * app's system settings page, where the user can grant it by hand. newInstance passes the title
 * and message in the arguments Bundle, so they survive recreation. No callback is kept, and Cancel
 * just dismisses.
 */
package com.dalneLio.dating.core.imagepicker.permission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalneLio.dating.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PermissionSettingsBottomSheet extends BottomSheetDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Both strings are stored under their keys and read back in onCreateView.
     */
    public static PermissionSettingsBottomSheet newInstance(
            @NonNull String title,
            @NonNull String message
    ) {
        PermissionSettingsBottomSheet sheet = new PermissionSettingsBottomSheet();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.bottom_sheet_permission_settings, container, false);

        TextView txtTitle = root.findViewById(R.id.txtTitle);
        TextView txtMessage = root.findViewById(R.id.txtMessage);
        TextView btnCancel = root.findViewById(R.id.btnCancel);
        TextView btnSettings = root.findViewById(R.id.btnSettings);

        // A sheet created without newInstance has no arguments and keeps the layout's texts.
        Bundle args = getArguments();
        if (args != null) {
            txtTitle.setText(args.getString(ARG_TITLE));
            txtMessage.setText(args.getString(ARG_MESSAGE));
        }

        btnCancel.setOnClickListener(v -> dismiss());

        // The sheet is dismissed first, then the settings screen is opened; what the user does
        // there is not reported back to this class.
        btnSettings.setOnClickListener(v -> {
            dismiss();
            openAppSettings();
        });

        return root;
    }

    private void openAppSettings() {
        // Returns without doing anything when the sheet is no longer attached to a context.
        if (getContext() == null) return;
        // The package URI with this app's package name makes ACTION_APPLICATION_DETAILS_SETTINGS
        // open the details page for this app rather than a general list.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getContext().getPackageName(), null)
        );
        // NEW_TASK lets the settings screen start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
