/*
 * Full-screen dialog with a transparent window, shown when the like limit is hit. newInstance
 * stores the remaining milliseconds in the arguments; onViewCreated either shows a general text
 * when that is 0 or less, or starts a one-second CountDownTimer that rewrites the time text, and
 * onDestroyView cancels that timer. The more-options button calls the host's Callback before
 * dismissing.
 */
package com.dalneLio.dating.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dalneLio.dating.R;

import java.util.Locale;

/**
 * Shown when the daily likes are used up: counts down the time left until the likes reset and
 * offers the way to more options (ads, points, gold) through the callback.
 */
public class LikesLimitDialogFragment extends DialogFragment {

    /**
     * Set by the host through setCallback; it is not saved with the fragment, so a dialog
     * recreated by the system has none until it is set again, and the button then only dismisses.
     */
    public interface Callback { void onMoreOptionsClicked(); }

    private static final String ARG_REMAINING = "remaining";

    @Nullable private Callback callback;
    /**
     * Created only when there is time left to count; stays null otherwise.
     */
    @Nullable private CountDownTimer timer;

    /**
     * remaining is in milliseconds; 0 means the reset time is unknown.
     */
    @NonNull
    public static LikesLimitDialogFragment newInstance(long remaining) {
        LikesLimitDialogFragment dialog = new LikesLimitDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_REMAINING, remaining);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(@NonNull Callback cb) { this.callback = cb; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_likes_limit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView btnClose = view.findViewById(R.id.btnClose);
        TextView txtDesc = view.findViewById(R.id.txtLimitDesc);
        TextView txtTimeLeft = view.findViewById(R.id.txtTimeLeft);
        Button btnMore = view.findViewById(R.id.btnMoreOptions);

        btnClose.setOnClickListener(v -> dismiss());

        btnMore.setOnClickListener(v -> {
            // The callback opens the next sheet, so it runs before this dialog goes away.
            if (callback != null) callback.onMoreOptionsClicked();
            dismiss();
        });

        // Missing arguments read as 0, the unknown case.
        long remaining = getArguments() != null ? getArguments().getLong(ARG_REMAINING, 0L) : 0L;

        // Zero or negative: a general text replaces the countdown.
        if (remaining <= 0) {
            txtDesc.setText(R.string.likes_limit_soon);
            txtTimeLeft.setVisibility(View.GONE);
            return;
        }

        // Set before the timer starts so the text is never blank.
        txtTimeLeft.setText(formatTime(remaining));
        // Ticks every 1000 ms until remaining runs out; each tick shows the time left, rounded up.
        timer = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtTimeLeft.setText(formatTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The countdown ends on 00:00:00.
                txtTimeLeft.setText(formatTime(0));
            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Makes the dialog fill the screen and removes the default window background.
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            // Stops ticks writing into views that are gone.
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    /**
     * HH:MM:SS, rounding up to the next whole second so the text never shows 00:00:00 early.
     */
    private static String formatTime(long millis) {
        // Rounding up: 3,661,001 ms becomes 3,662,000 / 1000 = 3662 s, which is 1 h, 1 min, 2 s,
        // shown as 01:01:02; 1 ms gives 00:00:01.
        long totalSeconds = (millis + 999) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        // Hours do not wrap at 24, so 30 hours prints 30:00:00; Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
