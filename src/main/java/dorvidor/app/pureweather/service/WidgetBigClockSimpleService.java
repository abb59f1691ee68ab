/*
 * Draws the big-clock home-screen widget from settings and cached weather, and reacts to
 * broadcasts for redraws, text color, font style, click targets and city switching. All drawing
 * goes through one RemoteViews kept in a field and created lazily by getRemoteViews. Each step
 * edits it and pushes it with updateAppWidget, so later steps build on earlier ones until
 * updateWidget starts a fresh one. onStartCommand does a full redraw, while minute ticks redraw
 * only when the day changes. Tapping the city label sends a broadcast that this service's receiver
 * turns into a switch to the next saved city.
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
import dorvidor.app.pureweather.task.WeatherRefresher;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.receiver.WidgetBigClockSimpleReceiver;
import dorvidor.app.pureweather.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 大时钟简洁版Widget服务
 */
public class WidgetBigClockSimpleService extends BaseService {

    /**
     * Registered in onCreate for all widget actions plus the minute tick, and unregistered in
     * onDestroy.
     */
    private WidgetActionReceiver widgetReceiver;

    private AppWidgetManager appWidgetManager;
    /**
     * A shared RemoteViews built up across calls; only getRemoteViews creates it and only
     * updateWidget clears it.
     */
    private RemoteViews remoteViews;
    private ComponentName widgetComponent;
    /**
     * Set at construction and replaced on every minute tick, so it holds the time of the last tick
     * seen.
     */
    private Date lastDate = new Date();  // 上次更新时间

    /**
     * Called once a minute; the widget is fully redrawn only when the day differs from the last
     * tick, e.g. a tick at 00:00 after one at 23:59.
     */
    private void onMinuteTick() {
        Date currDate = new Date();
        if (!AppUtils.isSameDay(lastDate, currDate)) {
            // 跨天
            updateWidget();
        }
        lastDate = currDate;
    }

