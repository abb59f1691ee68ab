/*
 * Drives a clock-and-weather home-screen widget from cached data for the current city and from the
 * widget settings. Updates arrive through a receiver registered in onCreate: app broadcasts
 * request a full redraw, a colour change, new tap targets, a clock style or a city change, and the
 * minute tick checks for a new day. All of these edit one RemoteViews that is created on demand
 * and reset at each full redraw, and every edit is pushed to all instances of the provider. Next
 * to the weather icon and temperature this layout shows an AQI value with its quality label and
 * the humidity.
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
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.task.WeatherRefresher;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.WeatherUtils;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.entity.WeatherAqi;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.receiver.WidgetClockKyReceiver;
import dorvidor.app.pureweather.ui.HomeActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetClockKyService extends BaseService {
    //相关组件
    private AppWidgetManager appWidgetManager;
    /**
     * Shared batch of view actions; a full redraw nulls it so getRemoteViews starts a new one, and
     * partial updates in between add to it.
     */
    private RemoteViews remoteViews;
    /**
     * Names the provider class, so a push through it reaches every placed instance of this widget.
     */
    private ComponentName componentName;
    /**
     * Held so onDestroy unregisters the same receiver instance.
     */
    private ClockKyActionReceiver receiver;

    //变量
    private Date lastTickDate = new Date();

    @Override
    public void onCreate() {
        super.onCreate();
        appWidgetManager = AppWidgetManager.getInstance(this);

        // bindClickIntents reads the tap-target packages from settings, so it relies on settings
        // being set by this point.
        bindClickIntents();

        receiver = new ClockKyActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dorvidor.app.pureweather.action_update_widget_weather");
        filter.addAction("dorvidor.app.pureweather.action_update_widget_text_color");
        filter.addAction("dorvidor.app.pureweather.action_set_widget_click_listener");
        filter.addAction("example.app.pureweather.action_change_current_city_widget_clock_ky");
        filter.addAction("dorvidor.app.pureweather.action_widget_clock_font_style_change");
        // The minute tick reaches only receivers registered at runtime, as this one is; it feeds
        // checkDateChange.
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
    }

    private class ClockKyActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action maps to one update method; the filter lets no other actions through.
            String act = intent.getAction();
            if (act.equals("dorvidor.app.pureweather.action_update_widget_weather")) {
                updateWidgetViews();
            } else if (act.equals("dorvidor.app.pureweather.action_update_widget_text_color")) {
                applyTextColor();
            } else if (act.equals("dorvidor.app.pureweather.action_set_widget_click_listener")) {
                bindClickIntents();
            } else if (act.equals("example.app.pureweather.action_change_current_city_widget_clock_ky")) {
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
        // Wrapped because unregisterReceiver throws when the receiver is not registered, which
        // would otherwise break shutdown.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command always causes a full redraw, then defers to the superclass for the
        // return value.
        updateWidgetViews();
        return super.onStartCommand(intent, flags, startId);
    }

    //跨天时刷新小部件
    private void checkDateChange() {
        // The first tick compares against the service creation time. Example: a tick at 23:59
        // followed by one at 00:00 spans two days, so the second redraws and the date line moves
        // on.
        Date now = new Date();
        if (!AppUtils.isSameDay(lastTickDate, now)) {
            updateWidgetViews();
        }
        // Stored on every tick, so within one day only the first tick after midnight redraws.
        lastTickDate = now;
    }

    private void applyClockFontStyle() {
        ComponentName widget = getWidgetComponent();
        RemoteViews rv = getRemoteViews();

        // Value 0 selects tv_systemTime and 1 selects tv_systemTime_normal; other values change
        // nothing. The hidden clock is INVISIBLE, so it keeps its place in the layout.
        switch (settings.getInt("widget_clock_font_style")) {
            case 0:
                rv.setViewVisibility(R.id.tv_systemTime, View.VISIBLE);
                rv.setViewVisibility(R.id.tv_systemTime_normal,
                        View.INVISIBLE);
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
        ArrayList<Area> citys = weatherCache.getCities();
        Area currArea = weatherCache.getCurrentArea();
        // No rotation is possible with fewer than two cities, so the stored order is left alone.
        if (citys.size() <= 1) {
            return;
        }
        int i = 0;
        // Scans for the current city by id; without a match, i ends equal to the list size.
        for (; i < citys.size(); i++) {
            Area a = citys.get(i);
            if (a.getId().equals(currArea.getId())) {
                break;
            }
        }
        // A current city missing from the list is treated as position 0, so the second city in the
        // list comes next.
        if (i == citys.size()) {
            i = 0;
        }

        String oldId = currArea.getId();
        // Takes the following entry with wrap-around. Example with four cities and current at
        // index 3: (3+1)%4 = 0, the first city.
        Area next = AreaUtils.getAreaByCode(citys.get((i + 1) % citys.size()).getId());
        // The old city's order is cleared before the new one is set to 1, so the two are never
        // both marked current.
        weatherCache.setCityOrder(oldId, 0);
        weatherCache.setCityOrder(next.getId(), 1);

        // Lets the notification, the widgets and the live wallpaper pick up the new current city.
        BroadcastSender.sendNotification(this);
        BroadcastSender.sendWidgetWeatherUpdate(this);
        BroadcastSender.sendLiveWallpaperUpdate(this);

        // Stale cached data is refetched at once; missing data is fetched through a posted
        // Runnable, which runs after this method and its redraw have finished and the no-data
        // panel is showing.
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

        // Shows the new city immediately from the cache; the fetch callback redraws again when
        // data arrives or fails.
        updateWidgetViews();
    }

    //===================== 私有方法 ========================

    private void bindClickIntents() {
        // Sets the four tap targets and pushes them. Request codes come from the uptime clock, so
        // PendingIntents made at different moments are kept apart rather than matched, and
        // FLAG_UPDATE_CURRENT refreshes the extras of any match.
        ComponentName widget = getWidgetComponent();
        RemoteViews rv = getRemoteViews();

        PackageManager pm = getPackageManager();
        String timeSpot = settings.getString("widget_time_spot");
        // A null launch intent means the selected package offers no launchable activity; both
        // clock views then open the alarms screen.
        Intent i = pm.getLaunchIntentForPackage(timeSpot);
        if (i != null) {
            PendingIntent pi = PendingIntent.getActivity(this,
                    (int) SystemClock.uptimeMillis(), i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.tv_systemTime, pi);
            rv.setOnClickPendingIntent(R.id.tv_systemTime_normal, pi);
        } else {
            i = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            PendingIntent pi = PendingIntent.getActivity(this,
                    (int) SystemClock.uptimeMillis(), i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.tv_systemTime, pi);
            rv.setOnClickPendingIntent(R.id.tv_systemTime_normal, pi);
        }

        String dateSpot = settings.getString("widget_date_spot");
        i = pm.getLaunchIntentForPackage(dateSpot);
        // tv_date has no fallback, so without a launchable package it gets no tap action from this
        // pass.
        if (i != null) {
            PendingIntent pi = PendingIntent.getActivity(this,
                    (int) SystemClock.uptimeMillis(), i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.tv_date, pi);
        }

        String aqiSpot = settings.getString("widget_other_spot");
        i = pm.getLaunchIntentForPackage(aqiSpot);
        if (i != null) {
            PendingIntent pi = PendingIntent.getActivity(this,
                    (int) SystemClock.uptimeMillis(), i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.rl_other, pi);
        } else {
            // Without a chosen app, the weather area opens HomeActivity.
            i = new Intent(this, HomeActivity.class);
            PendingIntent pi = PendingIntent.getActivity(this,
                    (int) SystemClock.uptimeMillis(), i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.rl_other, pi);
        }

        // The city name broadcasts this action, which this service's own receiver handles by
        // moving to the next city.
        Intent changeCity = new Intent(
                "example.app.pureweather.action_change_current_city_widget_clock_ky");
        PendingIntent changeCityIntent = PendingIntent.getBroadcast(this,
                (int) SystemClock.uptimeMillis(), changeCity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.tv_city, changeCityIntent);

        appWidgetManager.updateAppWidget(widget, rv);
    }

    private void updateWidgetViews() {
        // A full redraw starts on a new RemoteViews with the click intents bound again, so the
        // actions of earlier updates do not pile up in it.
        remoteViews = null;
        // bindClickIntents is the first to call getRemoteViews after the reset, so it creates the
        // new RemoteViews that rv below refers to.
        bindClickIntents();
        ComponentName widget = getWidgetComponent();
        RemoteViews rv = getRemoteViews();

        // Each of these pushes the widget on its own, so a redraw produces several pushes; the
        // background is applied twice, once inside applyTextColor.
        applyTextColor();
        applyClockFontStyle();
        applyBackgroundColor();

        String cityId = weatherCache.getCurrentCityId();
        // rl_init is always hidden, and each branch leaves exactly one of rl_noCity, rl_noData and
        // rl_dataArea visible.
        rv.setViewVisibility(R.id.rl_init, View.INVISIBLE);
        if (!TextUtils.isEmpty(cityId)) {
            rv.setViewVisibility(R.id.rl_noCity, View.INVISIBLE);
            if (weatherCache.hasWeatherData(cityId)) {
                rv.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
                rv.setViewVisibility(R.id.rl_dataArea, View.VISIBLE);

                WeatherDetail detail = weatherCache.getWeatherDetail(cityId);

                String city = AreaUtils.getCityName(cityId);
                rv.setTextViewText(R.id.tv_city, city);
                rv.setTextViewText(R.id.tv_real_temp, detail.getTemperature() + "°C");
                rv.setImageViewResource(
                        R.id.iv_type,
                        WeatherUtils.getWeatherIcon(this, detail.getCondition(), true, false));

                // With AQI data both the number and the quality label are shown; without it tv_aqi
                // shows the no-data string and the label is GONE so it takes no space.
                if (weatherCache.hasAqi(cityId)) {
                    WeatherAqi aqi = weatherCache.getWeatherAqi(cityId);
                    rv.setTextViewText(R.id.tv_aqi, aqi.getAqi());
                    rv.setTextViewText(R.id.tv_air_quality, aqi.getQuality());
                    rv.setViewVisibility(R.id.tv_air_quality, View.VISIBLE);
                } else {
                    rv.setTextViewText(R.id.tv_aqi, getString(R.string.widget_tip_no_data));
                    rv.setViewVisibility(R.id.tv_air_quality, View.GONE);
                }

                // Humidity is shown as the cached value with a percent sign appended.
                rv.setTextViewText(R.id.tv_humidity, detail.getHumidity() + "%");

                // Joins date, weekday and lunar date with five spaces; DAY_OF_WEEK gives 1 for
                // Sunday through 7 for Saturday.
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

        // Reapplying the background first means a text-colour broadcast refreshes both.
        applyBackgroundColor();

        // The single colour goes to every text view and, through setColorFilter, tints the
        // weather, AQI and humidity icons.
        int color = settings.getInt("desk_widget_text_color");

        rv.setInt(R.id.tv_systemTime, "setTextColor", color);
        rv.setInt(R.id.tv_systemTime_normal, "setTextColor", color);

        rv.setInt(R.id.tv_date, "setTextColor", color);

        rv.setInt(R.id.iv_type, "setColorFilter", color);

        rv.setInt(R.id.tv_city, "setTextColor", color);
        rv.setInt(R.id.tv_real_temp, "setTextColor", color);

        rv.setInt(R.id.iv_aqi, "setColorFilter", color);
        rv.setInt(R.id.tv_aqi, "setTextColor", color);
        rv.setInt(R.id.tv_air_quality, "setTextColor", color);

        rv.setInt(R.id.iv_humidity, "setColorFilter", color);
        rv.setInt(R.id.tv_humidity, "setTextColor", color);
        rv.setInt(R.id.tv_humidity_desc, "setTextColor", color);

        rv.setInt(R.id.tv_noData, "setTextColor", color);
        rv.setInt(R.id.tv_noCity, "setTextColor", color);

        appWidgetManager.updateAppWidget(widget, rv);
    }

    private void applyBackgroundColor() {
        ComponentName widget = getWidgetComponent();
        RemoteViews rv = getRemoteViews();
        int color = settings.getInt("widget_bg_color");
        // setInt stores a named setter call that the widget host performs on the root view when it
        // applies the update.
        rv.setInt(R.id.rootView_widget, "setBackgroundColor", color);
        appWidgetManager.updateAppWidget(widget, rv);
    }

    private void fetchWeather() {
        // Fetches for whatever getCurrentCityId returns when called. Both outcomes redraw, so
        // after a failure the widget shows cached data or the no-data panel.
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
        // Lazily builds a single RemoteViews that all updates until the next full redraw
        // accumulate into.
        if (remoteViews == null) {
            remoteViews = new RemoteViews(this.getPackageName(),
                    R.layout.widget_clock_ky);
        }
        return remoteViews;
    }

    public ComponentName getWidgetComponent() {
        // Created on first use and reused for every push.
        if (componentName == null) {
            componentName = new ComponentName(this,
                    WidgetClockKyReceiver.class);
        }
        return componentName;
    }
}
