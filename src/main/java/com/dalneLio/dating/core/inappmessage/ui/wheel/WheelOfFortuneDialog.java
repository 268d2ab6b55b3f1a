/*
 * Runs a spin-to-win bottom sheet as a three-state machine driven by one action button. The first
 * tap picks a random section and starts an endless linear spin. The second tap eases the wheel
 * onto the middle of that section, and the third tap dismisses the sheet. The reward is fixed in
 * selectedSection before the wheel moves, so the animation only displays a result that is already
 * decided. After the slowdown and a 500 ms pause, the result text, the confetti and the
 * WheelResultListener callback follow, while onCreateDialog and onStart style the sheet container.
 */
package com.dalneLio.dating.core.inappmessage.ui.wheel;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dalneLio.dating.R;
import com.dalneLio.dating.core.inappmessage.listener.WheelResultListener;
import com.dalneLio.dating.core.inappmessage.util.WheelReward;
import com.dalneLio.dating.core.inappmessage.util.WheelSection;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * UI Controller for the "Wheel of Fortune" experience.
 * <p>
 * <b>Responsibilities:</b>
 * <ul>
 * <li>Drives the visual spinning animation (State: SPINNING).</li>
 * <li>Calculates the final rotation angle to land on the randomly selected {@link WheelSection}.</li>
 * <li>Triggers Lottie confetti animations on win (State: RESULT).</li>
 * <li>Notifies the registered {@link WheelResultListener} of the won points.</li>
 * </ul>
 */
public class WheelOfFortuneDialog extends BottomSheetDialogFragment {

    // --- Views ---
    private ImageView imgWheel;
    private TextView txtResult;
    private TextView txtTitle;
    private TextView txtBody;
    private AppCompatButton btnAction;
    private LottieAnimationView lottieConfetti;
    private View overlayResult;

    // --- Configuration ---
    private static final int SECTIONS_COUNT = 9;
    /**
     * 360 / 9 = 40 degrees, the same width that setupSections gives each section.
     */
    private static final float SECTION_ANGLE = 360f / SECTIONS_COUNT;
    /**
     * Filled on the first spin and kept for the life of this fragment instance, so later picks
     * reuse the same entries.
     */
    private final List<WheelSection> sections = new ArrayList<>();

    // --- State ---
    private WheelState currentState = WheelState.IDLE;
    private WheelReward currentReward;
    private ObjectAnimator wheelAnimator;
    private WheelResultListener resultListener;
    private int targetSectionIndex;

