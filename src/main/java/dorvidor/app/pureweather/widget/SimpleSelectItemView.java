/*
 * Settings row that inflates item_simple_select into itself and shows a title and a description
 * read from the CustomView cv_title and cv_desc attributes. The description can be replaced later
 * through setDesc. setEnabled switches the title between a dark and a light text color.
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

public class SimpleSelectItemView extends RelativeLayout {

    private TextView titleView;
    private TextView descView;
    private ImageView arrowView;

    private String title;
    private String description;

    public SimpleSelectItemView(Context context) {
        this(context, null);
    }

    public SimpleSelectItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated layout to this view, so the lookups below
        // find its children.
        View view = View.inflate(context, R.layout.item_simple_select, this);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        descView = (TextView) view.findViewById(R.id.tv_desc);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);

        // Reads attributes from the XML and from the given default style attribute. The TypedArray
        // is recycled once both texts have been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomView, defStyleAttr, 0);
        title = (String) ta.getText(R.styleable.CustomView_cv_title);
        titleView.setText(title);

        description = (String) ta.getText(R.styleable.CustomView_cv_desc);
        descView.setText(description);
        ta.recycle();
    }

    /**
     * Changes only the shown text; the description field keeps the value read from XML.
     */
    public void setDesc(String desc) {
        descView.setText(desc);
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        // Enabled uses the dark color and disabled the light one, on top of the usual enabled
        // state.
        if (enabled) {
            titleView.setTextColor(getResources().getColor(R.color.settings_item_text_dark));
        } else {
            titleView.setTextColor(getResources().getColor(R.color.settings_item_text_light));
        }
    }

}
