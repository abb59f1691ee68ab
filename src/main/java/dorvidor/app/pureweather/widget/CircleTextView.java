/*
 * Draws a circle in the app's primary colour with one line of white text centred in it. setText
 * stores the text and invalidates; onDraw sizes the circle from the measured width and centres the
 * text baseline from font metrics, and onMeasure uses 30dp for any side the parent only bounds.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import dorvidor.app.pureweather.util.AppUtils;

public class CircleTextView extends View {

    private Paint paint;
    private int color;
    private String text;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The circle colour is read once here from AppUtils.getPrimaryColor and has no setter.
        color = AppUtils.getPrimaryColor(getContext());
    }

    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        // The radius is half the measured width, so when width exceeds height the circle is cut
        // off at top and bottom.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredWidth() / 2, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dpToPx(17));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // Centres the text box spanning the top-to-bottom font metrics: e.g. height 90, text
        // height 30 and bottom 6 give baseline 90 - 30 - 6 = 54.
        float y = getHeight() - (getHeight() - textHeight) / 2 - fontMetrics.bottom;
        canvas.drawText(text, getWidth()/2, y, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a default size first, which stays when neither side is AT_MOST;
        // each branch below replaces only the AT_MOST sides with 30dp and keeps the spec size for
        // the other.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if(widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(dpToPx(30), dpToPx(30));
        } else if(widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(dpToPx(30), heightSize);
        } else if(heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, dpToPx(30));
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
