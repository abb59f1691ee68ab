/*
 * Keeps the simple no-clock widget drawn from a long-lived started service. The widget shows the
 * current city's name, its condition (with air quality when cached) and the current temperature.
 * Every change goes into one cached RemoteViews for widget_no_clock_simple, pushed through
 * AppWidgetManager to WidgetNoClockSimpleReceiver's component. Partial updates add to that
 * instance, and updateWidget rebuilds it. The receiver handles weather, color and click-listener
 * broadcasts plus a city-switch action from the overridable getChangeCityAction, which is used for
 * the filter, the dispatch and the city label's click.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.task.WeatherRefresher;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.WeatherUtils;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.entity.WeatherAqi;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.receiver.WidgetNoClockSimpleReceiver;
import dorvidor.app.pureweather.ui.HomeActivity;

import java.util.ArrayList;

public class WidgetNoClockSimpleService extends BaseService {

    /**
     * 广播接收器
     */
    private ActionReceiver actionReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        settings = ConfigStore.getInstance(this);
        weatherCache = CityCache.getInstance(this);
        appWidgetManager = AppWidgetManager.getInstance(this);

        // Click targets are set before any weather is drawn, so the widget responds from creation;
        // each full redraw sets them again.
        setClickListeners();

        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dorvidor.app.pureweather.action_update_widget_weather");
        filter.addAction("dorvidor.app.pureweather.action_update_widget_text_color");
        filter.addAction("dorvidor.app.pureweather.action_set_widget_click_listener");
        // The switch action also feeds onReceive and setClickListeners, so an override must return
        // the same string each time for the three to agree.
        filter.addAction(getChangeCityAction());
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from unregistering are swallowed so teardown continues.
            if (actionReceiver != null) unregisterReceiver(actionReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including a sticky restart, redraws fully; the intent is not read.
        updateWidget();

        // 服务被杀之后由系统重新创建
        return START_STICKY;
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The switch action is matched through getChangeCityAction, so a subclass's own action
            // is the one dispatched to switchCity.
            String action = intent.getAction();

            if (action.equals("dorvidor.app.pureweather.action_update_widget_weather")) {
                updateWidget();
            } else if (action.equals("dorvidor.app.pureweather.action_update_widget_text_color")) {
                updateTextColor();
            } else if (action.equals("dorvidor.app.pureweather.action_set_widget_click_listener")) {
                setClickListeners();
            } else if (action.equals(getChangeCityAction())) {
                // 以“点击方式”切换城市
                switchCity();
            }
        }
    }

    /**
     * 本小部件自己的切换城市广播 (迷你小部件用另一个, 两个都在桌面时各切各的)
     */
    protected String getChangeCityAction() {
        return "dorvidor.app.pureweather.action_change_current_city_widget_no_clock_simple";
    }

    /**
     * 切换城市
     */
    private void switchCity() {
        ArrayList<Area> areas = weatherCache.getCities();
        Area currentArea = weatherCache.getCurrentArea();

        // With fewer than two cities the method does nothing.
        if (areas.size() > 1) {
            int index = 0;

            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i).getId().equals(currentArea.getId())) {
                    index = i;
                    break;
                }
            }

            String currentAreaId = currentArea.getId();
            // Picks the next city and wraps: with two cities and the current one at index 1, (1 +
            // 1) % 2 = 0. If the current city is missing from the list, index 0 makes the second
            // city next.
            Area indexArea = areas.get((index + 1) % areas.size());
            Area newCurrentArea = AreaUtils.getAreaByCode(indexArea.getId());

            // The old city's order is set to 0 and the new one's to 1. fetchWeather reads
            // getCurrentCityId afterwards, so it depends on these writes making the new city
            // current.
            weatherCache.setCityOrder(currentAreaId, 0);
            weatherCache.setCityOrder(newCurrentArea.getId(), 1);

            BroadcastSender.sendNotification(WidgetNoClockSimpleService.this);
            BroadcastSender.sendWidgetWeatherUpdate(WidgetNoClockSimpleService.this);
            BroadcastSender.sendLiveWallpaperUpdate(WidgetNoClockSimpleService.this);

            // Stale cached data is refreshed now and fresh data is kept. Missing data is fetched
            // through a post to this thread's looper, after the redraw below has shown the no-data
            // panel.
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

            // Redraws at once from the cache; a started fetch redraws again from its callback.
            updateWidget();
        }
    }

    /**
     * 设置点击监听器
     */
    private void setClickListeners() {
        ComponentName componentName = getComponentName();
        RemoteViews remoteViews = getRemoteViews();
        PackageManager packageManager = getPackageManager();

        // 自定义的其它APP
        String info = settings.getString("widget_other_spot");
        // Null when the configured package has no launchable activity, in which case HomeActivity
        // opens instead.
        Intent intentApp = packageManager.getLaunchIntentForPackage(info);
        if (intentApp != null) {
            // The data area is the only app-launching target. The request code comes from uptime,
            // so successive calls tend to get new PendingIntents.
            remoteViews.setOnClickPendingIntent(R.id.rl_dataArea,
                    PendingIntent.getActivity(WidgetNoClockSimpleService.this, (int) SystemClock.uptimeMillis(),
                            intentApp, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // 以“点击方式”打开APP
            remoteViews.setOnClickPendingIntent(R.id.rl_dataArea,
                    PendingIntent.getActivity(WidgetNoClockSimpleService.this, (int) SystemClock.uptimeMillis(),
                            new Intent(WidgetNoClockSimpleService.this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // 切换城市
        remoteViews.setOnClickPendingIntent(R.id.tv_city,
                PendingIntent.getBroadcast(WidgetNoClockSimpleService.this, (int) SystemClock.uptimeMillis(),
                        new Intent(getChangeCityAction()),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // Pushes the full cached instance; the city label's broadcast reaches ActionReceiver and
        // then switchCity.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * 更新小部件
     */
    private void updateWidget() {
        // A full redraw starts on a new RemoteViews with the click listeners set again, so the
        // actions of earlier updates do not pile up in it.
        this.remoteViews = null;
        // Click targets are set on the new instance before any helper pushes.
        setClickListeners();
        ComponentName componentName = getComponentName();
        RemoteViews remoteViews = getRemoteViews();

        //更新文字颜色和背景色
        updateTextColor();
        // updateTextColor already applies the background, and each helper pushes on its own, so
        // the final push below is not the only one.
        updateBackground();

        // A null or empty id shows the no-city panel. A city with no cached data shows the no-data
        // panel; otherwise the data area shows.
        String currentAreaId = weatherCache.getCurrentCityId();

        // The initial placeholder is hidden on every redraw.
        remoteViews.setViewVisibility(R.id.rl_init, View.INVISIBLE);

        if (!TextUtils.isEmpty(currentAreaId)) {
            remoteViews.setViewVisibility(R.id.rl_noCity, View.INVISIBLE);

            if (weatherCache.hasWeatherData(currentAreaId)) {
                remoteViews.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.rl_dataArea, View.VISIBLE);

                WeatherDetail weatherDetail = weatherCache.getWeatherDetail(currentAreaId);
                String type = weatherDetail.getCondition();

                //天气图标
                remoteViews.setImageViewResource(R.id.iv_typeIcon, WeatherUtils.getWeatherIcon(this, type, true, false));
                //城市名
                remoteViews.setTextViewText(R.id.tv_city, AreaUtils.getCityName(currentAreaId));
                //天气状况和AQI指数
                StringBuilder sb = new StringBuilder();
                sb.append(type);

                // Air quality is appended only when cached: condition 多云 with quality 良 and index
                // 75 gives "多云  良  75"; otherwise only the condition shows.
                if (weatherCache.hasAqi(currentAreaId)) {
                    WeatherAqi weatherAqi = weatherCache.getWeatherAqi(currentAreaId);
                    sb.append("  " + weatherAqi.getQuality() + "  " + weatherAqi.getAqi());
                }

                remoteViews.setTextViewText(R.id.tv_typeAndAQI, sb.toString());

                //当前温度
                remoteViews.setTextViewText(R.id.tv_temp, weatherDetail.getTemperature() + "°");
            } else {
                // A city is set but has no data, so only the no-data panel shows.
                remoteViews.setViewVisibility(R.id.rl_noData, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.rl_dataArea, View.INVISIBLE);
            }
        } else {
            remoteViews.setViewVisibility(R.id.rl_noCity, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
            remoteViews.setViewVisibility(R.id.rl_dataArea, View.INVISIBLE);
        }

        // The final push carries the weather content plus all earlier actions on the same
        // instance.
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

        // The same color tints the icon and sets every text view, hidden panels included.
        int textColor = settings.getInt("desk_widget_text_color");
        remoteViews.setInt(R.id.iv_typeIcon, "setColorFilter", textColor);
        remoteViews.setInt(R.id.tv_city, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_typeAndAQI, "setTextColor", textColor);
        remoteViews.setInt(R.id.tv_temp, "setTextColor", textColor);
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
        // The background is set on the root view, so it covers the whole widget.
        remoteViews.setInt(R.id.rootView_widget, "setBackgroundColor", bgColor);

        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    /**
     * 获取天气
     */
    private void fetchWeather() {
        // Refreshes the city that is current at call time. Both outcomes redraw, so after an error
        // the cached data or the no-data panel stays.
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
     * One RemoteViews is kept until the next full redraw, so every partial update adds to the same
     * accumulated state.
     */
    protected RemoteViews remoteViews;
    private ComponentName componentName;

    /**
     * Creates the views for widget_no_clock_simple on first use and after updateWidget clears the
     * field; until then, earlier actions stay in later pushes.
     */
    public RemoteViews getRemoteViews() {
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(), R.layout.widget_no_clock_simple);
        }

        return remoteViews;
    }

    public ComponentName getComponentName() {
        // Built once. It names this widget's receiver, so updates reach all placed instances.
        if (componentName == null) {
            componentName = new ComponentName(this, WidgetNoClockSimpleReceiver.class);
        }

        return componentName;
    }

    /**
     * Set in onCreate and used by every push.
     */
    private AppWidgetManager appWidgetManager;
}
