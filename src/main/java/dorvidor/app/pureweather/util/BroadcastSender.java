/*
 * Sends app-wide broadcasts that tell widgets, the notification, the live wallpaper and the home
 * screen to refresh. Each public method sends one fixed action string through send with no extras,
 * so a receiver learns only which kind of change happened and must read any new data itself.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;
import android.content.Intent;

/**
 * 应用内广播: 天气或设置变化后通知小部件、通知栏、动态壁纸和首页
 */
public class BroadcastSender {
    /**
     * These action strings are the contract with the receivers, so changing one means changing
     * every filter that listens for it.
     */
    public static final String ACTION_UPDATE_WIDGET_WEATHER = "dorvidor.app.pureweather.action_update_widget_weather";
    public static final String ACTION_UPDATE_WIDGET_TEXT_COLOR = "dorvidor.app.pureweather.action_update_widget_text_color";
    public static final String ACTION_SET_WIDGET_CLICK_LISTENER = "dorvidor.app.pureweather.action_set_widget_click_listener";
    public static final String ACTION_WIDGET_CLOCK_FONT_STYLE_CHANGE = "dorvidor.app.pureweather.action_widget_clock_font_style_change";
    public static final String ACTION_REMIND_TIME_CHANGE = "dorvidor.app.pureweather.action_remind_time_change";
    public static final String ACTION_UPDATE_NOTIFICATION = "dorvidor.app.pureweather.action_update_notification";
    public static final String ACTION_UPDATE_LIVE_WALLPAPER = "dorvidor.app.pureweather.action_update_live_wallpaper";
    public static final String ACTION_SHOW_DATA = "dorvidor.app.pureweather.action_show_data";

    /**
     * Builds an implicit Intent that carries only the action, so it reaches any receiver
     * registered for that action string.
     */
    private static void send(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    public static void sendWidgetWeatherUpdate(Context context) {
        send(context, ACTION_UPDATE_WIDGET_WEATHER);
    }

    public static void sendWidgetTextColorUpdate(Context context) {
        send(context, ACTION_UPDATE_WIDGET_TEXT_COLOR);
    }

    public static void sendWidgetClickListener(Context context) {
        send(context, ACTION_SET_WIDGET_CLICK_LISTENER);
    }

    public static void sendWidgetClockFontStyleChange(Context context) {
        send(context, ACTION_WIDGET_CLOCK_FONT_STYLE_CHANGE);
    }

    public static void sendRemindTimeChange(Context context) {
        send(context, ACTION_REMIND_TIME_CHANGE);
    }

    public static void sendNotification(Context context) {
        send(context, ACTION_UPDATE_NOTIFICATION);
    }

    public static void sendLiveWallpaperUpdate(Context context) {
        send(context, ACTION_UPDATE_LIVE_WALLPAPER);
    }

    public static void sendShowData(Context context) {
        send(context, ACTION_SHOW_DATA);
    }
}
