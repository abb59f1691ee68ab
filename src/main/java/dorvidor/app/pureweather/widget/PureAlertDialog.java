/*
 * Wraps an AppCompat AlertDialog.Builder, themed with AlertDialogStyle, whose custom view shows a
 * title and a content text. Callers may add buttons through getBuilder before calling show. show
 * builds and shows the dialog, sets its width and tints its buttons.
 */
package dorvidor.app.pureweather.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.util.AppUtils;

public class PureAlertDialog {

    private Activity activity;
    private android.support.v7.app.AlertDialog.Builder builder;

    public PureAlertDialog(Activity activity, int titleRes, int contentRes) {
        // Resolves both string resources from the activity and delegates to the string
        // constructor.
        this(activity, activity.getString(titleRes), activity.getString(contentRes));
    }

    public PureAlertDialog(Activity activity, String title, String content) {
        this.activity = activity;
        this.builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AlertDialogStyle);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_pure_alert, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        titleView.setText(title);
        contentView.setText(content);
        builder.setView(view);
    }

    public android.support.v7.app.AlertDialog.Builder getBuilder() {
        return builder;
    }

    public void show() {
        android.support.v7.app.AlertDialog dialog = builder.show();
        // Sets the width to 0.9 times the first value of AppUtils.getScreenSize and lets the
        // height wrap content. This and the button tints come after builder.show, so the window
        // and buttons already exist.
        dialog.getWindow().setLayout((int)(AppUtils.getScreenSize(activity)[0] * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        int color = AppUtils.getAccentColor(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(color);
    }

}
