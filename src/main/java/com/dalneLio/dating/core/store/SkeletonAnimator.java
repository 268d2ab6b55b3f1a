package com.dalneLio.dating.core.store;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class SkeletonAnimator {

    private static final float ALPHA_MAX    = 1.00f;
    private static final float ALPHA_MIN    = 0.35f;
    private static final long  DURATION     = 900L;
    private static final long  STAGGER      = 60L;

    private AnimatorSet animatorSet;

    /**
     * Start a staggered alpha pulse on all leaf views under {@code root} that have a background.
     * Safe to call even if there are no views.
     */
    public void start(View root) {
        // A set still running from an earlier start is cancelled, not left pulsing.
        stop();
        List<View> targets = new ArrayList<>();
        collectViews(root, targets);

        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < targets.size(); i++) {
            ObjectAnimator anim =
                    ObjectAnimator.ofFloat(targets.get(i), "alpha", ALPHA_MAX, ALPHA_MIN);
            anim.setDuration(DURATION);
            // The delay grows per view, e.g. the fifth target (index 4) starts 240 ms in, which
            // gives a ripple.
            anim.setStartDelay(i * STAGGER);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            // Reverse mode fades 1.0 to 0.35 and back, each leg 900 ms, repeating until stop().
            anim.setRepeatMode(ValueAnimator.REVERSE);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(anim);
        }

        // Each call replaces the field; the earlier set was cancelled above.
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    /**
     * Cancel immediately — safe to call multiple times.
     */
    public void stop() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    // Collect only leaf views that have a background
    private void collectViews(View view, List<View> out) {
        // Containers are recursed into but never animated themselves, even when they have a
        // background.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(group.getChildAt(i), out);
            }
        } else if (view.getBackground() != null) {
            out.add(view);
        }
    }
}
