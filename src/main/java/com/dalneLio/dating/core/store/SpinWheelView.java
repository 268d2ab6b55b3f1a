/*
 * Custom view that draws a prize wheel: one equal pie slice per label, coloured from a cycling
 * palette, with a shadow, a gold rim, rotated labels and a dark hub. setRewards turns the reward
 * numbers into labels and redraws. Until then a single "?" label fills the whole circle. Slice i
 * starts at i times the sweep angle, measured clockwise from the right-hand horizontal as Canvas
 * arcs are.
 */
package com.dalneLio.dating.core.store;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class SpinWheelView extends View {

    /**
     * Slice i takes COLORS[i % 8], so a ninth reward repeats the first colour.
     */
    private static final int[] COLORS = {
            0xFFFF6B35, 0xFF7C4DFF, 0xFF00E676, 0xFFFFD700,
            0xFF2979FF, 0xFFFF4081, 0xFF00BCD4, 0xFFFF9800
    };

    private String[] labels = new String[0];

    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SpinWheelView(Context ctx) { super(ctx); init(); }
    public SpinWheelView(Context ctx, AttributeSet a) { super(ctx, a); init(); }
    public SpinWheelView(Context ctx, AttributeSet a, int s) { super(ctx, a, s); init(); }

    /**
     * Gives an equal share of the circle per label, so 6 labels give 60 degrees; the empty check
     * avoids division by zero.
     */
    private float getSweepAngle() {
        return labels.length == 0 ? 360f : 360f / labels.length;
    }

    private void init() {
        // A placeholder label, so the wheel draws one full slice before any rewards arrive.
        labels = new String[]{ "?" }; // ✅ نقطة واحدة بس

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFF0F1117);
        borderPaint.setStrokeWidth(3f);

        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(0x33000000);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels.length == 0) return;

        float sweep = getSweepAngle();

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter half-dimension, inset by 6px for the shadow offset and the
        // rim stroke; a 400x300 view gives r = 150 - 6 = 144.
        float r  = Math.min(cx, cy) - 6f;

        oval.set(cx - r, cy - r, cx + r, cy + r);

        canvas.drawCircle(cx + 4f, cy + 4f, r, shadowPaint);

        for (int i = 0; i < labels.length; i++) {
            segmentPaint.setStyle(Paint.Style.FILL);
            segmentPaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, i * sweep, sweep, true, segmentPaint);
            canvas.drawArc(oval, i * sweep, sweep, true, borderPaint);
        }

        Paint goldRing = new Paint(Paint.ANTI_ALIAS_FLAG);
        goldRing.setStyle(Paint.Style.STROKE);
        goldRing.setStrokeWidth(6f);
        goldRing.setColor(0xFFFFD700);
        canvas.drawCircle(cx, cy, r, goldRing);
        // Labels sit at 65% of the radius, with text size at 13% of it; for r = 144 that is 93.6px
        // out and about 18.7px text.
        float textR = r * 0.65f;
        textPaint.setTextSize(r * 0.13f);

        if (labels.length == 0) return; // ✅ حماية إضافية

        for (int i = 0; i < labels.length; i++) {
            // The label angle is the slice midpoint; with 4 slices of 90 degrees, label 1 sits at
            // 135.
            float angle = i * sweep + sweep / 2f;
            double rad  = Math.toRadians(angle);
            float tx    = (float)(cx + textR * Math.cos(rad));
            float ty    = (float)(cy + textR * Math.sin(rad));

            canvas.save();
            canvas.rotate(angle, tx, ty);
            textPaint.setColor(0x88000000);
            // Subtracting half of descent plus ascent centres the glyphs vertically on ty. A
            // translucent black copy offset by 1px is drawn before the white pass as a text
            // shadow.
            canvas.drawText(labels[i], tx + 1f, ty - (textPaint.descent() + textPaint.ascent()) / 2f + 1f, textPaint);
            textPaint.setColor(0xFFFFFFFF);
            canvas.drawText(labels[i], tx, ty - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
            canvas.restore();
        }

        Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(0xFF0F1117);
        canvas.drawCircle(cx, cy, r * 0.18f, centerPaint);
    }

    /**
     * Null or empty input is ignored, keeping the previous labels.
     */
    public void setRewards(int[] rewards) {
        if (rewards == null || rewards.length == 0) return;
        labels = new String[rewards.length];
        for (int i = 0; i < rewards.length; i++)
            labels[i] = String.valueOf(rewards[i]);
        invalidate();
    }
}
