/*
 * Starts the app's background services according to stored settings. startServices checks the
 * notification, auto-update and weather-remind switches in ConfigStore and eight widget switches
 * in the "config" preferences, and starts a service only when its switch is on and AppUtils does
 * not report it as running. restartNotificationService instead stops and starts the notification
 * service without checking any setting.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;
import android.content.Intent;

import dorvidor.app.pureweather.service.AutoUpdateService;
import dorvidor.app.pureweather.service.NotificationService;
import dorvidor.app.pureweather.service.RemindService;
import dorvidor.app.pureweather.service.WidgetBigClockSimpleService;
import dorvidor.app.pureweather.service.WidgetCMStyleService;
import dorvidor.app.pureweather.service.WidgetClockKyService;
import dorvidor.app.pureweather.service.WidgetClockMoreService;
import dorvidor.app.pureweather.service.WidgetClockSimpleService;
import dorvidor.app.pureweather.service.WidgetClockWeekService;
import dorvidor.app.pureweather.service.WidgetNoClockSimpleService;
import dorvidor.app.pureweather.service.WidgetNoClockTinyService;
import dorvidor.app.pureweather.storage.ConfigStore;

public class ServiceStarter {
    /**
     * Safe to call repeatedly for services that are already running, since their start is skipped;
     * a switch that is off never stops a running service here, it only prevents a start.
     */
    public static void startServices(Context appContext){
        // 开启通知服务
        ConfigStore configStore = ConfigStore.getInstance(appContext);
        // The running check matches by fully qualified class name, so renaming or moving a service
        // class keeps working as long as the same Class object is passed.
        if (configStore.getBoolean("notification_service")
                && !AppUtils.isServiceRunning(appContext, NotificationService.class.getName())) {
            appContext.startService(new Intent(appContext, NotificationService.class));
        }
        // 开启自动更新
        if (configStore.getBoolean("auto_update_weather") && !AppUtils.isServiceRunning(appContext, AutoUpdateService.class.getName())) {
            appContext.startService(new Intent(appContext, AutoUpdateService.class));
        }
        // 桌面时钟小组件
        if (PreferenceUtil.getBoolean(appContext, "widget_clock_simple", false)
                && !AppUtils.isServiceRunning(appContext, WidgetClockSimpleService.class.getName())) {
            appContext.startService(new Intent(appContext, WidgetClockSimpleService.class));
        }
        // 桌面无时钟简洁小组件
        if (PreferenceUtil.getBoolean(appContext, "widget_no_clock_simple", false)
                && !AppUtils.isServiceRunning(appContext, WidgetNoClockSimpleService.class.getName())) {
            appContext.startService(new Intent(appContext, WidgetNoClockSimpleService.class));
        }
        // 桌面迷你小组件
        if (PreferenceUtil.getBoolean(appContext, "widget_no_clock_tiny", false)
                && !AppUtils.isServiceRunning(appContext, WidgetNoClockTinyService.class.getName())) {
            appContext.startService(new Intent(appContext, WidgetNoClockTinyService.class));
        }
        // 周预报小组件
        if (PreferenceUtil.getBoolean(appContext, "widget_clock_week", false)
                && !AppUtils.isServiceRunning(appContext, WidgetClockWeekService.class.getName())) {
            appContext.startService(new Intent(appContext, WidgetClockWeekService.class));
        }
        // 大时钟小组件
        if (PreferenceUtil.getBoolean(appContext, "widget_big_clock_simple", false)
                && !AppUtils.isServiceRunning(appContext, WidgetBigClockSimpleService.class.getName())) {
            appContext.startService(new Intent(appContext, WidgetBigClockSimpleService.class));
        }
        // CM风格小组件
        if (PreferenceUtil.getBoolean(appContext, "widget_cm_style", false)
                && !AppUtils.isServiceRunning(appContext, WidgetCMStyleService.class.getName())) {
            appContext.startService(new Intent(appContext, WidgetCMStyleService.class));
        }
        // Ky时钟小组件
        if (PreferenceUtil.getBoolean(appContext, "widget_clock_ky", false)
                && !AppUtils.isServiceRunning(appContext, WidgetClockKyService.class.getName())) {
            appContext.startService(new Intent(appContext, WidgetClockKyService.class));
        }
        // ClockMore小组件
        if (PreferenceUtil.getBoolean(appContext, "widget_clock_more", false)
                && !AppUtils.isServiceRunning(appContext, WidgetClockMoreService.class.getName())) {
            appContext.startService(new Intent(appContext, WidgetClockMoreService.class));
        }
        // 天气提醒
        if (configStore.getBoolean("weather_remind")
                && !AppUtils.isServiceRunning(appContext, RemindService.class.getName())) {
            appContext.startService(new Intent(appContext, RemindService.class));
        }
    }

    /**
     * Stopping and then starting with the same Intent replaces a running instance with a fresh
     * one; when none is running, the stop does nothing and this is a plain start.
     */
    public static void restartNotificationService(Context appContext){
        Intent intent = new Intent(appContext, NotificationService.class);
        appContext.stopService(intent);
        appContext.startService(intent);
    }
}
