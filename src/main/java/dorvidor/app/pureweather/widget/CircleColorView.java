/*
 * Draws one filled circle in the colour given to setColor and, when selected, a white disc with a
 * smaller dot of that colour in its middle. onMeasure records width and height in fields that
 * onDraw then uses for the centre and the radii.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.DensityUtil;

/**
 * Draws a solid color circle with anti-alias
 */
public class CircleColorView extends View {

    private Paint paint;
    private Context context;
    private int width;
    private int height;
    private int color;
    private boolean selected = false;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        // onDraw sets the paint to the color field before drawing, so this colour is replaced;
        // color is 0, fully transparent, until setColor is called.
        paint.setColor(AppUtils.getPrimaryColor(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(color);
        // The radius comes from height, not width; e.g. 100 x 100 px gives radius 50, a white disc
        // of 25 and an inner dot of 12 (integer 100 / 8).
        canvas.drawCircle(width / 2, height / 2, height / 2, paint);
        if(selected) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(width / 2, height / 2, height / 4, paint);
            paint.setColor(color);
            canvas.drawCircle(width / 2, height / 2, height / 8, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed size is used as is; otherwise the view asks for 50dp, capped by the limit under
        // AT_MOST, e.g. 50dp is 100 px at density 2, and a 40 px AT_MOST limit yields 40.
        width = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if(widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = DensityUtil.dpToPx(context, 50);
            if(widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        height = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if(heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = DensityUtil.dpToPx(context, 50);
            if(heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Neither setter calls invalidate, so a change shows only on the next redraw the caller
     * triggers.
     */
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
