/*
 * Draws an hourly forecast as a white line chart: one dot per hour at a height set by its
 * temperature, joined by straight segments, with the temperature above each dot and the hour and
 * weather text in two rows along the bottom. setHourForecastDataList parses the temperatures and
 * sizes the position arrays, onMeasure fixes the view size and then computePositions fills the x
 * and y arrays from it, and onDraw paints from those arrays. The temperatures, xPositions and
 * yPositions arrays always have length count; until data is set they are null and count is 0,
 * which is why computePositions and onDraw both return early on zero.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dorvidor.app.pureweather.entity.WeatherHourForecast;
import dorvidor.app.pureweather.util.DensityUtil;

import java.util.ArrayList;

public class HourWeatherLine extends View {

    /**
     * Holds the caller's list itself, not a copy, and is read by index while drawing labels.
     */
    private ArrayList<WeatherHourForecast> forecastList = new ArrayList<WeatherHourForecast>();
    private int count;
    /**
     * Cached in onMeasure; computePositions and drawLabels place everything relative to these.
     */
    private int measuredWidth, measuredHeight;
    private Context context;

    private float[] xPositions;
    private int[] temperatures;
    private float[] yPositions;

    private Paint linePaint;
    private Paint textPaint;

    /**
     * Besides the side margins, this also bounds the chart vertically in computePositions: the
     * lowest temperature sits two paddings above the bottom and the highest one padding below the
     * top.
     */
    private float horizontalPadding;
    private float labelOffset;
    private float textSize;
    private float dotRadius;

    public HourWeatherLine(Context context) {
        this(context, null);
    }

    public HourWeatherLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HourWeatherLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        dotRadius = DensityUtil.dpToPx(this.context, 3);
        horizontalPadding = DensityUtil.dpToPx(this.context, 30);
        labelOffset = DensityUtil.dpToPx(this.context, 7);
        textSize = DensityUtil.dpToPx(this.context, 12);

        initPaints();
    }

    // 绘制天气类型和时间
    private void drawLabels(Canvas canvas) {

        // Each hour gets two centred rows: weather text with its baseline one text size above the
        // bottom edge, and the hour above it at 2.7 text sizes; e.g. height 600 px and text 36 px
        // give baselines 564 and 502.8.
        for (int i = 0; i < count; i++) {
            canvas.drawText(forecastList.get(i).getWeather(), xPositions[i],
                    measuredHeight - textSize, textPaint);
            canvas.drawText(forecastList.get(i).getHour(), xPositions[i],
                    (float) (measuredHeight - 2.7 * textSize), textPaint);
        }
    }

    private void drawChart(Canvas canvas, float[] xPositions, float[] yPositions) {
        // draw lines first, then draw dot, then draw text last
        for (int i = 0; i < count - 1; i++) {
            // Joins each point to the next, count - 1 segments, so a single hour gets only its
            // dot.
            canvas.drawLine(xPositions[i], yPositions[i], xPositions[i + 1], yPositions[i + 1], linePaint);
        }

        // 画白点
        Paint whiteDotPaint = new Paint();
        whiteDotPaint.setAntiAlias(true);
        whiteDotPaint.setStyle(Paint.Style.FILL);
        whiteDotPaint.setColor(Color.WHITE);

        for (int i = 0; i < count; i++) {
            canvas.drawCircle(xPositions[i], yPositions[i], dotRadius, whiteDotPaint);
        }

        drawTemperatures(canvas);
        drawLabels(canvas);
    }

    // 初始化画笔
    private void initPaints() {
        // init line paint
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(DensityUtil.dpToPx(this.context, 1));

        // init text paint
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // 绘制温度
    private void drawTemperatures(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < count; i++) {
            // The baseline sits labelOffset plus dotRadius above the dot's centre so the text
            // clears the dot; e.g. a dot at y 300 with 21 px and 9 px gives 270.
            canvas.drawText(temperatures[i] + "°", xPositions[i],
                    yPositions[i] - labelOffset - dotRadius, paint);
        }
    }

    // 计算坐标
    private void computePositions() {
        if (count == 0) {
            return;
        }

        float horizontalSpace = (measuredWidth - 2 * horizontalPadding);
        for (int i = 0; i < count; i++) {
            // Spreads points evenly between the side paddings, e.g. width 600px, padding 90px, 5
            // points gives x = 90, 195, 300, 405, 510. A single point sits at the left padding.
            xPositions[i] = horizontalPadding + horizontalSpace * i / Math.max(count - 1, 1);
        }

        int minHigh;
        int maxHigh;

        // One pass each finds the minimum and maximum; count is already known to be above 0, so
        // temperatures[0] exists.
        minHigh = temperatures[0];
        for (int i : temperatures) {
            minHigh = minHigh < i ? minHigh : i;
        }

        maxHigh = temperatures[0];
        for (int i : temperatures) {
            maxHigh = maxHigh > i ? maxHigh : i;
        }

        // With all temperatures equal the range is taken as 1, so every point sits at the lowest
        // level.
        int delta = Math.max(maxHigh - minHigh, 1);
        // Height left for temperature differences is H - 3 × padding. Example: height 600, padding
        // 90, temperatures 10 to 20 give verticalSpace 330, so 10° lands at y 420, 15° at 255 and
        // 20° at 90.
        float verticalSpace = measuredHeight - 3 * horizontalPadding;
        for (int i = 0; i < count; i++) {
            yPositions[i] = measuredHeight - 2 * horizontalPadding -
                    (temperatures[i] - minHigh) * verticalSpace / delta;
        }
    }

    // 开放接口重新绘制View
    public void refresh() {
        // Positions must be recomputed before invalidate so the next onDraw reads the new arrays.
        computePositions();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }

        drawChart(canvas, xPositions, yPositions);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = 0;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        if (widthSpecMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSpecSize;
        } else {
            // Without an exact width the chart asks for 75 dp per hour, e.g. 24 hours → 1800 dp,
            // capped by the parent under AT_MOST.
            int widthValue = DensityUtil.dpToPx(this.context, count * 75);
            measuredWidth = widthValue;

            if (widthSpecMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(widthValue, widthSpecSize);
            }
        }

        measuredHeight = 0;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSpecSize;
        } else {
            // Default height is 200 dp when not given exactly, again capped under AT_MOST.
            int heightValue = DensityUtil.dpToPx(this.context, 200);
            measuredHeight = heightValue;

            if (heightSpecMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(heightValue, heightSpecSize);
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
        // Positions depend on the measured size, so every measure pass recomputes them.
        computePositions();
    }

    // 对外接口，设置数据
    public void setHourForecastDataList(ArrayList<WeatherHourForecast> hourForecastList) {
        // With a null list count becomes 0, no layout is requested and the arrays become empty, so
        // onDraw draws nothing.
        forecastList = hourForecastList;

        if (forecastList == null) {
            count = 0;
        } else {
            count = forecastList.size();

            // A layout pass measures the width again for the new count and computes positions;
            // refresh() redraws at once with the current size.
            requestLayout();
        }

        temperatures = new int[count];
        xPositions = new float[count];
        yPositions = new float[count];

        for (int i = 0; i < count; ++i) {
            // getTemp must hold a plain integer string; anything else makes Integer.parseInt throw
            // NumberFormatException.
            temperatures[i] = Integer.parseInt(forecastList.get(i).getTemp());
        }
    }
}
