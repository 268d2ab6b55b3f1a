/*
 * Draws a hexagon badge with a gradient fill and a soft glow, showing a small "LV" label above a
 * large level number. setLevel stores the level as text and asks for a redraw. onDraw parses it
 * back, lets applyLevelColor pick a bronze, silver or gold gradient for that level, rebuilds the
 * hexagon to fit the view and then draws both labels sized by the view height. The three paints
 * are built once in init and reused on every frame, but the fill's shader and shadow are replaced
 * on each draw.
 */
package com.dalneLio.dating.core.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class HexagonLevelView extends View {

    /**
     * Only setLevel writes this, through String.valueOf, so it always holds an integer that onDraw
     * can parse back.
     */
    private String levelNum = "1";
    private Paint hexPaint, textPaintLv, textPaintNum;
    private Path hexPath = new Path();

    public HexagonLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        hexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This fixed 0 to 200 px gradient only covers the time before the first draw, because
        // applyLevelColor replaces it on every onDraw.
        hexPaint.setShader(new LinearGradient(0, 0, 0, 200,
                Color.parseColor("#FFD700"), Color.parseColor("#FF8C00"), Shader.TileMode.CLAMP));
        hexPaint.setShadowLayer(20, 0, 4, Color.parseColor("#99FF8C00"));
        // On older Android versions, shadow layers on shapes other than text are drawn only with
        // software rendering, so without this the glow could be missing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        textPaintLv = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintLv.setColor(Color.parseColor("#99000000"));
        textPaintLv.setTextSize(18f);
        textPaintLv.setTextAlign(Paint.Align.CENTER);
        textPaintLv.setTypeface(Typeface.DEFAULT_BOLD);

        // Number paint
        textPaintNum = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaintNum.setColor(Color.BLACK);
        textPaintNum.setTextSize(42f);
        textPaintNum.setTextAlign(Paint.Align.CENTER);
        textPaintNum.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setLevel(int level) {
        this.levelNum = String.valueOf(level);
        invalidate();
    }

    private void buildHexPath(float cx, float cy, float radius) {
        hexPath.reset();
        for (int i = 0; i < 6; i++) {
            // Starting at -30 degrees puts vertices at 90 and 270 degrees, so one points straight
            // down and one straight up, and the flat sides sit at cx ± radius·cos 30°.
            double angle = Math.toRadians(60 * i - 30);
            float x = cx + (float) Math.cos(angle) * radius;
            float y = cy + (float) Math.sin(angle) * radius;
            if (i == 0) hexPath.moveTo(x, y);
            else hexPath.lineTo(x, y);
        }
        hexPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // With a 120x100 view, cx is 60 and cy is 50, so the radius is 50 - 4 = 46 and the hexagon
        // fits the shorter side with a 4 px margin.
        float radius = Math.min(cx, cy) - 4;
        int level = Integer.parseInt(levelNum);

        // This must run before drawPath so the fill uses the current level's colours and the
        // gradient matches the current height.
        applyLevelColor( level ,cx);

        buildHexPath(cx, cy, radius);
        canvas.drawPath(hexPath, hexPaint);

        // Draw "LV" at top
        textPaintLv.setTextSize(getHeight() * 0.14f);
        // The "LV" baseline sits 8% of the height above the centre, so the label rests above the
        // number.
        canvas.drawText("LV", cx, cy - getHeight() * 0.08f, textPaintLv);

        // Draw number centered
        textPaintNum.setTextSize(getHeight() * 0.33f);
        Paint.FontMetrics fmNum = textPaintNum.getFontMetrics();
        // Subtracting half of ascent plus descent centres the glyph box on a point 12% of the
        // height below the centre; ascent is negative, so this moves the baseline down.
        float baselineNum = cy + getHeight() * 0.12f - (fmNum.ascent + fmNum.descent) / 2;
        canvas.drawText(levelNum, cx, baselineNum, textPaintNum);
    }

    /**
     * A level of 7 or less is bronze, including zero and negative levels. 8 to 14 is silver, and
     * 15 and above is gold. The vertical gradient runs from the top of the view to its bottom, so
     * it scales with the view.
     */
    private void applyLevelColor(int level,float cx) {

        int c1, c2, shadowColor;

        // ----- Level 1–7: Bronze -----
        if (level <= 7) {

            c1 = Color.parseColor("#E6B980"); // bright bronze
            c2 = Color.parseColor("#C7793A"); // deep bronze
            shadowColor = Color.parseColor("#33C7793A"); // soft bronze glow

        }
        // ----- Level 8–14: Silver -----
        else if (level <= 14) {

            c1 = Color.parseColor("#ECE9E6"); // bright silver
            c2 = Color.parseColor("#B0B0B0"); // deep silver
            shadowColor = Color.parseColor("#33B0B0B0"); // soft silver glow

        }
        // ----- Level 15+: Gold -----
        else {

            c1 = Color.parseColor("#FFD700"); // bright gold
            c2 = Color.parseColor("#FF8C00"); // deep orange-gold
            shadowColor = Color.parseColor("#99FF8C00"); // orange glow
        }

        // Apply shader
        hexPaint.setShader(new LinearGradient(
                cx, 0, cx, getHeight(),
                c1, c2,
                Shader.TileMode.CLAMP
        ));

        // Apply shadow
        hexPaint.setShadowLayer(20, 0, 4, shadowColor);
    }

}
