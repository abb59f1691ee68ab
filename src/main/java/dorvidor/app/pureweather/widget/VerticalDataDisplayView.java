/*
 * Tile built from custom_vertical_data_display that shows an icon, a title and a value, with
 * optional lines on any of its four edges. The constructor reads the icon, title, colors and line
 * flags from CustomView attributes. Afterwards only the title and value texts change, through
 * setTitleText and setValueText.
 */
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

public class VerticalDataDisplayView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private TextView valueView;
    private View topLine;
    private View bottomLine;
    private View leftLine;
    private View rightLine;

    public VerticalDataDisplayView(Context context, AttributeSet attrs) {
        // No single-argument constructor is declared, so the view is always built with an
        // AttributeSet argument, as layout inflation supplies.
        this(context, attrs, 0);
    }

    public VerticalDataDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);

        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.CustomView, defStyleAttr, 0);

        int iconRes = ta.getResourceId(R.styleable.CustomView_cv_icon, 0);
        iconView.setImageResource(iconRes);

        String title = ta.getString(R.styleable.CustomView_cv_title);
        titleView.setText(title);

        // The title and value colors fall back to black when their attributes are absent. The
        // value text itself is set only later, through setValueText.
        int titleColor = ta.getColor(R.styleable.CustomView_cv_titleColor, Color.BLACK);
        titleView.setTextColor(titleColor);

        int valueColor = ta.getColor(R.styleable.CustomView_cv_valueColor, Color.BLACK);
        valueView.setTextColor(valueColor);

        // One line color serves all four edges and defaults to black.
        int lineColor = ta.getColor(R.styleable.CustomView_cv_lineColor, Color.BLACK);

        // Each edge line becomes visible and colored only when its flag is true. With the flag
        // false or absent, the line keeps whatever visibility and color the layout gives it.
        if (ta.getBoolean(R.styleable.CustomView_cv_showTopLine, false)) {
            topLine.setVisibility(VISIBLE);
            topLine.setBackgroundColor(lineColor);
        }

        if (ta.getBoolean(R.styleable.CustomView_cv_showBottomLine, false)) {
            bottomLine.setVisibility(VISIBLE);
            bottomLine.setBackgroundColor(lineColor);
        }

        if (ta.getBoolean(R.styleable.CustomView_cv_showLeftLine, false)) {
            leftLine.setVisibility(VISIBLE);
            leftLine.setBackgroundColor(lineColor);
        }

        if (ta.getBoolean(R.styleable.CustomView_cv_showRightLine, false)) {
            rightLine.setVisibility(VISIBLE);
            rightLine.setBackgroundColor(lineColor);
        }

        // Recycled after the last attribute read; the TypedArray must not be read after this.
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