    // Starting rotation of the spinning animation
    private float currentRotation = 0f;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wheel_of_fortune, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind Views
        lottieConfetti = view.findViewById(R.id.lottieConfetti);
        // Replaces the layout params with full-width, full-height ConstraintLayout params so the
        // confetti can span the whole sheet.
        lottieConfetti.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        ));
        txtTitle = view.findViewById(R.id.txtTitle);
        txtBody = view.findViewById(R.id.txtBody);
        txtResult = view.findViewById(R.id.txtResult);
        imgWheel = view.findViewById(R.id.imgWheel);
        overlayResult = view.findViewById(R.id.overlayResult);
        btnAction = view.findViewById(R.id.btnAction);

        applyState(WheelState.IDLE);

        btnAction.setOnClickListener(v -> handleActionClick());
    }

    // --- State Management ---

    private void handleActionClick() {
        // currentState changes only through applyState. In SPINNING the button is disabled as soon
        // as it is tapped, so stopSpinning cannot run twice for one spin. showResultAndCelebrate
        // re-enables the button when the state becomes RESULT.
        switch (currentState) {
            case IDLE:
                // Prepare logic and start spinning
                prepareReward();
                // prepareReward runs before the spin begins, so selectedSection is already set
                // when the stop tap computes the target angle.
                startSpinning();
                applyState(WheelState.SPINNING);
                break;
            case SPINNING:
                // Disable button and stop
                btnAction.setEnabled(false);
                btnAction.animate().alpha(0.4f).setDuration(150).start();
                stopSpinning();
                break;
            case RESULT:
                dismissAllowingStateLoss();
                break;
        }
    }

    private void applyState(WheelState state) {
        currentState = state;

        switch (state) {
            case IDLE:
                txtTitle.setVisibility(View.VISIBLE);
                txtBody.setVisibility(View.VISIBLE);
                txtResult.setVisibility(View.GONE);
                overlayResult.setVisibility(View.GONE);
                btnAction.setText("لف العجلة 🎡");
                setCancelable(true);
                break;

            case SPINNING:
                txtTitle.setVisibility(View.VISIBLE);
                txtBody.setVisibility(View.VISIBLE);
                txtResult.setVisibility(View.GONE);
                overlayResult.setVisibility(View.GONE);
                btnAction.setText("إيقاف");
                // Back presses and outside taps cannot close the sheet mid-spin; RESULT makes it
                // cancelable again.
                setCancelable(false);
                break;

            case RESULT:
                txtTitle.setVisibility(View.GONE); // hide intro
                txtBody.setVisibility(View.GONE);
                txtResult.setVisibility(View.VISIBLE);
                overlayResult.setVisibility(View.VISIBLE);
                btnAction.setText("تم 👍");
                setCancelable(true);
                break;
        }
    }

    // --- Logic & Calculation ---

    private void prepareReward() {
        if (sections.isEmpty()) setupSections();
        // The pick is uniform over the nine sections. Four are worth 10 points, three 15 and two
        // 20, so 20 points comes up with probability 2/9. The average reward is (40 + 45 + 40) / 9
        // ≈ 13.9.
        int randomIndex = new Random().nextInt(sections.size());
        selectedSection = sections.get(randomIndex);
        currentReward = new WheelReward(selectedSection.getPoints());
    }

    private void setupSections() {
        sections.clear();
        // The nine ranges are 40 degrees wide each and run back to back, in order, from 0 to 360.
        sections.add(new WheelSection(10, 0, 40));
        sections.add(new WheelSection(20, 40, 80));  // Big winner
        sections.add(new WheelSection(10, 80, 120));
        sections.add(new WheelSection(15, 120, 160));
        sections.add(new WheelSection(10, 160, 200));
        sections.add(new WheelSection(15, 200, 240));
        sections.add(new WheelSection(20, 240, 280)); // Big winner
        sections.add(new WheelSection(10, 280, 320));
        sections.add(new WheelSection(15, 320, 360));
    }

    private void startSpinning() {
        if (wheelAnimator != null) wheelAnimator.cancel();

        // 7200 degrees over 10000 ms with a linear interpolator gives a steady 720 degrees per
        // second until stopSpinning cancels the animation. Each repeat restarts from
        // currentRotation, and since 7200 is exactly 20 turns, the restart causes no visible jump.
        wheelAnimator = ObjectAnimator.ofFloat(imgWheel, View.ROTATION, currentRotation, currentRotation + 7200f);
        wheelAnimator.setDuration(10000);
        wheelAnimator.setInterpolator(new LinearInterpolator());
        wheelAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        wheelAnimator.start();
    }

    private WheelSection selectedSection;

    private void stopSpinning() {
        if (wheelAnimator != null) wheelAnimator.cancel();
        float finalAngle = calculateTargetRotation();
        // cancel leaves the wheel at the angle it had reached, and getRotation reads that angle as
        // the slowdown's start, so the wheel does not snap.
        ObjectAnimator finalAnim = ObjectAnimator.ofFloat(imgWheel, View.ROTATION, imgWheel.getRotation(), finalAngle);
        finalAnim.setDuration(2500);
        finalAnim.setInterpolator(new DecelerateInterpolator());

        // onWheelStopped is reached only through this end listener, so the result appears only
        // after the wheel has come to rest.
        finalAnim.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                onWheelStopped();
            }
        });
        finalAnim.start();
    }

    private void onWheelStopped() {
        // Add a slight delay for visual effect
        new Handler(Looper.getMainLooper()).postDelayed(this::showResultAndCelebrate, 500);

    }

    private void showResultAndCelebrate() {
        // applyState runs first so txtResult is visible before its entrance animation starts.
        // resetActionButton undoes the disabled, faded look left by the stop tap, so the button
        // can then dismiss the sheet.
        applyState(WheelState.RESULT);
        resetActionButton();
        animateResultText();

        // After a 520 ms delay the text grows to 1.05 scale and returns to 1, in two 120 ms steps.
        txtResult.animate()
                .scaleX(1.05f)
                .scaleY(1.05f)
                .setStartDelay(520)
                .setDuration(120)
                .withEndAction(() -> txtResult.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(120)
                        .start())
                .start();

        // The points come from the section picked before the spin, not from where the wheel
        // appears to land. The listener is called after the result is on screen, and only if
        // setResultListener was called before this point.
        int points = selectedSection.getPoints();
        txtResult.setText("🎉 مبروك!\nحصلت على " + points + " نقطة");
        playLottieConfetti();
        if (resultListener != null) {
            resultListener.onWheelResult(points);
        }
    }

    private void resetActionButton() {
        btnAction.setEnabled(true);
        btnAction.setAlpha(1f);
    }

    private void animateResultText() {
        txtResult.setScaleX(0.6f);
        txtResult.setScaleY(0.6f);
        txtResult.setAlpha(0f);
        txtResult.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator(1.2f))
                .start();
    }

    /**
     * Calculates the rotation angle that brings the middle of the selected section
     * to the pointer, plus extra full turns.
     */
    private float calculateTargetRotation() {
        // 1. Calculate the middle angle of the winning section
        float sectionCenter = selectedSection.getStartAngle() + ((selectedSection.getEndAngle() - selectedSection.getStartAngle()) / 2);

        // 2. Rotate the wheel back by the section center
        float targetAlign = 360 - sectionCenter;

        // 3. Add extra spins for effect (5 full rotations)
        int extraSpins = 360 * 5;

        // Counted from the last full turn the wheel has passed, so the slowdown always turns
        // forward. For section 40–80 the middle is 60 and targetAlign is 300: from a rotation of
        // 2500 the result is 2160 + 300 + 1800 = 4260. Since 4260 mod 360 = 300, the middle of the
        // section comes to rest at the 0-degree position.
        float current = imgWheel.getRotation();
        // For a non-negative rotation, the wheel travels targetAlign − (current mod 360) + 1800
        // degrees. For these sections targetAlign lies between 20 and 340, so each slowdown covers
        // more than 1460 and at most 2140 degrees.
        return current - current % 360 + targetAlign + extraSpins;
    }

    // --- Public API ---

    public void setResultListener(WheelResultListener listener) {
        this.resultListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog =
                super.onCreateDialog(savedInstanceState);

        // Runs when the dialog is shown. Clearing the background of the design_bottom_sheet
        // container leaves only the inflated layout's own background visible.
        dialog.setOnShowListener(d -> {
            BottomSheetDialog dialog1 = (BottomSheetDialog) d;

            View container = dialog1.findViewById(
                    com.dalneLio.dating.R.id.design_bottom_sheet);

            if (container != null) {
                container.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        return dialog;
    }
    private void playLottieConfetti() {
        if (lottieConfetti == null) return;
        lottieConfetti.setVisibility(View.VISIBLE);
        lottieConfetti.setProgress(0f);
        lottieConfetti.playAnimation();
        // The listener removes itself after hiding the view, so repeated plays do not pile up
        // listeners.
        lottieConfetti.addAnimatorListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                lottieConfetti.setVisibility(View.GONE);
                lottieConfetti.removeAnimatorListener(this);
            }
        });
    }

    private int dpToPx(int dp) {
        // At density 2.0, 520 dp gives 1040 px; at 2.625 it gives 1365 px.
        return Math.round(dp * requireContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void onStart() {
        super.onStart();
        // When either lookup returns null, the method returns early and the sheet keeps its
        // default size and behavior.
        Dialog dialog = getDialog();
        if (dialog == null) return;

        View bottomSheet = dialog.findViewById(com.dalneLio.dating.R.id.design_bottom_sheet);
        if (bottomSheet == null) return;

        // Set height to 520dp
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = dpToPx(520);
        bottomSheet.setLayoutParams(params);

        // Configure behavior
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet opens expanded, so the full 520 dp height is visible at once rather than a
        // partial peek.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED); // Start expanded
        behavior.setDraggable(true); // Allow swipe down to dismiss
        behavior.setHideable(true);   // Allow hiding
    }
}
