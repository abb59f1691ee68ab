/*
 * Draws a row of page dots for a ViewPager: every dot in dim white, plus one fully white dot that
 * slides between them as the pager scrolls. attachToPager registers the shared listener, whose
 * scroll callback stores the page index and offset and redraws, while its scroll-state callback,
 * when autoHide is on, fades the whole view in as a drag starts and out once the pager is idle.
 * setCount remeasures only when the count really changes and schedules a fade-out.
 */
package dorvidor.app.pureweather.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import dorvidor.app.pureweather.util.DensityUtil;

public class IndicatorView extends View {

    private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 1;
    /**
     * Starts equal to count, so only a real change of count triggers requestLayout.
     */
    private int lastCount = count;
    private int currentPosition = 0;
    private float positionOffset = 0.0f;

    private int dotRadius;
    private int dotPadding;
    private int dotSpacing;

    private float indicatorAlpha = 1.0f;

    private boolean autoHide = true;

    public IndicatorView(Context context) {
        super(context);
        initDimensions(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions(context);
    }

    // 渐隐动画
    ValueAnimator fadeOutAnimator;
    // 渐现动画
    ValueAnimator fadeInAnimator;

    private void fadeAnimation(int state){
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Cancel both fades still running, so no two animators write alpha at the same time.
            if (fadeOutAnimator != null && fadeOutAnimator.isStarted()) {
                fadeOutAnimator.cancel();
            }
            if (fadeInAnimator != null && fadeInAnimator.isStarted()) {
                fadeInAnimator.cancel();
            }

            fadeInAnimator = ValueAnimator.ofFloat(indicatorAlpha, 1.0f);
            // Fade-in time scales with the distance left to full opacity: from alpha 0.4 it takes
            // 500 × 0.6 = 300 ms.
            fadeInAnimator.setDuration((long)(500 * (1.0f - indicatorAlpha)));
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    IndicatorView.this.indicatorAlpha = (float) animation.getAnimatedValue();
                    IndicatorView.this.setAlpha(indicatorAlpha);
                }
            });

            fadeInAnimator.start();
        }else if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (fadeInAnimator != null && fadeInAnimator.isStarted()) {
                fadeInAnimator.cancel();
            }
            if (fadeOutAnimator != null && fadeOutAnimator.isStarted()) {
                fadeOutAnimator.cancel();
            }
            // The repeated start value holds the current alpha for the first half of the progress
            // before falling to 0; total time scales with alpha, 2000 ms from 1.0 and 1000 ms from
            // 0.5.
            fadeOutAnimator = ValueAnimator.ofFloat(indicatorAlpha, indicatorAlpha, 0.0f);
            fadeOutAnimator.setDuration((long)(2000 * indicatorAlpha));

            fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    IndicatorView.this.indicatorAlpha = (float)animation.getAnimatedValue();
                    IndicatorView.this.setAlpha(indicatorAlpha);
                }
            });

            fadeOutAnimator.start();
        }
    }

    private void hideDelayed(long duration) {
        // Even a delay of 0 is posted to the message queue, so the fade-out starts after the
        // current call returns.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeAnimation(ViewPager.SCROLL_STATE_IDLE);
            }
        }, duration);
    }

    private void initDimensions(Context context) {
        dotRadius = DensityUtil.dpToPx(context, 2);
        // With a 6 px radius the gap between dots is 24 px and the edge padding 12 px.
        dotSpacing = dotRadius * 4;
        dotPadding = dotRadius * 2;

        inactivePaint.setColor(Color.WHITE);
        // Inactive dots are white at alpha 100 of 255; the active dot stays fully opaque.
        inactivePaint.setAlpha(100);

        activePaint.setColor(Color.WHITE);
    }

    /**
     * One instance is kept so detachFromPager removes exactly the listener attachToPager added.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (autoHide) {
                fadeAnimation(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
            IndicatorView.this.currentPosition = position;
            IndicatorView.this.positionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) { }
    };

    // 对外接口
    public void detachFromPager(ViewPager viewPager) {
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    public void attachToPager(ViewPager viewPager, boolean hide) {
        autoHide = hide;
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int size = dotSpacing;
        // Centre-to-centre distance is two radii plus the gap: with radius 6 and gap 24 dots sit
        // at x 18, 54, 90, and page 1 at offset 0.5 puts the active dot at 72.
        int step = dotRadius * 2 + size;

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(dotPadding + dotRadius + i * step,
                    getHeight() / 2, dotRadius, inactivePaint);
        }

        canvas.drawCircle(dotPadding + dotRadius + currentPosition * step +
                step * positionOffset, getHeight() / 2, dotRadius, activePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and fits the dots exactly: 3 dots of radius 6 give 2 × 24 + 3
        // × 12 + 2 × 12 = 108 px wide and 24 px tall.
        setMeasuredDimension((count - 1) * dotSpacing +
                count * dotRadius * 2 + dotPadding * 2, dotRadius * 2 + dotPadding);
    }

    // 设置指示灯图标个数
    public void setCount(int value) {
        count = value;
        if (lastCount != count) {
            requestLayout();
            lastCount = count;
        }

        // Alpha restarts at 1 so the following fade-out runs its full 2000 ms.
        indicatorAlpha = 1.0f;
        if (autoHide) {
            hideDelayed(0);
        }
    }
}
