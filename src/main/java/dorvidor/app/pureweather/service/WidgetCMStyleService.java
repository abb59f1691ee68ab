/*
 * Keeps one home-screen widget layout in step with the cached weather of the current city and with
 * the user's widget settings. A receiver registered at runtime maps each app action, plus the
 * per-minute time tick, to one private update method. Each method edits a shared, lazily created
 * RemoteViews and pushes it to every instance of the widget provider through AppWidgetManager. A
 * full redraw discards that RemoteViews, rebinds the tap targets, reapplies colours and clock
 * style, then fills the weather panel. Tapping the city name broadcasts a change-city action back
 * to this service, which rotates the current city, refreshes data when needed and redraws.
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
import dorvidor.app.pureweather.entity.WeatherAqi;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.receiver.WidgetCMStyleReceiver;
import dorvidor.app.pureweather.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetCMStyleService extends BaseService {
    //相关组件
    private AppWidgetManager appWidgetManager;
    /**
     * Current batch of view actions; set to null at each full redraw and recreated by
     * getRemoteViews, so every partial update between redraws adds to the same object.
     */
    private RemoteViews remoteViews;
    /**
     * Cached target for updateAppWidget; because it names the provider class rather than a widget
     * id, each push updates all placed instances of this widget.
     */
    private ComponentName componentName;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private CMStyleActionReceiver receiver;

    //变量
    private Date lastTickDate = new Date();

    /**
     * Returning null means clients cannot bind; the service is only ever started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // settings and weatherCache are set before bindClickIntents, which reads the tap-target
        // package names from settings.
        settings = ConfigStore.getInstance(this);
        weatherCache = CityCache.getInstance(this);
        appWidgetManager = AppWidgetManager.getInstance(this);
        bindClickIntents();

        receiver = new CMStyleActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dorvidor.app.pureweather.action_update_widget_weather");
        filter.addAction("dorvidor.app.pureweather.action_update_widget_text_color");
        filter.addAction("dorvidor.app.pureweather.action_set_widget_click_listener");
        filter.addAction("example.app.pureweather.action_change_current_city_widget_cm_style");
        filter.addAction("dorvidor.app.pureweather.action_widget_clock_font_style_change");
        // ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered at
        // runtime like this one; it drives the day-change check.
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
    }

    private class CMStyleActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if (act.equals("dorvidor.app.pureweather.action_update_widget_weather")) {
                updateWidgetViews();
            } else if (act.equals("dorvidor.app.pureweather.action_update_widget_text_color")) {
                applyTextColor();
            } else if (act.equals("dorvidor.app.pureweather.action_set_widget_click_listener")) {
                bindClickIntents();
            } else if (act.equals("example.app.pureweather.action_change_current_city_widget_cm_style")) {
                switchToNextCity();
            } else if (act.equals("dorvidor.app.pureweather.action_widget_clock_font_style_change")) {
                applyClockFontStyle();
            } else if (act.equals(Intent.ACTION_TIME_TICK)) {
                checkDateChange();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered, so the call is wrapped
        // to keep that from breaking shutdown.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command triggers a full redraw before the superclass picks the return value.
        updateWidgetViews();
        return super.onStartCommand(intent, flags, startId);
    }

    //跨天时刷新小部件
    private void checkDateChange() {
        // lastTickDate starts as the time the service object was created, so the first tick
        // compares against that. Example: a tick at 23:59 is stored; the 00:00 tick falls on
        // another day and redraws, so the date line changes.
        Date now = new Date();
        if (!AppUtils.isSameDay(lastTickDate, now)) {
            updateWidgetViews();
        }
        // Stored on every tick whether or not a redraw happened, so only the first tick of a new
        // day triggers one.
        lastTickDate = now;
    }

    private void applyClockFontStyle() {
        ComponentName widget = getWidgetComponent();
        RemoteViews rv = getRemoteViews();

        // 0 shows tv_systemTime and 1 shows tv_systemTime_normal; any other value leaves both
        // visibilities as they already are. INVISIBLE keeps the hidden clock's space in the
        // layout.
        switch (settings.getInt("widget_clock_font_style")) {
            case 0:
                rv.setViewVisibility(R.id.tv_systemTime, View.VISIBLE);
                rv.setViewVisibility(R.id.tv_systemTime_normal, View.INVISIBLE);
                break;
            case 1:
                rv.setViewVisibility(R.id.tv_systemTime, View.INVISIBLE);
                rv.setViewVisibility(R.id.tv_systemTime_normal, View.VISIBLE);
                break;
            default:
                break;
        }
        appWidgetManager.updateAppWidget(widget, rv);
    }

    private void switchToNextCity() {
        ArrayList<Area> cities = weatherCache.getCities();
        Area current = weatherCache.getCurrentArea();
        // With zero or one city there is nothing to rotate to, so nothing is changed.
        if (cities.size() <= 1) return;

        int index;
        // Searches for the current city by id; if none matches, the loop ends with index equal to
        // the list size.
        for (index = 0; index < cities.size(); index++) {
            if (cities.get(index).getId().equals(current.getId())) break;
        }
        // An unknown current city is treated as position 0, so the next city becomes the second in
        // the list.
        if (index == cities.size()) {
            index = 0;
        }

        String oldId = current.getId();
        // Wraps around the list. Example with cities A, B, C: current B at index 1 gives (1+1)%3 =
        // 2, city C; current C gives (2+1)%3 = 0, city A.
        Area next = AreaUtils.getAreaByCode(cities.get((index + 1) % cities.size()).getId());
        // 1 marks the current city. The old one is cleared first, so only one city holds it at a
        // time.
        weatherCache.setCityOrder(oldId, 0);
        weatherCache.setCityOrder(next.getId(), 1);

        // Tells the notification, the widgets and the live wallpaper that the current city
        // changed.
        BroadcastSender.sendNotification(this);
        BroadcastSender.sendWidgetWeatherUpdate(this);
        BroadcastSender.sendLiveWallpaperUpdate(this);

        // Cached but stale data is refreshed at once. With no cached data the refresh is posted to
        // a Handler, so it starts after this method returns and after the redraw below has shown
        // the no-data panel. Fresh data needs no request.
        if (weatherCache.hasWeatherData(next.getId())) {
            if (weatherCache.isStale(next.getId())) {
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

        // Redraws at once with whatever is cached for the new city; fetchWeather redraws again
        // when its request finishes.
        updateWidgetViews();
    }

    //===================== 私有方法 ========================

    private void bindClickIntents() {
        // Binds four tap targets on the shared RemoteViews and pushes them. Each PendingIntent
        // takes its request code from the uptime clock, so ones made at different moments are kept
        // apart instead of matched as one; FLAG_UPDATE_CURRENT replaces the extras when a match
        // does exist.
        ComponentName widget = getWidgetComponent();
        RemoteViews rv = getRemoteViews();
        PackageManager pm = getPackageManager();

        String timeSpot = settings.getString("widget_time_spot");
        // getLaunchIntentForPackage gives null when the chosen package has no launchable activity,
        // such as when it is not installed; the clock then opens the system alarms screen instead.
        Intent i = pm.getLaunchIntentForPackage(timeSpot);
        if (i != null) {
            PendingIntent pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT);
            // Both clock views get the same action because applyClockFontStyle shows only one of
            // them at a time.
            rv.setOnClickPendingIntent(R.id.tv_systemTime, pi);
            rv.setOnClickPendingIntent(R.id.tv_systemTime_normal, pi);
        } else {
            Intent alarm = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            PendingIntent pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), alarm, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.tv_systemTime, pi);
            rv.setOnClickPendingIntent(R.id.tv_systemTime_normal, pi);
        }

        String dateSpot = settings.getString("widget_date_spot");
        i = pm.getLaunchIntentForPackage(dateSpot);
        // The date has no fallback: without a launchable package, tv_date gets no tap action from
        // this pass.
        if (i != null) {
            PendingIntent pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.tv_date, pi);
        }

        String otherSpot = settings.getString("widget_other_spot");
        i = pm.getLaunchIntentForPackage(otherSpot);
        if (i != null) {
            PendingIntent pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.rl_other, pi);
        } else {
            // The weather area falls back to opening HomeActivity.
            Intent ui = new Intent(this, HomeActivity.class);
            PendingIntent pi = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), ui, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.rl_other, pi);
        }

        // Tapping the city name sends this action as a broadcast, which the receiver registered in
        // onCreate turns into switchToNextCity.
        Intent changeCity = new Intent("example.app.pureweather.action_change_current_city_widget_cm_style");
        PendingIntent changeCityIntent = PendingIntent.getBroadcast(this, (int) SystemClock.uptimeMillis(), changeCity, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.tv_city, changeCityIntent);

        appWidgetManager.updateAppWidget(widget, rv);
    }

    private void updateWidgetViews() {
        // A full redraw starts on a new RemoteViews with the click intents bound again, so the
        // actions of earlier updates do not pile up in it.
        remoteViews = null;
        // bindClickIntents calls getRemoteViews, so it is what creates the fresh RemoteViews; the
        // rv fetched below is that same object.
        bindClickIntents();
        ComponentName widget = getWidgetComponent();
        RemoteViews rv = getRemoteViews();

        // Each apply method pushes the shared RemoteViews itself, so one redraw sends several
        // intermediate updates; applyTextColor also applies the background, so the background is
        // set twice.
        applyTextColor();
        applyClockFontStyle();
        applyBackgroundColor();

        String cityId = weatherCache.getCurrentCityId();
        // rl_init is always hidden. The branches below leave exactly one of rl_noCity, rl_noData
        // and rl_dataArea visible: for no current city, a city without cached weather, or a city
        // with it.
        rv.setViewVisibility(R.id.rl_init, View.INVISIBLE);

        if (!TextUtils.isEmpty(cityId)) {
            rv.setViewVisibility(R.id.rl_noCity, View.INVISIBLE);

            if (weatherCache.hasWeatherData(cityId)) {
                rv.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
                rv.setViewVisibility(R.id.rl_dataArea, View.VISIBLE);

                WeatherDetail detail = weatherCache.getWeatherDetail(cityId);

                String city = AreaUtils.getCityName(cityId);
                rv.setTextViewText(R.id.tv_city, city);
                rv.setTextViewText(R.id.tv_type, detail.getCondition());
                rv.setImageViewResource(R.id.iv_type, WeatherUtils.getWeatherIcon(this, detail.getCondition(), true, false));
                rv.setTextViewText(R.id.tv_real_temp, detail.getTemperature() + "°C");

                // Without AQI data the quality label is GONE, so it takes no space, unlike the
                // INVISIBLE panels.
                if (weatherCache.hasAqi(cityId)) {
                    WeatherAqi aqi = weatherCache.getWeatherAqi(cityId);
                    rv.setTextViewText(R.id.tv_air_quality, aqi.getQuality());
                    rv.setViewVisibility(R.id.tv_air_quality, View.VISIBLE);
                } else {
                    rv.setViewVisibility(R.id.tv_air_quality, View.GONE);
                }

                // The date line is date, weekday and lunar date, separated by five spaces;
                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                String date = DateUtils.getDateString() + "     ";
                date += DateUtils.getWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) + "     ";
                date += "农历" + DateUtils.getLunarDate();
                rv.setTextViewText(R.id.tv_date, date);
            } else {
                rv.setViewVisibility(R.id.rl_noData, View.VISIBLE);
                rv.setViewVisibility(R.id.rl_dataArea, View.INVISIBLE);
            }
        } else {
            rv.setViewVisibility(R.id.rl_noCity, View.VISIBLE);
            rv.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
            rv.setViewVisibility(R.id.rl_dataArea, View.INVISIBLE);
        }

        appWidgetManager.updateAppWidget(widget, rv);
    }

    private void applyTextColor() {
        ComponentName widget = getWidgetComponent();
        RemoteViews rv = getRemoteViews();
        // The background is reapplied first, so a text-colour broadcast refreshes the background
        // too.
        applyBackgroundColor();

        // One colour from settings goes to every text view and, through setColorFilter, tints the
        // weather icon as well.
        int color = settings.getInt("desk_widget_text_color");

        rv.setInt(R.id.tv_systemTime, "setTextColor", color);
        rv.setInt(R.id.tv_systemTime_normal, "setTextColor", color);

        rv.setInt(R.id.tv_date, "setTextColor", color);
        rv.setInt(R.id.tv_city, "setTextColor", color);
        rv.setInt(R.id.tv_type, "setTextColor", color);
        rv.setInt(R.id.iv_type, "setColorFilter", color);
        rv.setInt(R.id.tv_real_temp, "setTextColor", color);
        rv.setInt(R.id.tv_air_quality, "setTextColor", color);
        rv.setInt(R.id.tv_noData, "setTextColor", color);
        rv.setInt(R.id.tv_noCity, "setTextColor", color);

        appWidgetManager.updateAppWidget(widget, rv);
    }

    private void applyBackgroundColor() {
        ComponentName widget = getWidgetComponent();
        RemoteViews rv = getRemoteViews();
        int color = settings.getInt("widget_bg_color");
        // setInt records a call to the named setter, which the widget host makes on the view when
        // it applies the update.
        rv.setInt(R.id.rootView_widget, "setBackgroundColor", color);
        appWidgetManager.updateAppWidget(widget, rv);
    }

    private void fetchWeather() {
        // Refreshes whichever city getCurrentCityId returns at call time. Success and error both
        // redraw; after an error the redraw shows any cached weather, otherwise the no-data panel.
        WeatherRefresher.refreshCity(this, weatherCache.getCurrentCityId(), new WeatherRefresher.RefreshCallback() {
            @Override
            public void onSuccess() {
                updateWidgetViews();
            }

            @Override
            public void onError(String msg) {
                updateWidgetViews();
            }
        });
    }

    //===================== getter ========================

    public RemoteViews getRemoteViews() {
        // One RemoteViews is created lazily and reused until the next full redraw. Every setter
        // adds to its accumulated actions.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(getPackageName(),
                    R.layout.widget_cm_style);
        }
        return remoteViews;
    }

    public ComponentName getWidgetComponent() {
        // Built once and reused for every push.
        if (componentName == null) {
            componentName = new ComponentName(this,
                    WidgetCMStyleReceiver.class);
        }
        return componentName;
    }
}
