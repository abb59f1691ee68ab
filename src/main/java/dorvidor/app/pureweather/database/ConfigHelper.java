/*
 * Keeps the app's settings as a single row in a SQLite table named config, opened through one
 * shared helper built on the application context. On a fresh install, onCreate builds the full
 * table and inserts one row of default values. On an existing install, onUpgrade starts at the
 * stored schema version and falls through every later step. Each step adds that version's columns
 * and writes their defaults into the rows already present. After either path the table has the
 * same columns as a new install.
 */
package dorvidor.app.pureweather.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfigHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "config.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version. A new
     * setting therefore has to be added in two places: the onCreate schema and defaults, and a new
     * case after 12. The break has to sit at the end of the last case.
     */
    private static final int VERSION = 13;//数据库的版本

    /**
     * The single helper shared by all callers; it is created lazily and guarded by the class lock
     * in getInstance.
     */
    private static ConfigHelper instance = null;

    private ConfigHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Builds the helper at most once under the class lock. It wraps the application context rather
     * than the caller's context, so the static field holds no Activity.
     */
    public static ConfigHelper getInstance(Context context) {
        synchronized (ConfigHelper.class) {
            if (instance == null) {
                instance = new ConfigHelper(context.getApplicationContext());
            }
        }
        return instance;
    }

    //第一次创建数据库所执行的回调
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One column per setting: integers hold flags, modes and colours, while text holds times
        // and strings. The table has no key; the code keeps exactly one row, which onCreate
        // inserts.
        db.execSQL("create table config("
                + "notification_service" + " Integer,"//通知栏
                + "notification_color" + " Integer,"//通知栏颜色
                + "widget_text_color" + " Integer,"//桌面小部件文本颜色
                + "auto_update_weather" + " Integer,"//自动更新天气
                + "auto_update_weather_mode" + " Integer,"//更新模式
                + "auto_update_weather_interval" + " Integer,"//更新间隔
                + "default_page" + " Integer,"//默认页面
                + "alarm_notification" + " Integer , "//设置闹钟
                + "weather_remind" + " Integer , "//天气提醒
                + "morning_remind_time" + " text,"//早上的提醒时间
                + "evening_remind_time" + " text ,"
                + "widget_bg_color" + " Integer ,"//设置小部件的背景颜色
                + "notification_text_color" + " Integer,"//通知栏的字体颜色
                + "desk_widget_text_color" + " Integer,"//桌面小部件的字体颜色
                + "morning_remind" + " Integer,"//早上是否提醒
                + "evening_remind" + " Integer,"//晚上是否提醒
                + "widget_clock_font_style" + " Integer,"//桌面小部件的字体样式
                + "REAL_TIME_WEATHER_SOURCE" + " Integer,"//实时天气切换
                + "notification_background_color" + " Integer,"//通知栏的背景
                + "status_bar_display" + " Integer,"//状态栏显示
                + "widget_time_spot" + " text,"//小部件时间点
                + "widget_date_spot" + " text,"//小部件日期点
                + "widget_other_spot" + " text,"//小部件其他点
                + "live_wallpaper_follow_current_weather_type" + " Integer , "//动态壁纸跟随当前天气
                + "assign_live_wallpaper_weather_type" + " text,"//指定动态壁纸天气类型
                + "dev_mode" + " Integer,"//开发模式
                + "notification_style" + " Integer," //通知样式
                + "night_refresh_mode" + " Integer)");  //夜间刷新模式
        // The insert is committed only if setTransactionSuccessful is reached. If insert throws,
        // endTransaction in the finally block rolls back, leaving the table created but empty.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("notification_service", 1);
            values.put("widget_text_color", 0);
            values.put("auto_update_weather", 1);
            values.put("auto_update_weather_mode", 0);
            values.put("auto_update_weather_interval", 1);
            values.put("default_page", 0);
            values.put("alarm_notification", 1);
            values.put("weather_remind", 1);
            values.put("morning_remind_time", "07:00");
            values.put("evening_remind_time", "20:00");
            // As ARGB ints, 0xffffff has alpha zero, while 0xffffffff is the int -1, opaque white.
            values.put("widget_bg_color", 0xffffff);
            values.put("notification_text_color", 0xffffffff);
            values.put("desk_widget_text_color", 0xffffffff);
            values.put("morning_remind", 1);
            values.put("evening_remind", 1);
            values.put("widget_clock_font_style", 1);
            values.put("REAL_TIME_WEATHER_SOURCE", 0);
            values.put("notification_background_color", 0xffffff);
            values.put("status_bar_display", 1);
            values.put("widget_time_spot", "");
            values.put("widget_date_spot", "");
            values.put("widget_other_spot", "");
            values.put("live_wallpaper_follow_current_weather_type", 1);
            values.put("assign_live_wallpaper_weather_type", "晴");
            values.put("dev_mode", 0);
            values.put("notification_style", 1);
            values.put("night_refresh_mode", 1);
            // Only one row is inserted. The upgrade steps below update every row without a where
            // clause, relying on there being just this one.
            db.insert("config", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case except 12 ends with break, so execution enters at the old version and runs every
        // later case in order. For example, oldVersion 9 runs cases 9, 10, 11 and 12. That adds
        // four, then three, then one, then one column, reaching the same schema onCreate builds.
        // An oldVersion outside 1–12 matches no case, and nothing is changed.
        switch (oldVersion) {
            case 1:
                // ALTER TABLE ADD leaves the new column NULL in the existing row, so each step
                // follows its ALTER statements with an update that fills in the default.
                db.execSQL("alter table config add alarm_notification Integer");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("alarm_notification", 1);
                    // A null where clause updates every row, which here is the single settings
                    // row.
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 2:
                // Three columns are added before the one transaction writes all their defaults.
                // The column must exist before update names it, or SQLite rejects the statement.
                db.execSQL("alter table config add weather_remind Integer");
                db.execSQL("alter table config add morning_remind_time text");
                db.execSQL("alter table config add evening_remind_time text");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("weather_remind", 1);
                    values.put("morning_remind_time", "07:00");
                    values.put("evening_remind_time", "20:00");
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            // Version 3 introduces the widget background colour. It uses the same 0xffffff default
            // as onCreate, so upgraded and fresh installs start alike.
            case 3:
                db.execSQL("alter table config add widget_bg_color Integer");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("widget_bg_color", 0xffffff);
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 4:
                // Both text colours default to -1 (0xffffffff), matching the values onCreate
                // inserts.
                db.execSQL("alter table config add notification_text_color Integer");
                db.execSQL("alter table config add desk_widget_text_color Integer");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("notification_text_color", 0xffffffff);
                    values.put("desk_widget_text_color", 0xffffffff);
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 5:
                // The morning and evening reminder switches and the clock font style all default
                // to 1, as in onCreate.
                db.execSQL("alter table config add morning_remind Integer");
                db.execSQL("alter table config add evening_remind Integer");
                db.execSQL("alter table config add widget_clock_font_style Integer");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("morning_remind", 1);
                    values.put("evening_remind", 1);
                    values.put("widget_clock_font_style", 1);
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 6:
                // The column name is upper case here and in onCreate. Callers must use the same
                // spelling when reading it.
                db.execSQL("alter table config add REAL_TIME_WEATHER_SOURCE Integer");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("REAL_TIME_WEATHER_SOURCE", 0);
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 7:
                // Uses raw SQL, outside an explicit transaction, to reset widget_bg_color to
                // 16777215 (decimal for 0xffffff) in existing rows. It also runs for anyone
                // upgrading from before version 7, overwriting the value case 3 just wrote with
                // the same number.
                db.execSQL("update config set widget_bg_color = 16777215");
            case 8:
                db.execSQL("alter table config add notification_background_color Integer");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("notification_background_color", 0xffffff);
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 9:
                // Adds four columns at once. The three spot columns get empty strings instead of
                // staying NULL.
                db.execSQL("alter table config add status_bar_display Integer");
                db.execSQL("alter table config add widget_time_spot text");
                db.execSQL("alter table config add widget_date_spot text");
                db.execSQL("alter table config add widget_other_spot text");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("status_bar_display", 1);
                    values.put("widget_time_spot", "");
                    values.put("widget_date_spot", "");
                    values.put("widget_other_spot", "");
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 10:
                // Adds the live wallpaper and developer mode settings. Following the current
                // weather type defaults to on, and developer mode defaults to off.
                db.execSQL("alter table config add live_wallpaper_follow_current_weather_type Integer");
                db.execSQL("alter table config add assign_live_wallpaper_weather_type text");
                db.execSQL("alter table config add dev_mode Integer");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("live_wallpaper_follow_current_weather_type", 1);
                    values.put("assign_live_wallpaper_weather_type", "晴");
                    values.put("dev_mode", 0);
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 11:
                // Notification style defaults to 1, the same value onCreate inserts.
                db.execSQL("alter table config add notification_style Integer");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("notification_style", 1);
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            case 12:
                // This is the newest step: it brings the schema from 12 to VERSION 13.
                db.execSQL("alter table config add night_refresh_mode Integer");
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("night_refresh_mode", 1);
                    db.update("config", values, null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Stops the fall-through after the newest step. Every other case relies on falling
                // into the next one.
                break;
        }
    }
}
