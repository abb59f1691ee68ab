/*
 * Keeps one pending alarm for the nearer of two daily reminder times, which are read from settings
 * as "H:MM" strings, and posts a forecast notification when it fires. onCreate registers
 * RemindReceiver and schedules the first alarm. On each reminder broadcast the receiver checks the
 * time and, if that reminder is switched on, shows today's forecast (morning) or tomorrow's
 * (evening). It then schedules the next alarm. A settings-change action or a system clock change
 * also reschedules. Forecasts come from the CityCache list for the current city, picked by
 * matching today's week name.
 */
package dorvidor.app.pureweather.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 天气提醒服务
 */
public class RemindService extends BaseService {

    /**
     * Assigned in onCreate before the first scheduleNextAlarm call, which needs it to cancel and
     * set alarms.
     */
    private AlarmManager alarmManager;
    /**
     * After scheduleNextAlarm at most one of these two is non-null: cancelAlarms clears both and
     * then only the sooner one is created.
     */
    private PendingIntent morningIntent;
    private PendingIntent eveningIntent;
    private RemindReceiver alarmReceiver;

    /**
     * Hour and minute text taken from settings by loadRemindTimes; the millis helpers parse these
     * fields, so loadRemindTimes has to run before any of them.
     */
    private String morningHour;
    private String morningMinute;
    private String eveningHour;
    private String eveningMinute;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both are assigned before scheduleNextAlarm below reads the reminder times from settings.
        weatherCache = CityCache.getInstance(this);
        settings = ConfigStore.getInstance(this);

        alarmReceiver = new RemindReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This action lets other code ask for a reschedule after the reminder times change.
        // ACTION_TIME_CHANGED does the same when the system clock is set, since the alarm holds an
        // absolute wall-clock time.
        intentFilter.addAction("dorvidor.app.pureweather.action_remind_time_change");
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction("dorvidor.app.pureweather.action_remind_notification");

