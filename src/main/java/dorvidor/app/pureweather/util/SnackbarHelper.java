/*
 * Wraps a short Snackbar so that it is shown on the app's accent colour. make builds the Snackbar
 * with LENGTH_SHORT and the constructor reads the accent colour from AppUtils; show applies that
 * colour as the background and then displays it. styleSnackbar is a separate static path that
 * recolours any Snackbar's background, message and, optionally, action text.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import dorvidor.app.pureweather.R;

/**
 * Snackbar辅助类
 */
public class SnackbarHelper {
    private Snackbar snackbar;

    /**
     * The initial value is always replaced in the constructor by AppUtils.getAccentColor.
     */
    private int defaultColor = 0xFFE91E63;

    private SnackbarHelper(Context context, Snackbar snackbar) {
        this.snackbar = snackbar;
        this.defaultColor = AppUtils.getAccentColor(context);
    }

    public static SnackbarHelper make(Context context, View view, int textId) {
        return make(context, view, context.getString(textId));
    }

    public static SnackbarHelper make(Context context, View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        return new SnackbarHelper(context, snackbar);
    }

    private void setBackgroundColor(int color) {
        View view = snackbar.getView();
        view.setBackgroundColor(color);
    }

    public static void styleSnackbar(Snackbar sb, int bgColor, int messageColor, int actionColor) {
        View view = sb.getView();
        view.setBackgroundColor(bgColor);
        TextView message = (TextView) view.findViewById(R.id.snackbar_text);
        message.setTextColor(messageColor);
        // Zero means "leave the action colour alone", so an action colour of 0 cannot be applied.
        if (actionColor != 0) {
            TextView action = (TextView) view.findViewById(R.id.snackbar_action);
            action.setTextColor(actionColor);
        }
    }

    public void show() {
        setBackgroundColor(defaultColor);
        snackbar.show();
    }
}
