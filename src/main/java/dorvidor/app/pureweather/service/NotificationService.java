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

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.ui.HomeActivity;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.WeatherUtils;

/**
 * 常驻通知栏: 显示当前城市的天气, 收到 BroadcastSender.sendNotification 时更新
 */
public class NotificationService extends BaseService {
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
        showNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    private void showNotification() {
        String cityId = weatherCache.getCurrentCityId();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        if (TextUtils.isEmpty(cityId)) {
            builder.setSmallIcon(R.drawable.ic_weather_unknown).setContentTitle(getString(R.string.not_add_city));
        } else if (!weatherCache.hasWeatherData(cityId)) {
            builder.setSmallIcon(R.drawable.ic_weather_unknown).setContentTitle(weatherCache.getCurrentCityName())
                    .setContentText(getString(R.string.widget_tip_no_data));
        } else {
            // 实时天气的字段含义见 WeatherDataParser: 温度在 humidity, 天气在 feelsLike, 更新时间在 temperature
            WeatherDetail detail = weatherCache.getWeatherDetail(cityId);
            builder.setSmallIcon(WeatherUtils.getWeatherIcon(this, detail.getFeelsLike(), true, false))
                    .setContentTitle(weatherCache.getCurrentCityName() + " " + detail.getFeelsLike()
                            + " " + detail.getHumidity() + "°")
                    .setContentText(String.format(getString(R.string.widget_str_refresh_time), detail.getTemperature()));
        }
        Notification notification = builder.build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
