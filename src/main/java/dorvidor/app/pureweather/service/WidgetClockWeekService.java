/*
 * Keeps the clock-and-week home-screen widget drawn from a long-lived started service. Every
 * change is written into one cached RemoteViews for the widget_clock_week layout and pushed with
 * AppWidgetManager to the component of WidgetClockWeekReceiver. Partial updates (colors,
 * background, clock style, click targets) add to that cached instance, while updateWidget drops it
 * and rebuilds everything. A receiver registered in onCreate turns app broadcasts and the system
 * minute tick into these updates. Tapping the city label broadcasts back into the same receiver,
 * which rotates the current city in CityCache, refreshes weather when needed and redraws.
 */
package dorvidor.app.pureweather.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.task.WeatherRefresher;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.WeatherUtils;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.receiver.WidgetClockWeekReceiver;
import dorvidor.app.pureweather.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetClockWeekService extends BaseService {

    /**
     * 广播接收器
     */
    private ActionReceiver actionReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service, so binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        settings = ConfigStore.getInstance(this);
        weatherCache = CityCache.getInstance(this);
        appWidgetManager = AppWidgetManager.getInstance(this);

        // Runs before any weather is drawn so the widget is clickable from creation; each full
        // redraw sets these pending intents again on its new RemoteViews.
        setClickListeners();

        // Registered at runtime for the whole life of the service and removed again in onDestroy.
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dorvidor.app.pureweather.action_update_widget_weather");
        filter.addAction("dorvidor.app.pureweather.action_update_widget_text_color");
        filter.addAction("dorvidor.app.pureweather.action_set_widget_click_listener");
        filter.addAction("dorvidor.app.pureweather.action_change_current_city_widget_clock_week");
        filter.addAction("dorvidor.app.pureweather.action_widget_clock_font_style_change");
        // The minute tick is delivered only to receivers registered in code, which is why this
        // filter is built here; it drives the day-change check.
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering, such as the receiver not being registered, is
        // swallowed so teardown does not fail.
        try {
            if (actionReceiver != null) unregisterReceiver(actionReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including a sticky restart that may pass a null intent, triggers a full
        // redraw; the intent itself is never read.
        updateWidget();

        // 服务被杀之后由系统重新创建
        return START_STICKY;
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only actions in the onCreate filter arrive here. Each maps to one method: the
            // weather update, a city switch and a detected day change end in a full redraw, and
            // the rest patch the cached views.
            String action = intent.getAction();

            if (action.equals("dorvidor.app.pureweather.action_update_widget_weather")) {
                updateWidget();
            } else if (action.equals("dorvidor.app.pureweather.action_update_widget_text_color")) {
                updateTextColor();
            } else if (action.equals("dorvidor.app.pureweather.action_set_widget_click_listener")) {
                setClickListeners();
            } else if (action.equals("dorvidor.app.pureweather.action_change_current_city_widget_clock_week")) {
                // 以“点击方式”切换城市
                switchCity();
            } else if (action.equals("dorvidor.app.pureweather.action_widget_clock_font_style_change")) {
                // 时钟字体风格改变
                updateClockStyle();
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // 系统当前时间已改变
                checkDateChanged();
            }
        }
    }

    /**
     * 切换城市
     */
    private void switchCity() {
        // Reads the saved city list and the current city; with zero or one city there is nothing
        // to rotate to and the method does nothing.
        ArrayList<Area> areas = weatherCache.getCities();
        Area currentArea = weatherCache.getCurrentArea();

        if (areas.size() > 1) {
            // If the current city is not found in the list, index stays 0 and the second city
            // becomes current.
            int index = 0;

            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i).getId().equals(currentArea.getId())) {
                    index = i;
                    break;
                }
            }

            String currentAreaId = currentArea.getId();
            // Moves to the next city and wraps at the end: with three cities and the current one
            // at index 2, (2 + 1) % 3 = 0 picks the first.
            Area indexArea = areas.get((index + 1) % areas.size());
            Area newCurrentArea = AreaUtils.getAreaByCode(indexArea.getId());

            // The old city's order is set to 0 and the new one's to 1. fetchWeather later
            // refreshes whatever getCurrentCityId returns, so it relies on these writes having
            // made the new city current.
            weatherCache.setCityOrder(currentAreaId, 0);
            weatherCache.setCityOrder(newCurrentArea.getId(), 1);

            // Announces the switch through BroadcastSender so other displays can follow the new
            // current city.
            BroadcastSender.sendNotification(WidgetClockWeekService.this);
            BroadcastSender.sendWidgetWeatherUpdate(WidgetClockWeekService.this);
            BroadcastSender.sendLiveWallpaperUpdate(WidgetClockWeekService.this);

            // Cached but stale data is refreshed at once, and cached fresh data is shown as is.
            // With no cached data, the fetch is posted to this thread's looper, so it starts only
            // after this method has drawn the no-data panel.
            if (weatherCache.hasWeatherData(newCurrentArea.getId())) {
                if (weatherCache.isStale(newCurrentArea.getId())) {
                    fetchWeather();
                }
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        fetchWeather();
                    }
                });
            }

            // Redraws immediately from the cache; when a fetch was started, its callback redraws
            // again once it finishes.
            updateWidget();
        }
    }

    /**
     * 获取天气
     */
    private void fetchWeather() {
        // Refreshes whichever city is current at call time. Success and error both redraw, so
        // after a failure the widget shows whatever the cache holds, or the no-data panel if
        // nothing.
        WeatherRefresher.refreshCity(this, weatherCache.getCurrentCityId(),
                new WeatherRefresher.RefreshCallback() {
                    @Override
                    public void onSuccess() {
                        updateWidget();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        updateWidget();
                    }
                });
    }

    /**
     * 设置点击监听器
     */
    private void setClickListeners() {
        // Writes click targets into the cached RemoteViews; a caller that needs a clean slate
        // clears the cache first, as updateWidget does.
        ComponentName componentName = getComponentName();
        RemoteViews remoteViews = getRemoteViews();
        PackageManager packageManager = getPackageManager();

        // 打开闹钟
        String clock = settings.getString("widget_time_spot");
        // The setting holds a package name. getLaunchIntentForPackage gives null when that package
        // has no launchable activity, and then the system alarm list is used instead.
        Intent intentClock = packageManager.getLaunchIntentForPackage(clock);
        if (intentClock != null) {
            // The request code is uptime in milliseconds cast to int, so successive calls tend to
            // create new PendingIntents rather than reuse older ones.
            PendingIntent pendingClock = PendingIntent.getActivity(WidgetClockWeekService.this,
                    (int) SystemClock.uptimeMillis(), intentClock, PendingIntent.FLAG_UPDATE_CURRENT);
            // Both clock views get the same target because updateClockStyle shows only one of them
            // at a time.
            remoteViews.setOnClickPendingIntent(R.id.tv_systemTime, pendingClock);
            remoteViews.setOnClickPendingIntent(R.id.tv_systemTime_normal, pendingClock);
        } else {
            // 打开闹钟设置页面
            PendingIntent pendingAlarms = PendingIntent.getActivity(WidgetClockWeekService.this,
                    (int) SystemClock.uptimeMillis(), new Intent(AlarmClock.ACTION_SHOW_ALARMS),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tv_systemTime, pendingAlarms);
            remoteViews.setOnClickPendingIntent(R.id.tv_systemTime_normal, pendingAlarms);
        }

        // 打开日历
        String calendar = settings.getString("widget_date_spot");
        // Without a launchable calendar package the date gets no click target at all, and after a
        // full redraw it stays unclickable.
        Intent intentCalendar = packageManager.getLaunchIntentForPackage(calendar);
        if (intentCalendar != null) {
            remoteViews.setOnClickPendingIntent(R.id.tv_date,
                    PendingIntent.getActivity(WidgetClockWeekService.this, (int) SystemClock.uptimeMillis(),
                            intentCalendar, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        String info = settings.getString("widget_other_spot");
        // The chosen app, or HomeActivity when none resolves, opens from both the info area and
        // the forecast area.
        Intent intentApp = packageManager.getLaunchIntentForPackage(info);
        if (intentApp != null) {
            // 查看自定义的其它APP
            PendingIntent pendingApp = PendingIntent.getActivity(WidgetClockWeekService.this,
                    (int) SystemClock.uptimeMillis(), intentApp, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ll_other, pendingApp);
            remoteViews.setOnClickPendingIntent(R.id.ll_forecastArea, pendingApp);
        } else {
            // 以“点击方式”打开APP
            PendingIntent pendingHome = PendingIntent.getActivity(WidgetClockWeekService.this,
                    (int) SystemClock.uptimeMillis(), new Intent(WidgetClockWeekService.this, HomeActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ll_other, pendingHome);
            remoteViews.setOnClickPendingIntent(R.id.ll_forecastArea, pendingHome);
        }

        // 切换城市
        remoteViews.setOnClickPendingIntent(R.id.tv_areaAndTypeAndTemp,
                PendingIntent.getBroadcast(WidgetClockWeekService.this, (int) SystemClock.uptimeMillis(),
                        new Intent("dorvidor.app.pureweather.action_change_current_city_widget_clock_week"),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // Pushes the whole accumulated RemoteViews. The city label's broadcast set just above
        // lands in ActionReceiver and calls switchCity.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * 更新时钟字体样式（根据当前的设置）
     */
    private void updateClockStyle() {
        ComponentName componentName = getComponentName();
        RemoteViews remoteViews = getRemoteViews();

        // Value 0 shows tv_systemTime and 1 shows tv_systemTime_normal. Any other value leaves
        // both as the layout or earlier actions had them. INVISIBLE keeps the hidden view's space.
        int fontStyle = settings.getInt("widget_clock_font_style");

        switch (fontStyle) {
            case 0:
                remoteViews.setViewVisibility(R.id.tv_systemTime, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tv_systemTime_normal, View.INVISIBLE);
                break;
            case 1:
                remoteViews.setViewVisibility(R.id.tv_systemTime, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.tv_systemTime_normal, View.VISIBLE);
                break;
        }

        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * 将预报中与今天星期相同的那一天显示为“今天”
     */
    private void highlightToday(ArrayList<WeatherForecast> forecasts) {
        // Works on the cached RemoteViews and does not push. updateWidget calls it after the five
        // week labels are set, so 今天 overwrites one of them and goes out with the final update.
        RemoteViews remoteViews = getRemoteViews();

        String today = DateUtils.getWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        int todayIndex = 0;
        // The loop has no break, so the last forecast whose week name equals today's wins. With no
        // match, todayIndex stays 0 and the first slot is labelled 今天 anyway. Example: if only
        // forecast 1 matches, tv_week2 changes.
        for (int i = 0; i < forecasts.size(); i++) {
            if (today.equals(forecasts.get(i).getWeek())) {
                todayIndex = i;
            }
        }

        // Only indices 0 to 4 map to a slot; a match at index 5 or later relabels nothing.
        switch (todayIndex) {
            case 0:
                remoteViews.setTextViewText(R.id.tv_week1, "今天");
                break;
            case 1:
                remoteViews.setTextViewText(R.id.tv_week2, "今天");
                break;
            case 2:
                remoteViews.setTextViewText(R.id.tv_week3, "今天");
                break;
            case 3:
                remoteViews.setTextViewText(R.id.tv_week4, "今天");
                break;
            case 4:
                remoteViews.setTextViewText(R.id.tv_week5, "今天");
                break;
        }
    }

    /**
     * Time of the last tick check, starting at service creation; each minute tick is compared with
     * it to catch a change of day.
     */
    private Date lastUpdateDate = new Date();

    /**
     * 检测日期是否已经发生改变，
     */
    private void checkDateChanged() {
        Date now = new Date();

        // Only a change of calendar day forces a full redraw, which refreshes the date line and
        // the 今天 label; other ticks only record the time.
        if (!AppUtils.isSameDay(lastUpdateDate, now)) {
            updateWidget();
        }

        // Stored on every tick, so the next comparison is against the latest tick rather than the
        // last redraw.
        lastUpdateDate = now;
    }

    /**
     * 更新小部件
     */
    private void updateWidget() {
        // A full redraw starts on a new RemoteViews with the click listeners set again, so the
        // setters of earlier updates do not pile up in it. The helpers share that instance, so
        // each updateAppWidget call sends the full state so far.
        this.remoteViews = null;
        // Click targets go first on the new instance, so the pushes made by the color and
        // background helpers already carry them.
        setClickListeners();
        ComponentName componentName = getComponentName();
        RemoteViews remoteViews = getRemoteViews();

        //更新文字颜色
        updateTextColor();
        // 更新时钟字体风格
        updateClockStyle();
        //更新背景色
        updateBackground();

        // Each helper above pushes on its own, so a full redraw sends several updates before the
        // final one. The current city id then picks one of three panels: data, no data or no city.
        String currentAreaId = weatherCache.getCurrentCityId();

        // The initial placeholder panel is hidden on every redraw, whichever state follows.
        remoteViews.setViewVisibility(R.id.rl_init, View.INVISIBLE);

        // A null or empty id means no city has been chosen, which shows the no-city panel.
        if (!TextUtils.isEmpty(currentAreaId)) {
            remoteViews.setViewVisibility(R.id.rl_noCity, View.INVISIBLE);

            if (weatherCache.hasWeatherData(currentAreaId)) {
                remoteViews.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.ll_dataArea, View.VISIBLE);

                WeatherDetail weatherDetail = weatherCache.getWeatherDetail(currentAreaId);
                String type = weatherDetail.getCondition();
                String temp = weatherDetail.getTemperature();

                //天气图标
                remoteViews.setImageViewResource(R.id.iv_typeIcon, WeatherUtils.getWeatherIcon(this, type, true, false));
                //地点、天气状况、温度
                StringBuilder sb = new StringBuilder();
                // Example: a city name, condition 晴 and temperature 25 give "<city>  |  晴  25°".
                sb.append(AreaUtils.getCityName(currentAreaId));
                sb.append("  |  ");
                sb.append(type + "  " + temp + "°");
                remoteViews.setTextViewText(R.id.tv_areaAndTypeAndTemp, sb.toString());

                //天气预报
                ArrayList<WeatherForecast> forecasts = weatherCache.getForecasts(currentAreaId);
                // The forecast list must hold at least five entries, one per slot; fewer would
                // throw on these get calls. Only slot 1 passes true as the third getWeatherIcon
                // argument.
                WeatherForecast forecastToday = forecasts.get(0);
                remoteViews.setTextViewText(R.id.tv_week1, forecastToday.getWeek());
                remoteViews.setImageViewResource(R.id.iv_icon1,
                        WeatherUtils.getWeatherIcon(this, forecastToday.getWeatherStart(), true, false));
                // Temperatures read as min / max, for example "18 / 26°".
                remoteViews.setTextViewText(R.id.tv_temp1,
                        forecastToday.getTempMin() + " / " + forecastToday.getTempMax() + "°");
                WeatherForecast forecastTomorrow = forecasts.get(1);
                remoteViews.setTextViewText(R.id.tv_week2, forecastTomorrow.getWeek());
                remoteViews.setImageViewResource(R.id.iv_icon2,
                        WeatherUtils.getWeatherIcon(this, forecastTomorrow.getWeatherStart(), false, false));
                remoteViews.setTextViewText(R.id.tv_temp2,
                        forecastTomorrow.getTempMin() + " / " + forecastTomorrow.getTempMax() + "°");
                WeatherForecast forecastDayAfterTomorrow = forecasts.get(2);
                remoteViews.setTextViewText(R.id.tv_week3, forecastDayAfterTomorrow.getWeek());
                remoteViews.setImageViewResource(R.id.iv_icon3,
                        WeatherUtils.getWeatherIcon(this, forecastDayAfterTomorrow.getWeatherStart(), false, false));
                remoteViews.setTextViewText(R.id.tv_temp3,
                        forecastDayAfterTomorrow.getTempMin() + " / " + forecastDayAfterTomorrow.getTempMax() + "°");
                WeatherForecast forecastDayAfterAfterTomorrow = forecasts.get(3);
                remoteViews.setTextViewText(R.id.tv_week4, forecastDayAfterAfterTomorrow.getWeek());
                remoteViews.setImageViewResource(R.id.iv_icon4,
                        WeatherUtils.getWeatherIcon(this, forecastDayAfterAfterTomorrow.getWeatherStart(), false, false));
                remoteViews.setTextViewText(R.id.tv_temp4,
                        forecastDayAfterAfterTomorrow.getTempMin() + " / " + forecastDayAfterAfterTomorrow.getTempMax() + "°");
                WeatherForecast forecastDayAfterAfterAfterTomorrow = forecasts.get(4);
                remoteViews.setTextViewText(R.id.tv_week5, forecastDayAfterAfterAfterTomorrow.getWeek());
                remoteViews.setImageViewResource(R.id.iv_icon5,
                        WeatherUtils.getWeatherIcon(this, forecastDayAfterAfterAfterTomorrow.getWeatherStart(), false, false));
                remoteViews.setTextViewText(R.id.tv_temp5,
                        forecastDayAfterAfterAfterTomorrow.getTempMin() + " / " + forecastDayAfterAfterAfterTomorrow.getTempMax() + "°");

                // 在这里找到当前天，并用特定的方法更新它
                highlightToday(forecasts);

                // The builder is cleared and reused for the date line so the weather text does not
                // leak into it. The line reads the date, the weekday name, a bar, then the lunar
                // date.
                sb.delete(0, sb.length());
                sb.append(DateUtils.getDateString()).append("  ").append(
                        DateUtils.getWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)))
                        .append("  |  ").append(DateUtils.getLunarDate());
                remoteViews.setTextViewText(R.id.tv_date, sb.toString());
            } else {
                // With a city but no cached data, only the no-data panel shows; the no-city panel
                // was already hidden above.
                remoteViews.setViewVisibility(R.id.rl_noData, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.ll_dataArea, View.INVISIBLE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.rl_noCity, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.ll_dataArea, View.INVISIBLE);
        }

        // This final push sends the weather content together with everything the helpers added to
        // the same instance.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * 更新文字颜色(根据当前的设置)
     */
    private void updateTextColor() {
        ComponentName componentName = getComponentName();
        RemoteViews remoteViews = getRemoteViews();

        //更新背景色
        updateBackground();

        // One color tints the icons through setColorFilter and sets every text view, including
        // those in hidden panels, so the color is right whichever panel is showing.
        int textColor = settings.getInt("desk_widget_text_color");
        remoteViews.setInt(R.id.iv_typeIcon, "setColorFilter", textColor);
        remoteViews.setInt(R.id.tv_areaAndTypeAndTemp, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_week1, "setTextColor", textColor);
        remoteViews.setInt(R.id.iv_icon1, "setColorFilter", textColor);
        remoteViews.setInt(R.id.tv_temp1, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_week2, "setTextColor", textColor);
        remoteViews.setInt(R.id.iv_icon2, "setColorFilter", textColor);
        remoteViews.setInt(R.id.tv_temp2, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_week3, "setTextColor", textColor);
        remoteViews.setInt(R.id.iv_icon3, "setColorFilter", textColor);
        remoteViews.setInt(R.id.tv_temp3, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_week4, "setTextColor", textColor);
        remoteViews.setInt(R.id.iv_icon4, "setColorFilter", textColor);
        remoteViews.setInt(R.id.tv_temp4, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_week5, "setTextColor", textColor);
        remoteViews.setInt(R.id.iv_icon5, "setColorFilter", textColor);
        remoteViews.setInt(R.id.tv_temp5, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_systemTime, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_systemTime_normal, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_date, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_noData, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_noCity, "setTextColor", textColor);

        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * 更新背景色(根据当前的设置)
     */
    private void updateBackground() {
        ComponentName componentName = getComponentName();
        RemoteViews remoteViews = getRemoteViews();

        int bgColor = settings.getInt("widget_bg_color");
        // The background color is set on the root view, so it fills the whole widget.
        remoteViews.setInt(R.id.rootView_widget, "setBackgroundColor", bgColor);

        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Written by every update method; only updateWidget resets it to null.
     */
    private RemoteViews remoteViews;
    private ComponentName componentName;

    /**
     * Created again after updateWidget drops it; until then settings made by earlier calls stay in
     * later updates.
     */
    public RemoteViews getRemoteViews() {
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.widget_clock_week);
        }

        return remoteViews;
    }

    public ComponentName getComponentName() {
        // Built once. It names the widget receiver, so updateAppWidget updates every placed
        // instance of this widget.
        if (componentName == null) {
            componentName = new ComponentName(this, WidgetClockWeekReceiver.class);
        }

        return componentName;
    }

    /**
     * Obtained in onCreate; every push goes through it, so no update method may run before
     * onCreate.
     */
    private AppWidgetManager appWidgetManager;
}
