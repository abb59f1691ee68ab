/*
 * Draws the daily low and high temperatures as two chains of straight segments, with a filled dot
 * at each point, a degree label above each high and one below each low. setForecastDataList parses
 * the forecast temperatures and onMeasure stores the view size. computePositions, which both of
 * them call, maps day index to x and temperature to y as floats. onDraw passes each series' y
 * array to drawSeries along with the shared x positions.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.util.DensityUtil;

import java.util.ArrayList;

public class CustomWeatherLine extends View {
    private float margin;
    private float textSize;
    private float pointRadius;
    private float labelOffset;

    private int width;
    private int height;
    /**
     * Parallel float arrays of length count filled by computePositions; the x positions are shared
     * by the low and high series.
     */
    private float[] xPositions;
    private float[] highY;
    private float[] lowY;
    private ArrayList<WeatherForecast> forecastList;
    /**
     * Number of days; when it is 0, computePositions and onDraw return early.
     */
    private int count = 0;
    private int[] highTemps;
    private int[] lowTemps;

    private Context context;

    public CustomWeatherLine(Context context) {
        this(context, null);
    }

    public CustomWeatherLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWeatherLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        pointRadius = DensityUtil.dpToPx(this.context, 3);
        margin = DensityUtil.dpToPx(this.context, 30);
        labelOffset = DensityUtil.dpToPx(this.context, 7);
        textSize = DensityUtil.dpToPx(this.context, 12);
    }

    private void drawLabels(Canvas canvas, int mode) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        // Mode 0 writes lowTemps with the baseline labelOffset + textSize below each point, so the
        // text sits under the dot. Mode 1 writes highTemps with the baseline labelOffset +
        // pointRadius above, so it clears the dot. Other modes draw nothing.
        if(mode == 0) {
            for(int i = 0; i < count; ++i) {
                canvas.drawText(lowTemps[i] + "°", xPositions[i],
                        lowY[i] + labelOffset + textSize, paint);
            }
        }
        else if(mode == 1) {
            for(int i = 0; i < count; ++i) {
                canvas.drawText(highTemps[i] + "°", xPositions[i],
                        highY[i] - labelOffset - pointRadius, paint);
            }
        }
    }

    /**
     * Joins the points from the arrays passed in, puts a dot on each, then draws both label sets
     * through drawLabels.
     */
    private void drawSeries(Canvas canvas, float[] xPositions, float[] yPositions, int label_mode) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(DensityUtil.dpToPx(context, 1));

        // count - 1 segments join each point to the next; with one day no line is drawn, only its
        // dot.
        for(int i = 0; i < count-1; ++i) {
            canvas.drawLine(xPositions[i], yPositions[i], xPositions[i+1], yPositions[i+1], paint);
        }

        // A fresh paint for the dots, so they are filled circles of radius pointRadius.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        for(int i = 0; i < count; ++i) {
            canvas.drawCircle(xPositions[i], yPositions[i], pointRadius, paint);
        }

        drawLabels(canvas, 1);
        drawLabels(canvas, 0);
    }

    /**
     * 各点坐标计算
     */
    private void computePositions(){
        if(count == 0){
            return;
        }

        // drawWidth is the width left after a margin on each side.
        float drawWidth = width - margin * 2;
        for(int i = 0; i < count; ++i){
            // Positions are kept as float so points are not rounded to whole pixels. For example,
            // width 400, margin 30 and count 4 give x = 30, 143.33, 256.67, 370. A single point
            // sits at x = margin.
            xPositions[i] = margin + i * drawWidth / Math.max(count - 1, 1);
        }

        int minTemp = lowTemps[0];
        for(int temp : lowTemps) {
            minTemp = (temp < minTemp) ? temp : minTemp;
        }
        for(int temp : highTemps) {
            minTemp = (temp < minTemp) ? temp : minTemp;
        }

        int maxTemp = lowTemps[0];
        for(int temp : highTemps) {
            maxTemp = temp > maxTemp ? temp : maxTemp;
        }
        for(int temp : highTemps) {
            maxTemp = temp > maxTemp ? temp : maxTemp;
        }

        // With all temperatures equal the range is taken as 1, so every point sits at the bottom.
        int tempRange = Math.max(maxTemp - minTemp, 1);
        // Same linear mapping as the curve view, but kept as float: with height 200, margin 30,
        // minTemp 10 and tempRange 20, a 15° reading gives 200 - 30 - 5 * 140 / 20 = 135.
        float drawHeight = height - margin * 2;

        for(int i = 0; i < count; ++i) {
            lowY[i] = height - margin - (lowTemps[i] - minTemp) * drawHeight / tempRange;
        }
        for(int i = 0; i < count; ++i) {
            highY[i] = height - margin - (highTemps[i] - minTemp) * drawHeight / tempRange;
        }
    }

    /**
     * Recomputes positions from the current data and size, then asks for a redraw.
     */
    public void refresh(){
        computePositions();
        invalidate();
    }

    /**
     * Draws nothing until data has been set; otherwise the low series goes first, then the high
     * one.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(count == 0){
            return;
        }
        drawSeries(canvas, xPositions, lowY, 0);
        drawSeries(canvas, xPositions, highY, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec); //根据传入的widthMeasureSpec获取系统要求
        int size = MeasureSpec.getSize(widthMeasureSpec); //根据传入的widthMeasureSpec获取系统默认的宽度
        width = 0;
        // EXACTLY uses the given size, AT_MOST caps the 200dp default at it, and UNSPECIFIED takes
        // 200dp.
        if(mode == MeasureSpec.EXACTLY) {
            width = size;
        }
        else {
            width = DensityUtil.dpToPx(context, 200f); //默认200dp宽
            if(mode == MeasureSpec.AT_MOST){
                width = Math.min(width, size);
            }
        }
        height = 0;
        mode = MeasureSpec.getMode(heightMeasureSpec);
        size = MeasureSpec.getSize(heightMeasureSpec);
        if(mode == MeasureSpec.EXACTLY){
            height = size;
        }
        else {
            height = DensityUtil.dpToPx(context, 200f);
            if(mode == MeasureSpec.AT_MOST){
                height = Math.min(height, size);
            }
        }
        setMeasuredDimension(width, height);
        // Positions depend on the measured size, so they are recomputed after each measure.
        computePositions();
    }

    /**
     * Replaces every array with one sized to the list and parses each day's getTempMin and
     * getTempMax as an int, throwing NumberFormatException for text that is not an integer. It
     * recomputes positions but does not invalidate; refresh() requests the redraw.
     */
    public void setForecastDataList(ArrayList<WeatherForecast> forecastList) {
        this.forecastList = forecastList;
        count = forecastList.size();
        xPositions = new float[count];
        lowY = new float[count];
        highY = new float[count];
        lowTemps = new int[count];
        highTemps = new int[count];
        for(int i = 0; i < count; ++i) {
            lowTemps[i] = Integer.parseInt(this.forecastList.get(i).getTempMin());
        }
        for(int i = 0; i < count; ++i) {
            highTemps[i] = Integer.parseInt(this.forecastList.get(i).getTempMax());
        }
        computePositions();
    }

    /**
     * The array is stored as given, without changing count or positions; it must hold at least
     * count entries, and the y values update only on the next computePositions, for example
     * through refresh().
     */
    public void setHighTempList(int[] highTemps) {
        this.highTemps = highTemps;
    }

    /**
     * Same as setHighTempList, for the low series.
     */
    public void setLowTempList(int[] lowTemps) {
        this.lowTemps = lowTemps;
    }
}
