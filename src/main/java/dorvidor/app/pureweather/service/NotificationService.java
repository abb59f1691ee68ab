/*
 * Keeps one ongoing notification showing the current city's weather. It is built when the service
 * starts and rebuilt whenever the update broadcast arrives. onDestroy unregisters the receiver and
 * removes the notification. showNotification picks one of three states: no city, city without
 * data, or full weather. It then fills a custom layout coloured from settings.
 */
package dorvidor.app.pureweather.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.ui.HomeActivity;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.WeatherUtils;

/**
 * 常驻通知栏: 显示当前城市的天气, 收到 BroadcastSender.sendNotification 时更新
 */
public class NotificationService extends BaseService {
    /**
     * Fixed id, so each notify call replaces the existing notification and the cancel in onDestroy
     * removes exactly it.
     */
    private static final int NOTIFICATION_ID = 1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotification();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, new IntentFilter(BroadcastSender.ACTION_UPDATE_NOTIFICATION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Draws immediately so the notification appears as soon as the service starts, without
        // waiting for a broadcast. Calling super keeps the START_STICKY result.
        showNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    /**
     * 通知内容用自定义布局, 按设置着色. 样式 1 (详细) 另显示今天的最低/最高温度和更新时间;
     * 状态栏显示 1 时小图标为温度图标, 否则为天气图标
     */
    private void showNotification() {
        String cityId = weatherCache.getCurrentCityId();
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_weather);
        views.setInt(R.id.ll_notification, "setBackgroundColor", settings.getInt("notification_background_color"));
        int textColor = settings.getInt("notification_text_color");
        views.setTextColor(R.id.tv_title, textColor);
        views.setTextColor(R.id.tv_content, textColor);
        int weatherIcon = R.drawable.ic_weather_unknown;
        String title;
        // Stays null unless a branch sets it, and a null value later hides the content line.
        String content = null;
        if (TextUtils.isEmpty(cityId)) {
            title = getString(R.string.not_add_city);
        } else if (!weatherCache.hasWeatherData(cityId)) {
            title = weatherCache.getCurrentCityName();
            content = getString(R.string.widget_tip_no_data);
        } else {
            WeatherDetail detail = weatherCache.getWeatherDetail(cityId);
            weatherIcon = WeatherUtils.getWeatherIcon(this, detail.getCondition(), true, false);
            // Example: city "A", condition "Sunny" and temperature "25" give the title "A Sunny
            // 25°".
            title = weatherCache.getCurrentCityName() + " " + detail.getCondition() + " " + detail.getTemperature() + "°";
            ArrayList<WeatherForecast> forecasts = weatherCache.getForecasts(cityId);
            // The first forecast is taken as today. With style 1 but an empty list, content stays
            // null and only the title shows. getForecasts has to return a list, not null, for
            // isEmpty to be called.
            if (settings.getInt("notification_style") == 1 && !forecasts.isEmpty()) {
                content = String.format(getString(R.string.notification_str_today_temp), forecasts.get(0).getTempMin(),
                        forecasts.get(0).getTempMax(), detail.getUpdateTime());
            }
        }
        views.setImageViewResource(R.id.iv_weather, weatherIcon);
        views.setTextViewText(R.id.tv_title, title);
        views.setTextViewText(R.id.tv_content, content);
        views.setViewVisibility(R.id.tv_content, content == null ? View.GONE : View.VISIBLE);
        // Without weather data, weatherIcon is still ic_weather_unknown, so that also becomes the
        // small icon unless status bar display is 1.
        int smallIcon = settings.getInt("status_bar_display") == 1 ? R.drawable.ic_status_bar_temp : weatherIcon;
        // Ongoing keeps the notification from being swiped away. Tapping it opens HomeActivity,
        // and FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
        Notification notification = new NotificationCompat.Builder(this)
                .setOngoing(true)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setContent(views)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
