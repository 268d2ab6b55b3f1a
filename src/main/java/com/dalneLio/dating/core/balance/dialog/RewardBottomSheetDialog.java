/*
 * Bottom sheet that offers ways to get more points or more likes. The mode stored in the fragment
 * arguments picks the texts and which RewardActions string each of the three buttons reports. A
 * tap reports the action to the listener, and any action other than the two ad actions also closes
 * the sheet. onStart sizes the sheet to 85% of the screen height, expands it and starts a pulse on
 * the gold button, and onStop cancels that pulse. The listener is a plain field set after
 * creation, so it is not kept in the arguments.
 */
package com.dalneLio.dating.core.balance.dialog;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.dalneLio.dating.R;
import com.dalneLio.dating.app.App;
import com.dalneLio.dating.constants.SwipeConfig;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class RewardBottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * Kept as a field so onStart can start the pulse on the view found in onViewCreated.
     */
    private Button btnGold;
    private static final String ARG_MODE = "mode";

    private RewardDialogMode mode;
    private RewardDialogListener listener;
    /**
     * The running pulse, or null when none is running.
     */
    private ObjectAnimator pulseAnimator;

    /**
     * mode must not be null, since its name is what gets stored. Keeping it in the arguments means
     * the mode is still available when the fragment is recreated.
     */
    public static RewardBottomSheetDialog newInstance(RewardDialogMode mode) {
        RewardBottomSheetDialog dialog = new RewardBottomSheetDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode.name());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Not saved anywhere, so after recreation the listener is null until it is set again, and taps
     * report nothing.
     */
    public void setListener(RewardDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_reward_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, for example when the fragment was not made by newInstance, there is
        // no mode, so the sheet closes.
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            return;
        }

        // valueOf throws for a null or unknown name, and both cases close the sheet. btnGold then
        // stays null, so onStart starts no pulse.
        try {
            mode = RewardDialogMode.valueOf(getArguments().getString(ARG_MODE));
        } catch (Exception e) {
            dismissAllowingStateLoss();
            return;
        }

        TextView txtTitle = view.findViewById(R.id.txtTitle);

        Button btnPrimary = view.findViewById(R.id.btnPrimary);
        Button btnSecondary = view.findViewById(R.id.btnSecondary);
        btnGold = view.findViewById(R.id.btnGold);

        TextView txtPrimaryDesc = view.findViewById(R.id.txtPrimaryDesc);
        TextView txtSecondaryDesc = view.findViewById(R.id.txtSecondaryDesc);
        TextView txtGoldDesc = view.findViewById(R.id.txtGoldDesc);
        TextView txtBody = view.findViewById(R.id.txtBody);
        TextView txtSubTitle = view.findViewById(R.id.txtSubTitle);

        // Supplies the extra-likes amount and the points-per-extra cost shown in the LIKES texts.
        SwipeConfig s = App.getInstance().getSwipeConfig();

        if (mode == RewardDialogMode.POINTS) {

            txtTitle.setText(getString(R.string.get_more_points_title));
            txtSubTitle.setText(getString(R.string.you_have_x_balance, App.getInstance().getBalance()));
            txtBody.setText(getString(R.string.you_need_x_balance,App.amountOfPointsForOneChat));

            txtBody.setVisibility(View.VISIBLE);
            txtSubTitle.setVisibility(View.VISIBLE);

            // Both branches only change the label, and the primary button reports WATCH_AD_POINTS
            // either way.
            if (App.getInstance().rewardedInDialog() == 1) {
                btnPrimary.setText(getString(R.string.watch_ad_button_for_x_points,App.amountOfPointsForRewardedAd));
                txtPrimaryDesc.setText("شاهد إعلان قصير واحصل على نقاط مجانًا");
            } else {
                btnPrimary.setText(getString(R.string.free_points));
                txtPrimaryDesc.setText("احصل على مكافآة ونقاط مجانية يومياً");
            }

            btnSecondary.setText(getString(R.string.buy_credits));
            txtSecondaryDesc.setText("احصل على نقاط فورًا لاستخدامها داخل التطبيق");

            btnGold.setText(getString(R.string.gold_manage_button));
            txtGoldDesc.setText(getString(R.string.pro_button_points_desc));
            bind(btnPrimary, RewardActions.WATCH_AD_POINTS);
            bind(btnSecondary, RewardActions.BUY_POINTS);
            bind(btnGold, RewardActions.SUBSCRIBE_GOLD);
            btnPrimary.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_watch_ad_20, 0, 0, 0
            );
            btnPrimary.setCompoundDrawablePadding(0);

        } else if (mode == RewardDialogMode.LIKES) {
            // The title is formatted with the swipe config's extra likes amount.
            txtTitle.setText(getString(R.string.get_more_likes_title,s.extra_likes_amount));

            btnPrimary.setText(getString(R.string.watch_ad_button));
            txtPrimaryDesc.setText(getString(R.string.watch_ad_desc));

            // The label is formatted with the points-per-extra cost.
            btnSecondary.setText(getString(R.string.change_points_with_likes,s.points_per_extra));
            txtSecondaryDesc.setText(getString(R.string.change_point_desc));
            btnGold.setText(getString(R.string.gold_manage_button));
            txtGoldDesc.setText(getString(R.string.pro_button_likes_desc));

            bind(btnPrimary, RewardActions.WATCH_AD_LIKES);
            bind(btnSecondary, RewardActions.BUY_LIKES_2_POINTS);
            bind(btnGold, RewardActions.SUBSCRIBE_GOLD);

            btnSecondary.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_coin_20, 0, 0, 0
            );
            btnSecondary.setCompoundDrawablePadding(0);

            btnPrimary.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_watch_ad_20, 0, 0, 0
            );

            btnPrimary.setCompoundDrawablePadding(0);
        }
        // Applies in both modes: unless both ad flags equal 1, the primary button and its
        // description are hidden, which also hides the free-points label in POINTS mode.
        if (App.getAdmob() !=1 || App.getInstance().getAllowRewardedAds()!=1) {
            btnPrimary.setVisibility(View.GONE);
            txtPrimaryDesc.setVisibility(View.GONE);
        }
        // The gold icon is set for both modes. A null tint list keeps the drawable's own colours.
        btnGold.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_pro_20, 0, 0, 0
        );
        btnGold.setCompoundDrawablePadding(0);
        btnGold.setCompoundDrawableTintList(null);
    }

    /**
     * The action string is captured per button. The listener is read at tap time, so one set after
     * the view is built still receives taps.
     */
    private void bind(View btn, String action) {
        btn.setOnClickListener(v -> {
            if (listener != null) listener.onRewardAction(action);
            // Ad actions keep the sheet open while the ad is shown
            if (!action.equals(RewardActions.WATCH_AD_LIKES) && !action.equals(RewardActions.WATCH_AD_POINTS)) {
                dismissAllowingStateLoss();
            }

        });
    }

    @Override
    public int getTheme() {
        return com.dalneLio.dating.R.style.AppBottomSheetDialogTheme;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) return;

        // The Material dialog's sheet container; if it cannot be found, the default size and state
        // are kept.
        View bottomSheet = dialog.findViewById(com.dalneLio.dating.R.id.design_bottom_sheet);
        if (bottomSheet == null) return;

        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // For example, a 2000-pixel screen gives a height of 1700. Setting the peek height to that
        // same value means the sheet opens fully, with no half-open stop.
        bottomSheet.getLayoutParams().height = (int) (screenHeight * 0.85);
        behavior.setPeekHeight(bottomSheet.getLayoutParams().height);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (btnGold != null) {
            startGoldPulse(btnGold);
        }

    }
    private void startGoldPulse(View button) {
        if (button == null) return;

        PropertyValuesHolder scaleX =
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f, 1f);
        PropertyValuesHolder scaleY =
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f, 1f);

        // A new animator is created on every onStart. onStop cancels it and clears the field, so
        // stop and start cycles never leave two pulses running.
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                button, scaleX, scaleY
        );

        // Each cycle scales from 1 to 1.05 and back over 1200 ms, and it repeats until it is
        // cancelled.
        pulseAnimator.setDuration(1200);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.start();
    }
    private void stopGoldPulse() {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
    }
    @Override
    public void onStop() {
        // The pulse is stopped before the dialog stops.
        stopGoldPulse();
        super.onStop();
    }

}
