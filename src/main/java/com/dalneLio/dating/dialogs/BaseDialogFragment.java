/*
 * Restyles an AlertDialog's buttons after the dialog resumes. The buttons are stacked vertically
 * at full width, and each gets its own look: a gradient background with white text and white icon
 * tint for positive, a secondary background for negative, and only the shared sizing for neutral.
 * Subclasses build their dialogs as usual, and this pass only rearranges what already exists.
 * Dialogs that are not AlertDialogs, or that have no buttons, are left untouched.
 */
package com.dalneLio.dating.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalneLio.dating.R;

public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        // getDialog() may return null or a plain Dialog. instanceof is false for null, so both
        // cases return here.
        if (!(dialog instanceof AlertDialog)) return;

        AlertDialog alertDialog = (AlertDialog) dialog;
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // getButton returns null for any button the builder never set.
        if (positiveButton == null && negativeButton == null && neutralButton == null) return;

        // The button bar is found through the positive button, or else the negative one. With only
        // a neutral button, parent stays null and the method returns below.
        ViewGroup parent = null;
        if (positiveButton != null) {
            parent = (ViewGroup) positiveButton.getParent();
        } else if (negativeButton != null) {
            parent = (ViewGroup) negativeButton.getParent();
        }
        // If the bar is not a LinearLayout, the method returns before any styling, so every button
        // keeps its default look.
        if (!(parent instanceof LinearLayout)) return;

        LinearLayout container = (LinearLayout) parent;
        container.setOrientation(LinearLayout.VERTICAL);
        // Every child of the bar is removed, including any spacer, and then only the three buttons
        // are re-added. From top to bottom the order is positive, negative, neutral.
        container.removeAllViews();

        if (positiveButton != null) container.addView(positiveButton);
        if (negativeButton != null) container.addView(negativeButton);
        if (neutralButton != null) container.addView(neutralButton);

        // Styling runs after the re-add. Each helper ignores a null button.
        applyPositiveStyle(positiveButton);
        applyNegativeStyle(negativeButton);
        applyNeutralStyle(neutralButton);
    }

    private void applyPositiveStyle(@Nullable Button button) {
        if (button == null) return;
        applyBase(button);
        button.setBackgroundResource(R.drawable.bg_button_gradient_selector);
        button.setTextColor(requireContext().getColor(R.color.white));
        // The white tint keeps any compound-drawable icons the same colour as the text.
        button.setCompoundDrawableTintList(
                ColorStateList.valueOf(requireContext().getColor(R.color.white)));
    }

    private void applyNegativeStyle(@Nullable Button button) {
        if (button == null) return;
        applyBase(button);
        button.setBackgroundResource(R.drawable.bg_btn_secondary);
        button.setTextColor(requireContext().getColor(R.color.on_secondary));
    }

    private void applyNeutralStyle(@Nullable Button button) {
        if (button == null) return;
        applyBase(button);
    }

    /**
     * Replaces the button's layout params with match-parent width and wrap-content height. It also
     * adds a 12dp top margin, turns off all-caps and sets a 48dp minimum height.
     */
    private void applyBase(Button button) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dp(12), 0, 0);
        button.setLayoutParams(lp);
        button.setAllCaps(false);
        button.setMinHeight(dp(48));
    }

    private int dp(int value) {
        // Converts dp to pixels by multiplying by the screen density and rounding. At density
        // 2.75, 12dp becomes 33 px and 48dp becomes 132 px. requireContext() throws if the
        // fragment is not attached.
        return Math.round(value * requireContext().getResources().getDisplayMetrics().density);
    }
}
