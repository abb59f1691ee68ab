/*
 * Draws a white spinner: a stroked ring with eight rounded bars around it, the whole figure turned
 * a further 7 degrees on each draw. While refreshing is true every onDraw posts the next animation
 * frame, so the figure keeps turning until setRefreshing(false) ends the chain. onSizeChanged
 * derives all geometry and the view's opacity from the current width and height.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import dorvidor.app.pureweather.util.DensityUtil;

public class RefreshLoadingView extends View {

    private Paint arcPaint;
    private Paint dotPaint;
    private int centerX;
    private int centerY;
    private int radius;
    private int dotRadius;
    private int barGap;
    private int strokeWidth;
    private int barCorner;
    private RectF barRect;

    private int width, height;
    private float rotationAngle = 0.0f;
    // 是否正在更新
    private boolean refreshing = false;
    private Context context;

    public RefreshLoadingView(Context context) {
        this(context, null);
    }

    public RefreshLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    // 初始化画笔
    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DensityUtil.dpToPx(context, 2));

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Rotating the canvas about the centre turns the whole figure; the eight 45-degree steps
        // below add up to 360, ending where they began.
        canvas.rotate(rotationAngle, centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, arcPaint);

        for (int i = 0; i < 8; i++) {
            canvas.rotate(45, centerX, centerY);
            // barRect lies horizontally left of the ring, so each canvas rotation places one more
            // copy 45 degrees further round.
            canvas.drawRoundRect(barRect, barCorner, barCorner, dotPaint);
        }

        rotationAngle += 7;

        if (refreshing) {
            // 重新绘制，每次旋转都invalidate重新绘制
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // 对外方法
    public void setRefreshing(boolean refreshing) {
        // Stores the flag and asks for a frame, so the spinner starts turning at once; each frame
        // then asks for the next while refreshing.
        this.refreshing = refreshing;
        invalidate();
    }

    // 设置View大小
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = 0;
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        }else{
            // Without an exact width the view asks for 100 dp, and its height defaults to half the
            // width, capped under AT_MOST.
            width = DensityUtil.dpToPx(context, 100);
            if(widthSpecMode == MeasureSpec.AT_MOST){
                width = Math.min(width, widthSpecSize);
            }
        }

        height = 0;
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        }else{
            height = width / 2;
            if(heightSpecMode == MeasureSpec.AT_MOST){
                height = Math.min(height, heightSpecSize);
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
        // Opacity is height over width, so the default half-height size draws at alpha 0.5 and a
        // square view fully opaque.
        setAlpha(height * 1.0f / width);
        centerX = width / 2;
        centerY = height / 2;
        // Everything scales with height: at 140 px, radius 20, dotRadius 14, gap 10, so each bar
        // spans from 44 to 30 px left of the centre, strokeWidth thick.
        radius = height / 7;
        dotRadius = (int)(radius / 1.4);
        strokeWidth = DensityUtil.dpToPx(context, 2);
        barGap = radius / 2;
        barRect = new RectF(centerX - radius - barGap - dotRadius,
                centerY - strokeWidth / 2, centerX - radius - barGap,
                centerY + strokeWidth / 2);
        barCorner = DensityUtil.dpToPx(context, 1);

        invalidate();
    }
}
