/*
 * Shared bottom-sheet base for in-app messages: subclasses supply a layout id and fill the
 * inflated view, while this class builds the dialog, sizes it, applies the dismiss policy and
 * reports dismissal. The view is populated in onViewCreated and the policy applied later in
 * onStart. Dismissals pass through onDismiss, which hands the message to InAppMessageManager so
 * its queue can advance.
 */
package com.dalneLio.dating.core.inappmessage.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalneLio.dating.R;
import com.dalneLio.dating.core.inappmessage.manager.InAppMessageManager;
import com.dalneLio.dating.core.inappmessage.model.InAppMessage;
import com.dalneLio.dating.core.inappmessage.model.MessageDismissPolicy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BaseInAppBottomSheet extends BottomSheetDialogFragment {

    /**
     * Set by subclasses; while it stays null, dismissals are not reported to the manager.
     */
    protected InAppMessage currentMessage;

    private final Handler autoDismissHandler = new Handler(Looper.getMainLooper());
    private Runnable autoDismissRunnable;

    private static final long AUTO_DISMISS_DELAY = 2500; // ms

    /**
     * Read only in onStart, so a subclass must set it before the sheet starts; left unchanged, the
     * sheet is user-dismissable.
     */
    protected MessageDismissPolicy dismissPolicy = MessageDismissPolicy.USER_DISMISS;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        int layoutId = getLayoutId();
        // A zero layout id yields no view, so onViewCreated and onViewReady are skipped.
        if (layoutId == 0) return null;

        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Provisional; onStart resets cancelability from dismissPolicy.
        setCancelable(true);

        try {
            onViewReady(view);
        } catch (Exception e) {
            // Any failure while filling the view closes the sheet; allowing state loss lets this
            // run even after the host saved its state.
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog =
                new BottomSheetDialog(requireContext(), getTheme());

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.InAppMessageTheme;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // Without a BottomSheetDialog, neither height, expanded state nor dismiss policy is
        // applied.
        if (!(dialog instanceof BottomSheetDialog)) return;

        View bottomSheet = dialog.findViewById(
                com.dalneLio.dating.R.id.design_bottom_sheet
        );

        if (bottomSheet == null) return;

        BottomSheetBehavior<View> behavior =
                BottomSheetBehavior.from(bottomSheet);

        // ارتفاع محتوا
        bottomSheet.getLayoutParams().height =
                ViewGroup.LayoutParams.WRAP_CONTENT;

        // Wrap-content height plus the expanded state opens the sheet fully at its content height
        // rather than a partial peek.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Dismiss Policy
        if (dismissPolicy == MessageDismissPolicy.ACTION_ONLY) {
            // Blocks back press, outside taps and dragging down, so the sheet closes only when
            // code dismisses it.
            setCancelable(false);
            behavior.setHideable(false);

        } else {
            setCancelable(true);
            behavior.setHideable(true);
        }

        // AUTO DISMISS
        if (dismissPolicy == MessageDismissPolicy.AUTO) {

            // Repeats the lock because the else branch above has just made AUTO sheets cancelable;
            // only the timer closes them.
            setCancelable(false);
            behavior.setHideable(false);

            autoDismissRunnable = () -> {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            };

            autoDismissHandler.postDelayed(
                    autoDismissRunnable,
                    AUTO_DISMISS_DELAY
            );
        }
    }

    /**
     * Layout پیام
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * View آماده شده
     */
    protected abstract void onViewReady(@NonNull View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a pending auto-dismiss once the view is torn down.
        if (autoDismissRunnable != null) {
            autoDismissHandler.removeCallbacks(autoDismissRunnable);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // The manager clears its showing flag and shows the next queued message from this call.
        if (getMessage() != null) {
            InAppMessageManager.getInstance().notifyDismiss(getMessage());
        }
    }

    protected InAppMessage getMessage() {
        return currentMessage;
    }
}
