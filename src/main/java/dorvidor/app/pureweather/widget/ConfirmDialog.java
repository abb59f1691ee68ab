/*
 * Shows a no-title dialog from the dialog_pure layout with a title view, a content text, and
 * negative and positive buttons, and forwards button taps to a ButtonCallback. The views are
 * looked up in onCreate, which runs when the dialog is first shown or created. The text, icon and
 * content setters therefore work only after that point, because before it their view fields are
 * null. A tap only calls the callback; closing the dialog is left to the callback.
 */
package dorvidor.app.pureweather.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.AppUtils;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TipTitleView titleView;
    private ButtonCallback callback;

    public interface ButtonCallback {
        void onPositive();
        void onNegative();
    }

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setNegativeText(int stringRes) {
        negativeButton.setText(context.getString(stringRes));
    }

    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    /**
     * Null or empty content hides the content view. Any other text shows it, undoing an earlier
     * hide.
     */
    public void setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(content);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void setPositiveText(int stringRes) {
        positiveButton.setText(context.getString(stringRes));
    }

    public void setTitleIcon(int iconRes) {
        titleView.setIcon(iconRes);
    }

    public void setTitleRes(int titleRes) {
        titleView.setTitle(context.getString(titleRes));
    }

    @Override
    public void onClick(View v) {

        // Taps on other views are ignored, and with no callback set the buttons do nothing.
        switch (v.getId()) {

            case R.id.bt_negative:
                if (callback != null) {
                    callback.onNegative();
                }
                break;

            case R.id.bt_positive:
                if (callback != null) {
                    callback.onPositive();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pure);

        negativeButton = (TextView) findViewById(R.id.bt_negative);
        positiveButton = (TextView) findViewById(R.id.bt_positive);

        // Below Lollipop, the button backgrounds are tinted with the accent color through a color
        // filter. On Lollipop and later they are left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int color = AppUtils.getAccentColor(context);
            negativeButton.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            positiveButton.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        titleView = (TipTitleView) findViewById(R.id.title_view);
        contentView = (TextView) findViewById(R.id.tv_content);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }
}
