/*
 * A CheckBox drawn as a switch: a stroked rounded track and a filled knob that slides between its
 * ends when the checked state changes. onLayout derives the track and knob geometry whenever the
 * bounds change, setChecked starts a ValueAnimator that moves knobX, and onDraw paints from knobX,
 * colouring and sizing the knob by how far along the track it is. The animating flag, set by the
 * animator's start and end callbacks, keeps onDraw from snapping a checked knob to the end while
 * it is still moving.
 */
package dorvidor.app.pureweather.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import dorvidor.app.pureweather.util.AppUtils;

public class PureSwitchView extends CheckBox {

    public PureSwitchView(Context context) {
        this(context, null);
    }

    public PureSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PureSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * ARGB with alpha 0x66, a translucent grey used for the track and for the knob in its left
     * half.
     */
    private int uncheckedColor = 0x66888888;
    private int checkedColor;
    private int trackColor = uncheckedColor;

    private int paddingPx;
    private int trackHeight;
    private int strokeWidth;
    private float trackRadius;
    private float knobRadius;

    private float startX;
    private float endX;
    // X value for knob
    private float knobX;
    private float centerY;

    // Rect for track
    private RectF trackRect;
    private Paint paint;

    private int progressPercent;
    // indicate whether it is doing animation
    private boolean animating = false;
    // the knob animation running now, cancelled when a new one starts
    private ValueAnimator animator;

    private void initView() {
        checkedColor = AppUtils.getPrimaryColor(getContext());
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    protected int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw track
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dipToPixels(1));
        canvas.drawRoundRect(trackRect, trackRadius, trackRadius, paint);
        // Draw knob
        if (isChecked()) {
            if (!animating) {
                knobX = endX;
            }
        }

        // Knob size dips to zero mid-track and is full at either end: fraction 0.25 gives radius
        // 0.5 × knobRadius, 0.5 gives 0; past 50 % the knob takes the checked colour.
        float progressFraction = (knobX - startX) / (endX - startX);
        progressPercent = (int) (100 * progressFraction);
        paint.setColor(progressPercent > 50 ? checkedColor : uncheckedColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(knobX, centerY, 2 * Math.abs(0.5f - progressFraction) * knobRadius, paint);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Setup initial properties
            paddingPx = dipToPixels(3);
            // At the 52 × 27 dp default on density 1.0: padding 3, track 21 high, radius 10 after
            // integer halving, knob radius 6, track from x 3 to 49, startX 13, endX 39, centerY
            // 13.5.
            trackHeight = getMeasuredHeight() - paddingPx * 2;
            strokeWidth = dipToPixels(4);
            // Setup the view content
            trackRadius = trackHeight / 2;
            knobRadius = trackRadius - strokeWidth;
            // Track
            trackRect = new RectF(paddingPx, paddingPx, getMeasuredWidth() - paddingPx,
                    paddingPx + trackHeight);
            // Knob
            endX = trackRect.right - trackRadius;
            knobX = startX = trackRect.left + trackRadius;
            centerY = trackRect.centerY();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An AT_MOST dimension becomes 52 dp wide or 27 dp high while the other takes its spec
        // size; with neither AT_MOST the size from super.onMeasure stands.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(dipToPixels(52), dipToPixels(27));
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(dipToPixels(52), height);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, dipToPixels(27));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
        // The knob animates from its current x, so toggling mid-animation reverses from where it
        // is instead of jumping.
        animateTo(checked ? endX : startX);
    }

    private void animateTo(float knobDestX) {
        // Before the first layout startX and endX are still 0, so a state change then is not
        // animated; onDraw places a checked knob at endX once layout has run.
        if (knobDestX == 0) {
            return;
        }

        if (animator != null) {
            // Cancelling reports onAnimationEnd, clearing animating before the new animator's
            // start sets it again.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(knobX, knobDestX);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knobX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
        });

        animator.start();
    }
}
