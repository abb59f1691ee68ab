/*
 * Draws a gauge as the top half of a circle: a faint full track and a colored arc whose sweep
 * follows an animated value. setValue and setMaxValue only store numbers. refreshView animates
 * shownValue from 0 to the value capped at maxValue, and each frame redraws through onDraw. The
 * arc color comes from the real value's level, while the text shows the animated value.
 */
package dorvidor.app.pureweather.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import dorvidor.app.pureweather.util.DensityUtil;

/**
 * 半圆进度表 (AQI): 上半圆按 value / maxValue 填充, 中间显示数值. refreshView 从 0 动画到当前值
 */
public class HalfCircleProgressView extends View {
    /**
     * Upper bounds of the first five levels. LEVEL_COLORS has one more entry, for values above the
     * last bound.
     */
    private static final int[] LEVEL_LIMITS = {50, 100, 150, 200, 300};
    private static final int[] LEVEL_COLORS = {0xFF4CAF50, 0xFFFFC107, 0xFFFF9800, 0xFFF44336, 0xFF9C27B0, 0xFF795548};

    private int maxValue = 100;
    private int value;
    private float shownValue;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public HalfCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = DensityUtil.dpToPx(context, 8);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dpToPx(context, 24));
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * 从 0 开始重新画到当前值
     */
    public void refreshView() {
        // Capping at maxValue keeps the sweep within 180 degrees, e.g. value 600 with maxValue 500
        // animates to 500, while the color still uses 600.
        ValueAnimator animator = ValueAnimator.ofFloat(0, Math.min(value, maxValue));
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private static int levelColor(int value) {
        for (int i = 0; i < LEVEL_LIMITS.length; i++) {
            // The bounds are inclusive: 50 takes the first color, and 160 passes 50, 100 and 150
            // and takes LEVEL_COLORS[3].
            if (value <= LEVEL_LIMITS[i]) return LEVEL_COLORS[i];
        }
        return LEVEL_COLORS[LEVEL_COLORS.length - 1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        // Subtracting the stroke width keeps the half circle and its rounded caps inside the view,
        // whether the width or the height is the limit.
        float radius = Math.min(getWidth() / 2f, getHeight()) - inset;
        float cx = getWidth() / 2f;
        float cy = getHeight() - inset;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starting at 180 degrees and sweeping 180 clockwise draws the upper half from left to
        // right.
        canvas.drawArc(arcRect, 180, 180, false, trackPaint);
        progressPaint.setColor(levelColor(value));
        // The sweep is proportional, e.g. shownValue 250 of maxValue 500 covers 90 degrees.
        canvas.drawArc(arcRect, 180, 180 * shownValue / maxValue, false, progressPaint);
        // The number is drawn half a text size above the circle's center line.
        canvas.drawText(String.valueOf((int) shownValue), cx, cy - textPaint.getTextSize() / 2, textPaint);
    }
}
