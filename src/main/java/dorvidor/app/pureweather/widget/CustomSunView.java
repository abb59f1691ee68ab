/*
 * Animated half-circle sun path: a dashed arc that draws itself in from the left, sunrise and
 * sunset labels beneath it, a sun outline placed along the arc by how much of the time between
 * those two moments has passed, and a filled shadow over the part travelled. setTimes turns the
 * two times into a target on a 0 to 500 scale, and reset restarts the animation. onMeasure must
 * have set size, height and arcRect before onDraw, which advances both progress values each frame
 * until they finish.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.DensityUtil;

import java.util.Calendar;

public class CustomSunView extends View {

    private Context context;

    //bg arc paint
    private Paint arcPaint;
    /**
     * Square inset 10% of size from each side, so the arc's radius is 0.4 * size and its centre
     * sits at size / 2 on both axes.
     */
    private RectF arcRect;

    //shadow paint that cover bg arc
    private Paint shadowPaint;

    //sun outline paint
    private Paint sunPaint;

    //sunrise and sunset text paint
    private Paint sunrisePaint;
    private Paint sunsetPaint;

    private int height;
    private int size;

    private float textMargin;

    private String sunriseTime;
    private String sunsetTime;

    /**
     * Shared scale for targetProgress, currentProgress and dashProgress; onDraw maps 500 to 180
     * degrees.
     */
    private float maxProgress = 500f;
    /**
     * Where currentProgress stops, set by setTimes; currentProgress climbs to it 6 units per
     * frame.
     */
    private float targetProgress;
    private float currentProgress = 0;

    /**
     * Drives the dashed arc's sweep, growing 7 units per frame up to maxProgress, separately from
     * the sun's progress.
     */
    private int dashProgress = 0;
    private float shadowAngle = 0;
    private float dashSweep = 0;

    private float sunRadius = 0;

    public CustomSunView(Context context) {
        this(context, null);
    }

    public CustomSunView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSunView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initPaints(context);
    }

    private void initPaints(Context context) {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        PathEffect pathEffect = new DashPathEffect(
                new float[]{
                        DensityUtil.dpToPx(context, 8),
                        DensityUtil.dpToPx(context, 8)
                }, 1);

        arcPaint.setPathEffect(pathEffect);
        arcPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(getResources().getColor(R.color.sun_arc_paint_color));

        shadowPaint = new Paint();
        shadowPaint.setColor(getResources().getColor(R.color.sun_shadow_paint_color));
        shadowPaint.setStrokeWidth(0);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);

        sunPaint = new Paint();
        sunPaint.setStyle(Paint.Style.STROKE);
        sunPaint.setStrokeWidth(DensityUtil.dpToPx(context, 1));
        sunPaint.setAntiAlias(true);
        sunRadius = DensityUtil.dpToPx(context, 10);
        sunPaint.setColor(getResources().getColor(R.color.white));

        sunrisePaint = new Paint();
        sunrisePaint.setAntiAlias(true);
        sunrisePaint.setTextSize(DensityUtil.dpToPx(context, 12));
        sunrisePaint.setColor(Color.WHITE);
        sunrisePaint.setTextAlign(Paint.Align.LEFT);

        sunsetPaint = new Paint();
        sunsetPaint.setAntiAlias(true);
        sunsetPaint.setTextSize(DensityUtil.dpToPx(context, 12));
        sunsetPaint.setColor(Color.WHITE);
        sunsetPaint.setTextAlign(Paint.Align.RIGHT);
        textMargin = DensityUtil.dpToPx(context, 5);
    }

    private void updateRect() {
        arcRect = new RectF(size * 0.1f, size * 0.1f, size * 0.9f, size * 0.9f);
    }

    /**
     * Builds a time on today's date from the given hour and minute, with seconds and milliseconds
     * zeroed; non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    private long parseTimeMillis(String hourOfDay, String min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourOfDay));
        calendar.set(Calendar.MINUTE, Integer.parseInt(min));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Restarts the dash and sun animations from zero but keeps targetProgress, so onDraw replays
     * the climb to the same position.
     */
    public void reset() {
        dashProgress = 0;
        currentProgress = 0;
        postInvalidate();
    }

    public void setTimes(String sunrise, String sunset) {
        // Missing times become 00:00 for both and leave visibility unchanged; sunrise and sunset
        // are then both midnight today, so any later moment takes the now > sunsetMillis branch
        // and the sun goes to the right end.
        if(TextUtils.isEmpty(sunrise) || TextUtils.isEmpty(sunset)) {
            this.sunriseTime = this.sunsetTime = "00:00";
        } else {
            this.sunriseTime = sunrise;
            this.sunsetTime = sunset;
            setVisibility(View.VISIBLE);
        }
        // Times must be hour:minute text; a string with no colon has no index 1 and throws
        // ArrayIndexOutOfBoundsException.
        String[] sunriseSplit = sunriseTime.split(":");
        String[] sunsetSplit = sunsetTime.split(":");

        long sunriseMillis = parseTimeMillis(sunriseSplit[0], sunriseSplit[1]);
        long sunsetMillis = parseTimeMillis(sunsetSplit[0], sunsetSplit[1]);
        long nowMillis = Calendar.getInstance().getTimeInMillis();

        // E.g. sunrise 06:00, sunset 18:00 and now 12:00 give 6h / 12h * 500 = 250, which onDraw
        // turns into 90 degrees, the top of the arc.
        if(nowMillis > sunriseMillis && nowMillis < sunsetMillis) {
            targetProgress = (nowMillis - sunriseMillis) / (float) (sunsetMillis - sunriseMillis) * maxProgress;
        } else if(nowMillis < sunriseMillis){
            targetProgress = 0;
        } else if(nowMillis > sunsetMillis) {
            targetProgress = maxProgress;
        } else {
            targetProgress = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // dashSweep is computed before this frame's increment, so the loop below keeps running
        // until a frame has actually drawn the full 180 degrees.
        dashSweep = dashProgress / maxProgress * 180;
        // Angles start at 180, the left end, and sweep clockwise over the top.
        canvas.drawArc(arcRect, 180, dashSweep, false, arcPaint);
        // Both labels sit on a baseline 5dp above the bottom, 20dp (4 * textMargin) in from the
        // arc's ends, left-aligned for sunrise and right-aligned for sunset.
        canvas.drawText(
            String.format(context.getString(R.string.custom_sun_view_str_sunrise), sunriseTime)
            , arcRect.left + textMargin * 4, height - textMargin, sunrisePaint);
        canvas.drawText(
                String.format(context.getString(R.string.custom_sun_view_str_sunset), sunsetTime)
                , arcRect.right - textMargin * 4, height - textMargin, sunsetPaint);

        shadowAngle = currentProgress /  maxProgress * 180;
        if(shadowAngle > 180) {
            shadowAngle = 180;
        }

        // At 0 degrees the sun sits on the arc's left end at the bottom edge; the formula below
        // would compute 0 / tan(0) and give NaN.
        if(shadowAngle == 0) {
            canvas.drawCircle(arcRect.left, height, sunRadius, sunPaint);
        } else {
            // y = r sin(a) and x = y / tan(a) = r cos(a) with r = 0.4 * size, so the sun lies on
            // the arc when height is size / 2, the arc centre's y; e.g. at 90 degrees x is 0 and
            // the sun is r above the bottom, at the top.
            float y = (float) (Math.sin(Math.toRadians(shadowAngle)) * arcRect.width() / 2);
            float x = (float) (y / Math.tan(Math.toRadians(shadowAngle)));
            canvas.drawCircle(size / 2 - x, height - y, sunRadius, sunPaint);
        }

        // Filled with useCenter false, this paints the chord segment from 180 - a to 180 + a; its
        // part above the left end spans exactly the angle the sun has covered.
        canvas.drawArc(arcRect, 180 - shadowAngle, 2 * shadowAngle, false, shadowPaint);

        // Each frame adds 6 to the sun and 7 to the dash, then asks for another frame while either
        // is short; e.g. a target of 250 takes 42 steps, and the full dash takes 72 (7 * 72 = 504,
        // clamped to 500).
        if(currentProgress < targetProgress || dashSweep < 180) {
            currentProgress += 6;
            if(currentProgress > targetProgress) {
                currentProgress = targetProgress;
            }
            dashProgress += 7;
            if(dashProgress > maxProgress) {
                dashProgress = (int) maxProgress;
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width defaults to 100dp, capped under AT_MOST; height defaults to half the width so the
        // arc's centre line falls on the bottom edge.
        size = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if(widthMode == MeasureSpec.EXACTLY) {
            size = widthSize;
        } else {
            size = DensityUtil.dpToPx(context, 100);
            if(widthMode == MeasureSpec.AT_MOST) {
                size = Math.min(size, widthSize);
            }
        }

        height = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if(heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = size / 2;
            if(heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(size, height);
        // arcRect is rebuilt on every measure, so it follows the final size and exists before the
        // first onDraw.
        updateRect();
    }

}
