/*
 * Settings row that inflates item_switch into itself and shows a title and an optional description
 * from the CustomView attributes. It exposes the checked state of its PureSwitchView, which
 * callers read and set through isChecked and setChecked.
 */
package dorvidor.app.pureweather.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorvidor.app.pureweather.R;

/**
 * A component contains description and a switch button.
 */
public class SwitchableItemView extends RelativeLayout {

    private String title;
    private String description;

    private PureSwitchView switchView;
    private TextView titleView;
    private TextView descView;


    public SwitchableItemView(Context context) {
        this(context, null);
    }

    public SwitchableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The views are found first, because the attribute values below are written into them.
        initView(context);

        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.CustomView, defStyleAttr, 0);

        title = (String) ta.getText(R.styleable.CustomView_cv_title);
        description = (String) ta.getText(R.styleable.CustomView_cv_desc);

        // A null or empty description hides its view; otherwise the text is shown.
        if (TextUtils.isEmpty(description)) {
            descView.setVisibility(GONE);
        } else {
            descView.setText(description);
        }
        titleView.setText(title);

        ta.recycle();
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.item_switch, this);
        switchView = (PureSwitchView) findViewById(R.id.switch_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /**
     * Delegates to the switch view; the row keeps no checked state of its own.
     */
    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

}