        // The reminder alarm is a broadcast with the action added above, so it only has an effect
        // while this receiver is registered.
        registerReceiver(alarmReceiver, intentFilter);

        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        scheduleNextAlarm();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
        }
        // Removes the pending alarm as well, since its broadcast has no receiver once the service
        // is gone.
        cancelAlarms();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 取消所有的定时器
     */
    private void cancelAlarms() {
        // The null checks let this run before any alarm was set; clearing the fields stops later
        // calls from cancelling the same PendingIntent again.
        if (morningIntent != null) {
            alarmManager.cancel(morningIntent);
            morningIntent = null;
        }
        if (eveningIntent != null) {
            alarmManager.cancel(eveningIntent);
            eveningIntent = null;
        }
    }

    /**
     * 设置下一个定时器
     */
    private void scheduleNextAlarm() {
        // Cancelling first leaves just one reminder alarm pending, whichever one was set before.
        cancelAlarms();

        // The times are re-read on every call, so a changed setting takes effect on the next
        // reschedule.
        loadRemindTimes();

        long now = System.currentTimeMillis();
        long todayMorning = todayMorningMillis();
        long todayEvening = todayEveningMillis();
        // A time that has already passed moves to tomorrow. With 07:00 and 20:00, at 10:00 the
        // candidates are tomorrow 07:00 and today 20:00, so the evening alarm is set. At 21:00
        // both move to tomorrow and the morning one wins. Because now is unrounded, an alarm
        // handled at 07:00:00.4 pushes the morning time to the next day.
        if (todayMorning < now) {
            todayMorning = tomorrowMorningMillis();
        }
        if (todayEvening < now) {
            todayEvening = tomorrowEveningMillis();
        }

        // Only the sooner of the two is scheduled, and equal times take the evening branch; the
        // other one is scheduled after this alarm fires.
        if (todayMorning < todayEvening) {
            setMorningIntent();
            // A one-shot alarm that wakes the device; repetition comes from the receiver calling
            // scheduleNextAlarm again.
            alarmManager.set(AlarmManager.RTC_WAKEUP, todayMorning, morningIntent);
        } else {
            setEveningIntent();
            alarmManager.set(AlarmManager.RTC_WAKEUP, todayEvening, eveningIntent);
        }
    }

    private void setMorningIntent() {
        // The action matches the receiver's filter; the extra 0 selects the morning branch in
        // RemindReceiver.
        Intent intent = new Intent("dorvidor.app.pureweather.action_remind_notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dorvidor.app.pureweather.extra_remind_type", 0);
        // The request code differs from the evening one because extras are ignored when
        // PendingIntents are matched; with equal codes both reminders would resolve to the same
        // PendingIntent.
        morningIntent = PendingIntent.getBroadcast(this, 827, intent, 0);
    }

    private void setEveningIntent() {
        Intent intent = new Intent("dorvidor.app.pureweather.action_remind_notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dorvidor.app.pureweather.extra_remind_type", 1);
        eveningIntent = PendingIntent.getBroadcast(this, 232, intent, 0);
    }

    /**
     * 早报时间设置当天对应的毫秒
     * @return 时间毫秒
     */
    private long todayMorningMillis() {
        // Today's date at the configured hour and minute, with seconds and millis zeroed; for
        // "07:30" this is today 07:30:00.000, which may already be in the past.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(morningHour));
        today.set(Calendar.MINUTE, Integer.parseInt(morningMinute));
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /**
     * 早报时间设置第二天对应的毫秒
     * @return 时间毫秒
     */
    private long tomorrowMorningMillis() {
        Calendar today = Calendar.getInstance();
        // The day is added before the time is set, so Calendar rolls over month and year ends; for
        // example 31 Jan becomes 1 Feb.
        today.add(Calendar.DAY_OF_MONTH, 1);
        today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(morningHour));
        today.set(Calendar.MINUTE, Integer.parseInt(morningMinute));
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /**
     * 晚报时间设置当天对应的毫秒
     * @return 时间毫秒
     */
    private long todayEveningMillis() {
        // Same as todayMorningMillis but for the evening time; both scheduleNextAlarm and the
        // receiver compare it against the current time.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(eveningHour));
        today.set(Calendar.MINUTE, Integer.parseInt(eveningMinute));
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /**
     * 晚报时间设置第二天对应的毫秒
     * @return 时间毫秒
     */
    private long tomorrowEveningMillis() {
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DAY_OF_MONTH, 1);
        today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(eveningHour));
        today.set(Calendar.MINUTE, Integer.parseInt(eveningMinute));
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /**
     * Splits each "H:MM" setting on the colon and keeps the first two parts as text; they are
     * parsed only when the millis helpers run.
     */
    private void loadRemindTimes() {
        String[] morn = settings.getString("morning_remind_time").split(":");
        morningHour = morn[0];
        morningMinute = morn[1];

        String[] night = settings.getString("evening_remind_time").split(":");
        eveningHour = night[0];
        eveningMinute = night[1];
    }

    private class RemindReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing type extra reads as 0, which is the morning branch.
            if (action.equals("dorvidor.app.pureweather.action_remind_notification")) {
                int remindType = intent.getIntExtra("dorvidor.app.pureweather.extra_remind_type", 0);
                Calendar now;
                switch (remindType) {
                    case 0:
                        // morning
                        now = Calendar.getInstance();
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);
                        // The notification is shown once the configured minute has come today;
                        // the alarm is inexact, so one delivered at 07:01 for a 07:00 reminder
                        // still shows it. Either way the alarm is rescheduled below.
                        if (todayMorningMillis() <= now.getTimeInMillis()) {
                            // The alarm fires whether or not this reminder is switched on; the
                            // setting only decides whether a notification appears.
                            if (settings.getBoolean("morning_remind")) {
                                showTodayWeather();
                            }
                        }
                        break;
                    case 1:
                        // evening
                        now = Calendar.getInstance();
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);
                        // Evening reminders show tomorrow's forecast once today's evening minute
                        // has come.
                        if (todayEveningMillis() <= now.getTimeInMillis()) {
                            if (settings.getBoolean("evening_remind")) {
                                showTomorrowWeather();
                            }
                        }
                        break;
                }
                // Runs for both types, even when nothing was shown. When morning is earlier than
                // evening, the morning time has passed after a morning alarm, so the evening one
                // is chosen next. A delivery before the minute shows nothing and reschedules the
                // same time.
                scheduleNextAlarm();

            } else if (action.equals("dorvidor.app.pureweather.action_remind_time_change") ||
                    action.equals(Intent.ACTION_TIME_CHANGED)) {
                // Recomputes the next alarm from the current settings and clock without showing
                // anything.
                scheduleNextAlarm();
            }
        }
    }

    /**
     * Finds the forecast whose week name matches today; with several matches the last wins. No
     * match returns 0.
     */
    private int indexOfToday(String cityId) {
        String todayStr = DateUtils.getWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        ArrayList<WeatherForecast> forecasts = weatherCache.getForecasts(cityId);
        // Stays 0 when no entry matches, so the first forecast is used.
        int todayIndex = 0;
        for (int i = 0; i < forecasts.size(); i++) {
            if (todayStr.equals(forecasts.get(i).getWeek())) {
                todayIndex = i;
            }
        }
        return todayIndex;
    }

    private void showTodayWeather() {
        String cityId = weatherCache.getCurrentCityId();
        // hasSelectedCity reads the current city again and also requires cached weather for it.
        if (!hasSelectedCity()) {
            // 没有定位城市,不显示
            return;
        }

        int todayIndex = indexOfToday(cityId);
        WeatherForecast today = weatherCache.getForecasts(cityId).get(todayIndex);

        StringBuilder sb = new StringBuilder();
        sb.append(today.getWeatherStart());
        sb.append("   ");
        sb.append(today.getTempMin());
        sb.append(" ~ ");
        sb.append(today.getTempMax());
        sb.append(" °C");

        sb.append("   ");
        // Stays 0 if the max temperature is not an integer, which leads to the milder sunny tip
        // below.
        int max = 0;
        try {
            max = Integer.parseInt(today.getTempMax());
        } catch (Exception e) {
        }
        // Keywords are tried in this order and the first match wins, so a condition naming both
        // rain and snow gets the rain tip; a condition that matches none gets no tip.
        if (today.getWeatherStart().contains("雨")) {
            sb.append("出门不要忘记带一把雨伞");
        } else if (today.getWeatherStart().contains("雪")) {
            sb.append("有雪的天气小心地滑，注意防范");
        } else if (today.getWeatherStart().contains("霾")) {
            sb.append("雾霾天气少出门，避免户外活动，尽量待在室内");
        } else if (today.getWeatherStart().contains("多云") ||
                today.getWeatherStart().contains("晴")) {
            // The high-temperature tip starts at 33 inclusive: "33" gets it, "32" does not.
            if (max >= 33) {
                sb.append("高温天气尽量避免户外运动，尽可能待在室内。户外工作时，应采取有效防护措施。");
            } else {
                sb.append("晴好天气记得多出去走走，适量运动，有益健康~");
            }

        } else if (today.getWeatherStart().contains("阴")) {
            sb.append("阴沉沉的天气，记得保持一个好的心情哟~");
        }

        String title = AreaUtils.getCityName(cityId) + " 今日天气";
        String text = sb.toString();
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_weather_tip).setTicker(title).setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSound(sound)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                        new Intent(this, HomeActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification id is the numeric city id, so the morning and evening reminders for one
        // city replace each other instead of stacking.
        notificationManager.notify(Integer.parseInt(cityId), builder.build());
    }

    private void showTomorrowWeather() {
        String cityId = weatherCache.getCurrentCityId();
        if (!hasSelectedCity()) {
            // 没有定位城市,不显示
            return;
        }

        // The entry after today's forecast holds tomorrow's weather; after the final entry the
        // index wraps to 0 so that it stays within the list.
        int tomorrowIndex = (indexOfToday(cityId) + 1) % weatherCache.getForecasts(cityId).size();
        // Reads the list from the cache again and takes the entry at the wrapped index.
        WeatherForecast tomorrow = weatherCache.getForecasts(cityId).get(tomorrowIndex);

        StringBuilder sb = new StringBuilder();
        sb.append(tomorrow.getWeatherStart());
        sb.append("   ");
        sb.append(tomorrow.getTempMin());
        sb.append(" ~ ");
        sb.append(tomorrow.getTempMax());
        sb.append(" °C");

        sb.append("   ");
        int max = 0;
        try {
            max = Integer.parseInt(tomorrow.getTempMax());
        } catch (Exception e) {
        }
        if (tomorrow.getWeatherStart().contains("雨")) {
            sb.append("出门不要忘记带一把雨伞");
        } else if (tomorrow.getWeatherStart().contains("雪")) {
            sb.append("有雪的天气小心地滑，注意防范");
        } else if (tomorrow.getWeatherStart().contains("霾")) {
            sb.append("雾霾天气少出门，避免户外活动，尽量待在室内");
        } else if (tomorrow.getWeatherStart().contains("多云") ||
                tomorrow.getWeatherStart().contains("晴")) {
            if (max >= 33) {
                sb.append("高温天气尽量避免户外运动，尽可能待在室内。户外工作时，应采取有效防护措施。");
            } else {
                sb.append("晴好天气记得多出去走走，适量运动，有益健康~");
            }

        } else if (tomorrow.getWeatherStart().contains("阴")) {
            sb.append("阴沉沉的天气，记得保持一个好的心情哟~");
        }

        String title = AreaUtils.getCityName(cityId) + " 明日天气";
        String text = sb.toString();
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_weather_tip).setTicker(title).setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSound(sound)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(this, (int) System.currentTimeMillis(),
                        new Intent(this, HomeActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(Integer.parseInt(cityId), builder.build());
    }

    /**
     * True only when a current city id exists and the cache holds weather for it; both show
     * methods return early otherwise.
     */
    private boolean hasSelectedCity() {
        String cityId = weatherCache.getCurrentCityId();
        return !TextUtils.isEmpty(cityId) && weatherCache.hasWeatherData(cityId);
    }
}
