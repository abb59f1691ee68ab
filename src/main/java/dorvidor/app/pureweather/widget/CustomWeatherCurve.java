/*
 * Draws two smooth curves across the view, one through each day's low temperature and one through
 * each day's high, with a degree label beside every point. setForecastDataList parses the
 * temperatures into int arrays. computePositions turns them into pixel coordinates using the width
 * and height saved by onMeasure, and both of those calls run it, so they can happen in either
 * order. onDraw copies each series into the shared points list, and drawCurve fits cubic splines
 * to the x and y coordinates through computeSpline, then traces them into the shared path. Labels
 * go above the high curve and below the low curve.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.util.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CustomWeatherCurve extends View {
    /**
     * Passed straight to setStrokeWidth in onDraw, so it is in pixels, unlike the dp-converted
     * sizes below.
     */
    private float lineWidth;
    private float labelOffset;
    private float margin;
    private float textSize;
    private float labelGap;

    /**
     * Shared by init, onDraw and drawCurve: path collects the sampled curve, and points, xValues
     * and yValues are scratch lists refilled for every curve drawn.
     */
    Paint paint;
    Path path;
    List<Point> points;
    List<Integer> xValues;
    List<Integer> yValues;

    private int width;
    private int height;
    /**
     * Parallel arrays of length count, indexed by forecast day and filled by computePositions;
     * xPositions is shared by both series, and lowY and highY hold the pixel y of each
     * temperature.
     */
    private int[] xPositions;
    private int[] lowY;
    private int[] highY;
    private ArrayList<WeatherForecast> forecastList;
    /**
     * Number of forecast days; while it is 0, computePositions and onDraw return early and nothing
     * is drawn.
     */
    private int count = 0;
    private int[] lowTemps;
    private int[] highTemps;

    private Context context;

    boolean showLow;
    boolean showHigh;

    /**
     * 构造函数
     */
    public CustomWeatherCurve(Context context) {
        this(context, null);
    }

    public CustomWeatherCurve(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CustomWeatherCurve(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        this.context = context;

        lineWidth = 3;
        labelGap = DensityUtil.dpToPx(this.context, 4);
        margin = DensityUtil.dpToPx(this.context, 30);
        labelOffset = DensityUtil.dpToPx(this.context, 7);
        textSize = DensityUtil.dpToPx(this.context, 12);
    }

    /**
     * 计算样条函数的系数
     */
    private List<PolynomialCurve> computeSpline(List<Integer> values){
        // n is the number of segments, one fewer than the values; values must hold at least two
        // entries because values.get(1) is read below, and drawCurve ensures this.
        int n = values.size()-1;
        //方程组增广矩阵只有3条对角线上元素不为0
        float[] a = new float[n+1];
        float[] b = new float[n+1];
        float[] m = new float[n+1];
        // The unknowns m are the curve's slopes at each value, solved from 2m0 + m1 = 3(v1 - v0),
        // m(i-1) + 4m(i) + m(i+1) = 3(v(i+1) - v(i-1)) for inner points, and m(n-1) + 2m(n) =
        // 3(v(n) - v(n-1)) at the end; a holds the reciprocal pivots of the forward sweep.
        a[0] = 0.5f;
        //追赶法
        for(int i = 1; i < n; ++i){
            a[i] = 1 / (4 - a[i - 1]);
        }
        a[n] = 1 / (2 - a[n - 1]);
        //计算出b的系数
        b[0] = 3 * (values.get(1) - values.get(0)) * a[0];
        for(int i = 1; i < n; ++i){
            b[i] = (3 * (values.get(i + 1) - values.get(i - 1)) - b[i - 1]) * a[i];
        }
        b[n] = (3 * (values.get(n) - values.get(n - 1)) - b[n - 1]) * a[n];
        // Back substitution from the last row. In the example m = 4.5, 0, -4.5: the curve rises
        // into the peak, is flat at it and falls symmetrically.
        m[n] = b[n];
        //求剩余系数系数
        for(int i = n - 1; i >= 0; --i){
            m[i] = b[i] - a[i] * m[i + 1];
        }
        //最终获得多项式系数
        List<PolynomialCurve> result = new LinkedList<PolynomialCurve>();
        for(int i = 0; i < n; ++i) {
            // Read as v + m·u + c·u² + d·u³ for u from 0 to 1, these four values give
            // values.get(i) at u = 0 and values.get(i + 1) with slope m[i + 1] at u = 1, so
            // neighbouring segments join smoothly.
            result.add(new PolynomialCurve(values.get(i),
                    m[i],
                    3 * (values.get(i + 1) - values.get(i)) - 2 * m[i] - m[i + 1],
                    2 * (values.get(i) - values.get(i + 1)) + m[i] + m[i + 1]));
        }
        return result;
    }

    /**
     * 画曲线函数
     * 将一组点[(x1,y1),(x2,y2),...]用一条光滑的曲线连起来
     */
    private void drawCurve(Canvas canvas){
        // A single point has no curve through it; only its label is drawn.
        if(points.size() < 2){
            return;
        }
        // onDraw puts paint in stroke mode before this is called, so the path is outlined rather
        // than filled.
        paint.setColor(Color.WHITE); //设置画刷颜色
        xValues.clear(); //清当前X队列
        yValues.clear(); //清当前Y队列
        // x and y are splined separately against the point index, so the curve is parametric and
        // each segment runs between two neighbouring points.
        for(int i = 0; i < points.size(); ++i){
            xValues.add(points.get(i).x); //将点的x坐标放入xValues中
            yValues.add(points.get(i).y); //将点的y坐标放入yValues中
        }
        List<PolynomialCurve> xCurve = computeSpline(xValues); //对xValues样条插值，获得多项式系数
        List<PolynomialCurve> yCurve = computeSpline(yValues); //对yValues样条插值，获得多项式系数
        path.moveTo(xCurve.get(0).evaluate(0), yCurve.get(0).evaluate(0)); //设置起始点
        // Each segment is sampled at u = 1/30 up to 1 and joined with straight lines; u = 0 is
        // skipped because it equals the point already reached by moveTo or by the previous
        // segment's end.
        for(int i = 0; i < xCurve.size(); ++i){
            for(int j = 1; j <= 30; ++j) {
                float u = j / 30.0f;
                path.lineTo(xCurve.get(i).evaluate(u), yCurve.get(i).evaluate(u));
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Mode 0 draws lowTemps values below their points. Mode 1 draws highTemps values above theirs.
     * Other modes draw nothing.
     */
    private void drawLabels(Canvas canvas, int mode) {
        // A separate Paint is used, so the stroke style set on the shared paint does not apply to
        // text.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        if(mode == 0) {
            for(int i = 0; i < count; ++i) {
                // With center alignment each label is centred on its point's x; the baseline sits
                // labelOffset + textSize below the point, so the whole text lies under it.
                canvas.drawText(lowTemps[i] + "°", xPositions[i],
                        lowY[i] + labelOffset + textSize, paint);
            }
        }
        else if(mode == 1) {
            for(int i = 0; i < count; ++i) {
                // Text is drawn above its baseline, so a baseline labelOffset + labelGap above the
                // point keeps the label clear of the curve.
                canvas.drawText(highTemps[i] + "°", xPositions[i],
                        highY[i] - labelOffset - labelGap, paint);
            }
        }
    }

    /**
     * 初始化函数
     */
    private void init(){
        paint = new Paint();
        path = new Path();
        points = new LinkedList<Point>();
        xValues = new LinkedList<Integer>();
        yValues = new LinkedList<Integer>();
        showHigh = true;
        showLow = true;
    }

    private void computePositions(){
        // Needs the arrays from setForecastDataList, and uses whatever width and height onMeasure
        // last stored.
        if(count == 0){
            return;
        }
        points.clear();

        float drawWidth = width - margin * 2;
        for(int i = 0; i < count; ++i){
            // Points are spread evenly from margin to width - margin. For example, width 400,
            // margin 30 and count 5 give x = 30, 115, 200, 285, 370. A single point sits at x =
            // margin.
            xPositions[i] = (int)(margin + i * drawWidth / Math.max(count - 1, 1));
        }
        // 最低温度
        int minTemp = lowTemps[0];
        for(int temp : lowTemps) {
            minTemp = (temp < minTemp) ? temp : minTemp;
        }
        for(int temp : highTemps) {
            minTemp = (temp < minTemp) ? temp : minTemp;
        }
        // 最高温度
        int maxTemp = lowTemps[0];
        for(int temp : highTemps) {
            maxTemp = temp > maxTemp ? temp : maxTemp;
        }
        for(int temp : highTemps) {
            maxTemp = temp > maxTemp ? temp : maxTemp;
        }
        // With all temperatures equal the range is taken as 1, so every point sits at the bottom.
        int tempRange = Math.max(maxTemp - minTemp, 1);
        // Temperatures map linearly onto the vertical span: minTemp lands at height - margin, and
        // y shrinks as temperature rises because canvas y grows downward. With height 200 and
        // margin 30 (drawHeight 140), minTemp 10 and tempRange 20, 20° lands at 200 - 30 - 10 *
        // 140 / 20 = 100.
        float drawHeight = height - margin * 2;

        for(int i = 0; i < count; ++i) {
            // The int cast drops the fraction, so 100.7 becomes 100.
            lowY[i] = (int) (height - margin - (lowTemps[i] - minTemp) * drawHeight / tempRange);
        }
        for(int i = 0; i < count; ++i) {
            highY[i] = (int) (height - margin - (highTemps[i] - minTemp) * drawHeight / tempRange);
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
     * 该方法重载了原有的onDraw()函数
     * @param canvas :系统传入，从上到下，在画布上依次作画
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true); //使画笔更为光滑
        paint.setStyle(Paint.Style.STROKE); //设置画笔风格为描边
        paint.setStrokeWidth(lineWidth); //设置线条粗细
        if(count == 0){
            return;
        }
        path.reset(); //清空路径记录
        //画折线
        for(int i = 0; i < count; ++i){
            // The low series goes into points first and is drawn; the list is cleared before the
            // high series is added.
            points.add(new Point(xPositions[i], lowY[i])); //将坐标分成(x,y)的形式存入点的队列
        }
        drawCurve(canvas); //画下方温度曲线
        points.clear(); //清空之前点的记录

        for(int i = 0; i < count; ++i){
            points.add(new Point(xPositions[i], highY[i]));
        }
        drawCurve(canvas); //画上方温度曲线
        points.clear(); //清空之前点的记录
        // Labels come after both curves, so they are drawn on top of them.
        drawLabels(canvas, 1);
        drawLabels(canvas, 0);
    }

    /**
     * 该方法决定自定义View的尺寸
     * 被调用时widthMeasureSpec和heightMeasureSpec会被传入
     * @param widthMeasureSpec：系统生成并传入
     * @param heightMeasureSpec：系统生成并传入
     */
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
            // 默认200dp高
            if(mode == MeasureSpec.AT_MOST){
                height = Math.min(height, size);
            }
        }
        setMeasuredDimension(width, height); //设置自定义View的宽高
        // Positions depend on width and height, so they are recomputed on every measure.
        computePositions(); //计算坐标
    }

    /**
     * Replaces all arrays with ones sized to the list. Each temperature must parse as an int, or
     * NumberFormatException is thrown. lowTemps takes getTempMin and highTemps takes getTempMax.
     */
    public void setForecastDataList(ArrayList<WeatherForecast> forecastList) {
        this.forecastList = forecastList;
        count = forecastList.size();
        xPositions = new int[count];
        lowY = new int[count];
        highY = new int[count];
        lowTemps = new int[count];
        highTemps = new int[count];
        for(int i = 0; i < count; ++i) {
            lowTemps[i] = Integer.parseInt(this.forecastList.get(i).getTempMin());
        }
        for(int i = 0; i < count; ++i) {
            highTemps[i] = Integer.parseInt(this.forecastList.get(i).getTempMax());
        }
        // Only positions are recomputed here and invalidate() is not called; refresh() requests
        // the redraw.
        computePositions();
    }
}
