/*
 * Title row of an icon and a text, inflated from custom_tip_title. It is filled first from the
 * CustomView cv_icon and cv_title attributes and can be changed later through setIcon and
 * setTitle.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorvidor.app.pureweather.R;

public class TipTitleView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;

    public TipTitleView(Context context) {
        this(context, null);
    }

    public TipTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CustomView, defStyleAttr, 0);
        // The icon resource id defaults to 0 when cv_icon is absent, and the title to null when
        // cv_title is absent.
        int iconRes = ta.getResourceId(R.styleable.CustomView_cv_icon, 0);
        iconView.setImageResource(iconRes);
        titleView.setText(ta.getString(R.styleable.CustomView_cv_title));
        ta.recycle();
    }

    /**
     * Attaches the layout to this view and keeps its icon and text views. It must run before any
     * setter or attribute read touches them.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.custom_tip_title, this);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
