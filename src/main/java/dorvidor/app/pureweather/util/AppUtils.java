/*
 * Static helpers that read the current theme's colors, the screen size and this app's version,
 * hide the soft keyboard, restart the home screen in a fresh task, check whether a service is
 * running and compare two dates by calendar day. Each method works only on its arguments and on
 * system services, and the methods share no state.
 */
package dorvidor.app.pureweather.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;
import java.util.Date;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.ui.HomeActivity;

/**
 * 应用级工具: 主题色, 屏幕, 版本, 服务状态
 */
public class AppUtils {

    /**
     * Resolves one theme attribute to a color through a one-element TypedArray. It returns 0 when
     * the theme does not define the attribute, and it recycles the array so the framework can
     * reuse it.
     */
    private static int themeColor(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }

    /**
     * 当前主题 (皮肤) 的强调色
     */
    public static int getAccentColor(Context context) {
        return themeColor(context, R.attr.colorAccent);
    }

    /**
     * 当前主题 (皮肤) 的主色
     */
    public static int getPrimaryColor(Context context) {
        return themeColor(context, R.attr.colorPrimary);
    }

    /**
     * @return {宽, 高} 像素
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Returns 0 if the package manager cannot find this app's own package.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns an empty string rather than null on the same lookup failure.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, so the call does nothing.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 重新打开首页 (清掉任务栈), 例如换肤后
     */
    public static void openHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK lets a non-Activity context start the screen. CLEAR_TASK, which only works
        // together with NEW_TASK, removes every activity already in the task, so the new home
        // screen is the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name, so className must include the package.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // Both dates are read in the default time zone, and equal YEAR and DAY_OF_YEAR mean the
        // same calendar day, so 23:59 and 00:01 of the next day compare false.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