    private void applyFontStyle() {
        ComponentName componentName = getWidgetComponent();
        RemoteViews remoteViews = getRemoteViews();

        int fontStyleId = settings.getInt("widget_clock_font_style");
        // Value 0 shows one clock text view and 1 shows the other; any other value leaves their
        // visibility as it was.
        switch (fontStyleId) {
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

    private void switchCity() {

        // Does nothing with one city or none.
        ArrayList<Area> cityList = weatherCache.getCities();
        Area currCity = weatherCache.getCurrentArea();
        if (cityList.size() > 1) {
            // Finds the current city; if it is not in the list the index stays 0, so the next city
            // is the second entry.
            int index = 0;
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getId().equals(currCity.getId())) {
                    index = i;
                    break;
                }
            }
            String lastCity = currCity.getId();
            // Wraps past the end: with three cities and the current one at index 2, the next is
            // index 0.
            String nextCityId = cityList.get((index + 1) % cityList.size()).getId();
            Area area = AreaUtils.getAreaByCode(nextCityId);
            // Gives the old city order 0 and the new one order 1 in the cache, before the
            // BroadcastSender calls go out.
            weatherCache.setCityOrder(lastCity, 0);
            weatherCache.setCityOrder(area.getId(), 1);

            BroadcastSender.sendNotification(this);
            BroadcastSender.sendWidgetWeatherUpdate(this);
            BroadcastSender.sendLiveWallpaperUpdate(this);

            if (weatherCache.hasWeatherData(area.getId())) {
                // Cached data is fetched again only when it is stale.
                if (weatherCache.isStale(area.getId())) {
                    fetchWeather();
                }
            } else {
                // 暂无天气数据
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        fetchWeather();
                    }
                });
            }
            updateWidget();
        }

    }

    /**
     * 绑定点击监听器
     */
    private void bindClickListeners() {
        ComponentName componentName = getWidgetComponent();
        RemoteViews remoteViews = getRemoteViews();

        PackageManager packageManager = getPackageManager();
        Intent intent;
        PendingIntent pi;

        // 点击事件：数字时钟
        String packageName = settings.getString("widget_time_spot");
        intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Uptime millis serve as the request code; the two clock text views share one
            // PendingIntent.
            pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tv_systemTime, pi);
            remoteViews.setOnClickPendingIntent(R.id.tv_systemTime_normal, pi);
        } else {
            pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), new Intent(AlarmClock.ACTION_SHOW_ALARMS), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tv_systemTime, pi);
            remoteViews.setOnClickPendingIntent(R.id.tv_systemTime_normal, pi);
        }

        // 日期：打开日历
        packageName = settings.getString("widget_date_spot");
        intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tv_date, pi);
        }

        // 信息：其它...
        packageName = settings.getString("widget_other_spot");
        intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tv_info, pi);
        } else {
            pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.tv_info, pi);
        }

        // 城市切换
        String action = "dorvidor.app.pureweather.action_change_current_city_widget_big_clock_simple";
        // The city label sends this action as a broadcast; WidgetActionReceiver receives it and
        // calls switchCity.
        intent = new Intent(action);
        pi = PendingIntent.getBroadcast(this, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.tv_city, pi);

        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * 初始化并刷新小部件
     */
    private void updateWidget() {
        // A full redraw starts on a new RemoteViews with the click listeners bound again, so the
        // actions of earlier updates do not pile up in it.
        this.remoteViews = null;
        bindClickListeners();
        ComponentName componentName = getWidgetComponent();
        RemoteViews remoteViews = getRemoteViews();

        // applyTextColor also applies the background color, and each of these calls pushes the
        // partial views to the widget before the content below is set.
        applyTextColor();
        applyFontStyle();
        applyBackgroundColor();

        String currCityId = weatherCache.getCurrentCityId();
        // Hides the initial panel; exactly one of the no-city, no-data and data panels is then
        // made visible.
        remoteViews.setViewVisibility(R.id.rl_init, View.INVISIBLE);

        if (!TextUtils.isEmpty(currCityId)) {
            remoteViews.setViewVisibility(R.id.rl_noCity, View.INVISIBLE);

            if (weatherCache.hasWeatherData(currCityId)) {
                // 已有数据
                remoteViews.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.rl_dataArea, View.VISIBLE);

                WeatherDetail weatherDetail = weatherCache.getWeatherDetail(currCityId);
                remoteViews.setTextViewText(R.id.tv_city, AreaUtils.getCityName(currCityId) + "  |");

                StringBuilder sb = new StringBuilder();
                sb.append("  ");
                sb.append(weatherDetail.getCondition());
                sb.append("    ");
                sb.append(weatherDetail.getTemperature() + "°C");

                sb.append("  |  ");
                // Without a notice the info line ends with the separator.
                if (weatherCache.hasNotice(currCityId)) {
                    sb.append(weatherCache.getNotice(currCityId).getSummary());
                }

                remoteViews.setTextViewText(R.id.tv_info, sb.toString());

                // Empties the builder so it can be reused for the date line.
                sb.delete(0, sb.length());

                remoteViews.setTextViewText(R.id.tv_date, sb.append(DateUtils.getDateString())
                        .append("     ")
                        .append(DateUtils.getWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)))
                        .append("     农历")
                        .append(DateUtils.getLunarDate())
                        .toString());

            } else {
                remoteViews.setViewVisibility(R.id.rl_noData, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.rl_dataArea, View.INVISIBLE);
            }

        } else {
            remoteViews.setViewVisibility(R.id.rl_noCity, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.rl_dataArea, View.INVISIBLE);
        }

        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * 应用文字颜色到Widget中
     */
    private void applyTextColor() {
        ComponentName componentName = getWidgetComponent();
        RemoteViews remoteViews = getRemoteViews();

        applyBackgroundColor();

        // A color as a packed int from settings, set on every text view, including the no-data and
        // no-city messages.
        int textColor = settings.getInt("desk_widget_text_color");

        remoteViews.setInt(R.id.tv_systemTime, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_systemTime_normal, "setTextColor", textColor);

        remoteViews.setInt(R.id.tv_date, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_info, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_city, "setTextColor", textColor);

        remoteViews.setInt(R.id.tv_noData, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_noCity, "setTextColor", textColor);

        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * 应用背景颜色
     */
    private void applyBackgroundColor() {
        ComponentName componentName = getWidgetComponent();
        RemoteViews remoteViews = getRemoteViews();

        // Applied to the root view; called both from updateWidget and from applyTextColor.
        int bgColor = settings.getInt("widget_bg_color");
        remoteViews.setInt(R.id.rootView_widget, "setBackgroundColor", bgColor);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * Both outcomes redraw, so after a failure the widget still shows whatever the cache holds.
     */
    private void fetchWeather() {
        WeatherRefresher.refreshCity(this, weatherCache.getCurrentCityId(),
                new WeatherRefresher.RefreshCallback() {
                    @Override
                    public void onSuccess() {
                        updateWidget();
                    }

                    @Override
                    public void onError(String message) {
                        updateWidget();
                    }
                });
    }

    /**
     * 设置并获取RemoteViews
     * @return RemoteViews对象
     */
    public RemoteViews getRemoteViews() {
        // Created lazily and kept until updateWidget drops it, so every update alters the same
        // RemoteViews and earlier settings carry over.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.widget_big_clock_simple);
        }
        return remoteViews;
    }

    /**
     * 设置并获取Widget的组件
     * @return 组件信息
     */
    public ComponentName getWidgetComponent() {
        // Created once and reused; it names the receiver class that owns the widget.
        if (widgetComponent == null) {
            widgetComponent = new ComponentName(this, WidgetBigClockSimpleReceiver.class);
        }
        return widgetComponent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        settings = ConfigStore.getInstance(this);
        weatherCache = CityCache.getInstance(this);
        // appWidgetManager has to be set before bindClickListeners, which pushes the views through
        // it.
        appWidgetManager = AppWidgetManager.getInstance(this);

        // Click handlers are bound at creation and again on each full redraw; later changes arrive
        // via the set-click-listener broadcast.
        bindClickListeners();

        widgetReceiver = new WidgetActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dorvidor.app.pureweather.action_update_widget_weather");
        intentFilter.addAction("dorvidor.app.pureweather.action_update_widget_text_color");
        intentFilter.addAction("dorvidor.app.pureweather.action_set_widget_click_listener");
        intentFilter.addAction("dorvidor.app.pureweather.action_change_current_city_widget_big_clock_simple");
        intentFilter.addAction("dorvidor.app.pureweather.action_widget_clock_font_style_change");
        // ACTION_TIME_TICK is delivered only to receivers registered in code, which this runtime
        // registration provides.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);

        registerReceiver(widgetReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The catch absorbs any exception from unregistering, so onDestroy still completes.
        if (widgetReceiver != null) {
            try {
                unregisterReceiver(widgetReceiver);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start command does a full redraw.
        updateWidget();

        return super.onStartCommand(intent, flags, startId);
    }

    private class WidgetActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only the weather-update action does a full redraw here; each other action changes
            // one aspect of the shared views.
            if (action.equals("dorvidor.app.pureweather.action_update_widget_weather")) {
                // 天气更新
                updateWidget();

            } else if (action.equals("dorvidor.app.pureweather.action_update_widget_text_color")) {
                applyTextColor();

            } else if (action.equals("dorvidor.app.pureweather.action_set_widget_click_listener")) {
                bindClickListeners();

            } else if (action.equals("dorvidor.app.pureweather.action_change_current_city_widget_big_clock_simple")) {
                switchCity();

            } else if (action.equals("dorvidor.app.pureweather.action_widget_clock_font_style_change")) {
                applyFontStyle();

            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                onMinuteTick();
            }


        }
    }
}
