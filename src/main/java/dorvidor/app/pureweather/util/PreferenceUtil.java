/*
 * Static helpers that read and write int, String and boolean values in the private
 * SharedPreferences file named "config", opening it again on each call; every getter returns the
 * supplied default when the key is absent.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;

/**
 * SharedPreferences读写工具类
 */
public class PreferenceUtil {

    public static void putInt(Context context,String key,int value) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void putString(Context context,String key, String value) {
        // commit() writes synchronously and blocks the caller until the write finishes, while the
        // other setters use apply(), which writes in the background.
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context,String key, boolean value) {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context,String key, int defaultValue) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt(key,defaultValue);
    }

    public static String getString(Context context,String key, String defaultValue) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key,defaultValue);
    }

    public static boolean getBoolean(Context context,String key, boolean defaultValue) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}
