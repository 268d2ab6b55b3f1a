/*
 * Shows a bottom sheet with a title, a message and two buttons. On Allow it dismisses itself and
 * calls the Callback, so the caller can ask for the permission again. Title and message travel in
 * the arguments Bundle, while the callback is only a field set by newInstance.
 */
package com.dalneLio.dating.core.imagepicker.permission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalneLio.dating.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class PermissionRetryBottomSheet extends BottomSheetDialogFragment {

    public interface Callback {
        void onRetry();
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    private Callback callback;

    /**
     * Use this factory instead of the constructor, because it is the only path that sets the
     * callback. If the system recreates the sheet, for example after rotation, the arguments come
     * back but callback stays null, so Allow then only dismisses.
     */
    public static PermissionRetryBottomSheet newInstance(
            @NonNull String title,
            @NonNull String message,
            @NonNull Callback callback
    ) {
        PermissionRetryBottomSheet sheet = new PermissionRetryBottomSheet();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        sheet.setArguments(args);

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
        View root = inflater.inflate(R.layout.bottom_sheet_permission_retry, container, false);

        TextView txtTitle = root.findViewById(R.id.txtTitle);
        TextView txtMessage = root.findViewById(R.id.txtMessage);
        TextView btnCancel = root.findViewById(R.id.btnCancel);
        TextView btnAllow = root.findViewById(R.id.btnAllow);

        Bundle args = getArguments();
        // Without arguments the texts keep whatever the layout defines.
        if (args != null) {
            txtTitle.setText(args.getString(ARG_TITLE));
            txtMessage.setText(args.getString(ARG_MESSAGE));
        }

        btnCancel.setOnClickListener(v -> dismiss());

        btnAllow.setOnClickListener(v -> {
            // Dismissing before onRetry means the sheet is already going away when the retry
            // starts.
            dismiss();
            if (callback != null) callback.onRetry();
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the callback once the view is gone releases whatever the handler captures, such
        // as the calling fragment.
        callback = null;
    }
}
