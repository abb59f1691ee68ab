package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.Styleables;

/**
 * Icon, title and value cell with four edge lines. Each line is shown only when its boolean
 * attribute is set.
 */
public class VerticalDataDisplayView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView valueView;
    private View topLine;
    private View bottomLine;
    private View leftLine;
    private View rightLine;

    public VerticalDataDisplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDataDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);

        TypedArray ta = context.obtainStyledAttributes(
                attrs, Styleables.ViewStyleables.CustomView, defStyleAttr, 0);

        int iconRes = ta.getResourceId(4, 0);
        iconView.setImageResource(iconRes);

        String title = ta.getString(0);
        titleView.setText(title);

        // The title and value colors fall back to black when their attributes are absent.
        int titleColor = ta.getColor(6, Color.BLACK);
        titleView.setTextColor(titleColor);

        int valueColor = ta.getColor(8, Color.BLACK);
        valueView.setTextColor(valueColor);

        // All visible edge lines share this one color.
        int lineColor = ta.getColor(12, Color.BLACK);

        // The lines are only ever switched to visible here, so the layout must keep them hidden by
        // default for unset flags to stay hidden.
        if (ta.getBoolean(9, false)) {
            topLine.setVisibility(VISIBLE);
            topLine.setBackgroundColor(lineColor);
        }

        if (ta.getBoolean(3, false)) {
            bottomLine.setVisibility(VISIBLE);
            bottomLine.setBackgroundColor(lineColor);
        }

        if (ta.getBoolean(10, false)) {
            leftLine.setVisibility(VISIBLE);
            leftLine.setBackgroundColor(lineColor);
        }

        if (ta.getBoolean(11, false)) {
            rightLine.setVisibility(VISIBLE);
            rightLine.setBackgroundColor(lineColor);
        }

        ta.recycle();
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.custom_vertical_data_display, this);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        valueView = (TextView) findViewById(R.id.tv_value);
        topLine = findViewById(R.id.view_topLine);
        bottomLine = findViewById(R.id.view_bottomLine);
        leftLine = findViewById(R.id.view_leftLine);
        rightLine = findViewById(R.id.view_rightLine);
    }


    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setValueText(String text) {
        valueView.setText(text);
    }
}
