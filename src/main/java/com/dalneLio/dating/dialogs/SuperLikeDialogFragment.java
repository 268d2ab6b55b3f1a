/*
 * Full-screen dialog where the user types a short message and sends it to a Callback. onAttach
 * takes the callback from the parent fragment first, then from the host context, and setCallback
 * can also assign one directly; whichever assignment runs last is the one used. onViewCreated
 * wires the close and send buttons and raises the keyboard, and onStart stretches the window and
 * gives it a transparent background.
 */
package com.dalneLio.dating.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalneLio.dating.R;

public class SuperLikeDialogFragment extends DialogFragment {

    public interface Callback { void onSend(@NonNull String message); }

    /**
     * Nullable because none of the three sources may supply one; in that case send still dismisses
     * but the message is not delivered.
     */
    @Nullable private Callback callback;

    @NonNull
    public static SuperLikeDialogFragment newInstance() { return new SuperLikeDialogFragment(); }

    public void setCallback(@NonNull Callback cb) { this.callback = cb; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_super_like, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView btnClose = view.findViewById(R.id.btnClose);
        EditText messageText = view.findViewById(R.id.messageText);
        ImageView btnSend = view.findViewById(R.id.sendMessage);

        btnClose.setOnClickListener(v -> dismiss());

        btnSend.setOnClickListener(v -> {
            String msg = messageText.getText().toString().trim();
            // Trimmed text shorter than four characters is rejected and the dialog stays open. For
            // example, "  hi  " trims to "hi" (length 2), so only a toast appears, while "hello"
            // passes and is sent.
            if (msg.length() < 4) {
                Toast.makeText(requireContext(), "يجب أن تكون الرسالة أطول", Toast.LENGTH_SHORT).show();
                return;
            }
            if (callback != null) callback.onSend(msg);
            dismiss();
        });

        messageText.requestFocus();
        // The keyboard is shown when the dialog opens, and the window resizes instead of being
        // covered by the keyboard.
        requireDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // MATCH_PARENT in both directions plus a transparent background lets the inflated
            // layout provide all the visible framing instead of the default dialog window.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof Callback) {
            callback = (Callback) getParentFragment();
        } else if (context instanceof Callback) {
            callback = (Callback) context;
        }
    }
}
