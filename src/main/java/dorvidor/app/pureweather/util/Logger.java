/*
 * Writes debug and info messages to logcat under one shared PureWeather tag so they can be
 * filtered together.
 */
package dorvidor.app.pureweather.util;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
    private static final String TAG = "PureWeather";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }
}
