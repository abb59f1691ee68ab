/*
 * Draws a white pinwheel of three leaf-shaped blades on two tail lines and spins it continuously
 * at a speed set by the wind level. onMeasure settles the width and height, and computeGeometry
 * then derives the center, unit and blade coordinates that onDraw relies on. Each onDraw draws the
 * fixed tails, rotates the canvas to the current angle and draws the blades 120 degrees apart. It
 * then advances the angle and requests the next animation frame.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import dorvidor.app.pureweather.util.DensityUtil;

public class WindSpeedView extends View {

    private Context context;
    private Paint paint;
    private Path path;
    private int windLevel;
    /**
     * Current blade angle in degrees. It grows each frame and is never reduced.
     */
    private float rotation = 0;

    private int width;
    private int height;
    private float centerX;
    private float centerY;
    private float unit;
    private float tipX;
    private float tipY;
    private float controlOffset;

    public WindSpeedView(Context context) {
        this(context, null);
    }

    public WindSpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Uses the width and height from onMeasure, with the unit set to a sixteenth of half the
     * width. For example, a width of 200 px and a height of 300 px give center (100, 100), unit
     * 6.25 and blade tip (112.5, 100).
     */
    private void computeGeometry() {

        centerX = (float)(width / 2.0);
        centerY = (float)(height / 3.0);
        unit = (float)((width / 2.0) / 16.0);
        tipX = centerX + 2 * unit;
        tipY = centerY;
        controlOffset = 0.55191505f * unit;
    }

    private void drawTails(Canvas canvas) {
        // Two lines run from the hub down to the bottom edge, 4 units left and right of center.
        canvas.drawLine(centerX, centerY, centerX - 4 * unit, height, paint);
        canvas.drawLine(centerX, centerY, centerX + 4 * unit, height, paint);
    }

    private void drawLeaf(Canvas canvas) {
        // The outline starts one unit below the tip point and sweeps out to 10 units right of it.
        // It comes back to one unit above the tip, then rounds off through one unit left of it
        // back to the start.
        path.moveTo(tipX, tipY + unit);
        path.cubicTo(tipX + controlOffset, tipY + unit, tipX + 10 * unit, tipY + controlOffset, tipX + 10 * unit, tipY);
        path.cubicTo(tipX + 10 * unit, tipY - controlOffset, tipX + controlOffset, tipY - unit, tipX, tipY - unit);
        path.cubicTo(tipX - controlOffset, tipY - unit, tipX - unit, tipY - controlOffset, tipX - unit, tipY);
        path.cubicTo(tipX - unit, tipY + controlOffset, tipX - controlOffset, tipY + unit, tipX, tipY + unit);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        drawTails(canvas);
        // The tails are drawn before any rotation so they stay still, while only the blades turn
        // about the hub.
        canvas.rotate(rotation, centerX, centerY);
        // Cleared once per frame, so the path does not keep growing from frame to frame.
        path.reset();
        drawLeaf(canvas);
        canvas.rotate(120, centerX, centerY);
        drawLeaf(canvas);
        canvas.rotate(120, centerX, centerY);
        drawLeaf(canvas);

        // Each frame adds 1.5 to the power of the wind level, in degrees. Level 0 turns 1 degree,
        // level 2 turns 2.25, and level 4 about 5.06.
        rotation += Math.pow(1.5, windLevel);

        // Schedules the next frame, so onDraw keeps running and the blades keep turning without
        // outside calls.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Without an exact width, the view asks for 100 dp, limited by the parent's maximum under
        // AT_MOST.
        width = 0;
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        if (wMode == MeasureSpec.EXACTLY) {
            width = wSize;
        } else {
            width = DensityUtil.dpToPx(context, 100);
            if (wMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, wSize);
            }
        }

        height = 0;
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        if (hMode == MeasureSpec.EXACTLY) {
            height = hSize;
        } else {
            // Without an exact height, it asks for 1.5 times the width, again limited under
            // AT_MOST.
            height = (int) (width * 1.5);
            if (hMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, hSize);
            }
        }

        setMeasuredDimension(width, height);
        // Geometry is recomputed after each measure, so drawing follows the measured size.
        computeGeometry();
    }

    /**
     * Takes effect from the next frame, which onDraw has already scheduled.
     */
    public void setWindLevel(int windLevel) {
        this.windLevel = windLevel;
    }
}
