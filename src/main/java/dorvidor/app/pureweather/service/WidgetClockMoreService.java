/*
 * Keeps a home-screen widget showing a clock, the current city's weather, air quality, humidity,
 * temperature range and a date line, for as long as the service runs. onCreate binds the tap
 * targets and registers MoreActionReceiver, which sends each widget action to one update method.
 * Every update method adds actions to one shared RemoteViews from getRemoteViews and pushes it
 * with updateAppWidget for the WidgetClockMoreReceiver component. updateViews is the full redraw:
 * it drops the shared object, then redoes bindings, text color, font style and background before
 * writing the weather text.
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
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.entity.WeatherAqi;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.receiver.WidgetClockMoreReceiver;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.task.WeatherRefresher;
import dorvidor.app.pureweather.ui.HomeActivity;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 显示时间，地址和天气
 * */
public class WidgetClockMoreService extends BaseService {
    /**
     * Registered in onCreate and unregistered in onDestroy, only when it is non-null.
     */
    private MoreActionReceiver receiver;
    /**
     * Shared RemoteViews that every update method adds to; made lazily by getRemoteViews and reset
     * to null at the start of updateViews.
     */
    private RemoteViews views;
    /**
     * Made lazily by getComponentName and reused, so every push targets the same widget provider.
     */
    private ComponentName componentName;
    private AppWidgetManager appWidgetManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // settings and weatherCache are set here, before bindClickListeners runs, because that
        // method reads the tap targets from settings.
        settings=ConfigStore.getInstance(this);
        weatherCache=CityCache.getInstance(this);
        appWidgetManager=AppWidgetManager.getInstance(this);
        // Tap targets are bound as soon as the service exists, before any broadcast or start
        // command arrives.
        bindClickListeners();
        receiver = new MoreActionReceiver();
        // The filter takes the widget actions shared with other widgets, plus the city-change
        // action that only this widget's area text sends.
        IntentFilter filter = new IntentFilter();
        filter.addAction("dorvidor.app.pureweather.action_update_widget_weather");
        filter.addAction("dorvidor.app.pureweather.action_update_widget_text_color");
        filter.addAction("dorvidor.app.pureweather.action_set_widget_click_listener");
        filter.addAction("dorvidor.app.pureweather.action_change_current_city_widget_clock_more");
        filter.addAction("dorvidor.app.pureweather.action_widget_clock_font_style_change");
        registerReceiver(receiver, filter);
    }

    /**
     * Maps each registered action to one update method; an action matching none of the five does
     * nothing.
     */
    private class MoreActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals("dorvidor.app.pureweather.action_update_widget_weather")) {
                updateViews();
            } else if (action.equals("dorvidor.app.pureweather.action_update_widget_text_color")) {
                updateTextColor();
            } else if (action.equals("dorvidor.app.pureweather.action_set_widget_click_listener")) {
                bindClickListeners();
            } else if (action.equals("dorvidor.app.pureweather.action_change_current_city_widget_clock_more")) {
                changeCity();
            } else if (action.equals("dorvidor.app.pureweather.action_widget_clock_font_style_change")) {
                updateFontStyle();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start does a full redraw; START_STICKY asks the system to recreate the service if
        // it is killed.
        updateViews();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; null turns down bind requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when onCreate got as far as making the receiver.
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * Moves to the next city in the cached list and wraps at the end. With cities [A,B,C] and B
     * current, currentPosition is 1 and nextPosition is (1+1)%3=2, so C is picked; with C current,
     * (2+1)%3=0 picks A. If the current id is not in the list, currentPosition stays 0 and the
     * second entry is picked.
     */
    private void changeCity() {
        ArrayList<Area> cities=weatherCache.getCities();
        Area currentArea=weatherCache.getCurrentArea();
        // With zero or one city there is nothing to switch to, so nothing is saved, sent or
        // redrawn.
        if(cities.size()<=1){
            return;
        }
        int currentIndex=0,currentPosition=0;
        while(currentIndex<cities.size()){
            if (cities.get(currentIndex).getId().equals(currentArea.getId())) {
                currentPosition=currentIndex;
                break;
            }
            currentIndex++;
        }
        int nextPosition=(currentPosition+1)%cities.size();
        String currentId=currentArea.getId();
        Area nextArea=cities.get(nextPosition);
        // The list entry is swapped for the Area returned by AreaUtils.getAreaByCode for the same
        // id, and that object supplies the id used from here on.
        nextArea=AreaUtils.getAreaByCode(nextArea.getId());
        // The old city gets order 0 and the chosen one order 1; refreshWeather later reads the
        // current id back from the cache, so these writes must come first.
        weatherCache.setCityOrder(currentId,0);
        weatherCache.setCityOrder(nextArea.getId(),1);
        // Broadcasts go out so other displays of the current city pick up the change.
        BroadcastSender.sendNotification(this);
        BroadcastSender.sendWidgetWeatherUpdate(this);
        BroadcastSender.sendLiveWallpaperUpdate(this);
        // Fresh cached data needs no request and stale cached data is refreshed at once. With no
        // data, the refresh is posted to a Handler, so it runs after this method and its
        // updateViews have finished.
        if(weatherCache.hasWeatherData(nextArea.getId())){
            if(weatherCache.isStale(nextArea.getId())){
                refreshWeather();
            }
        }else{
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshWeather();
                }
            });
        }
        updateViews();
    }

    /**
     * Refreshes whichever city the cache reports as current when it is called, and redraws on
     * success and on error alike.
     */
    private void refreshWeather(){
        WeatherRefresher.refreshCity(this, weatherCache.getCurrentCityId(),
                new WeatherRefresher.RefreshCallback() {
                    @Override
                    public void onSuccess() {
                        updateViews();
                    }

                    @Override
                    public void onError(String message) {
                        updateViews();
                    }
                });
    }

    /**
     * Attaches a PendingIntent to each tappable view. Each spot setting holds a package name; its
     * launch intent is used when PackageManager returns one. Otherwise the clock opens the system
     * alarm list, the info area opens HomeActivity, and the date is left unbound.
     */
    private void bindClickListeners(){
        ComponentName componentName = getComponentName();
        RemoteViews views = getRemoteViews();
        PackageManager manager=getPackageManager();
        Intent intent;

        String timeSpot=settings.getString("widget_time_spot");
        intent=manager.getLaunchIntentForPackage(timeSpot);
        if(intent!=null){
            // The request code comes from uptime, so bindings made in different milliseconds never
            // share a code; FLAG_UPDATE_CURRENT only replaces extras when both the code and the
            // intent match.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Both clock views get the same target, so a tap works whichever font style is
            // visible.
            views.setOnClickPendingIntent(R.id.tv_systemTime,pendingIntent);
            views.setOnClickPendingIntent(R.id.tv_systemTime_normal,pendingIntent);
        }else{
            Intent showAlarms = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), showAlarms,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.tv_systemTime, pendingIntent);
            views.setOnClickPendingIntent(R.id.tv_systemTime_normal, pendingIntent);
        }

        String dateSpot=settings.getString("widget_date_spot");
        intent=manager.getLaunchIntentForPackage(dateSpot);
        if(intent!=null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The date has no fallback, so without a usable package it keeps any binding already
            // on the shared RemoteViews, or has none after a redraw.
            views.setOnClickPendingIntent(R.id.tv_date, pendingIntent);
        }

        String otherSpot=settings.getString("widget_other_spot");
        intent=manager.getLaunchIntentForPackage(otherSpot);
        if (intent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Both info containers open the same target.
            views.setOnClickPendingIntent(R.id.ll_other, pendingIntent);
            views.setOnClickPendingIntent(R.id.ll_moreInfoArea, pendingIntent);
        } else {
            Intent launcher = new Intent(this, HomeActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), launcher,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ll_other, pendingIntent);
            views.setOnClickPendingIntent(R.id.ll_moreInfoArea, pendingIntent);
        }

        // Tapping the city and weather text broadcasts the action that MoreActionReceiver sends to
        // changeCity.
        Intent changeCity=new Intent("dorvidor.app.pureweather.action_change_current_city_widget_clock_more");
        PendingIntent pendingIntent=PendingIntent.getBroadcast(this,(int)SystemClock.uptimeMillis(),changeCity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.tv_areaAndTypeAndTemp, pendingIntent);
        // The RemoteViews object is shared and keeps every action set on it, so later updates push
        // these click bindings again; a full redraw binds them on its new RemoteViews.
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Shows one of the two clock views by the stored style: 0 shows tv_systemTime, 1 shows
     * tv_systemTime_normal, and any other value leaves their visibility as it was.
     */
    private void updateFontStyle(){
        ComponentName componentName = getComponentName();
        RemoteViews views = getRemoteViews();
        int currentFontStyle=settings.getInt("widget_clock_font_style");
        switch (currentFontStyle){
            case 0:
                views.setViewVisibility(R.id.tv_systemTime, View.VISIBLE);
                views.setViewVisibility(R.id.tv_systemTime_normal, View.INVISIBLE);
                break;
            case 1:
                views.setViewVisibility(R.id.tv_systemTime, View.INVISIBLE);
                views.setViewVisibility(R.id.tv_systemTime_normal, View.VISIBLE);
                break;
        }
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Builds the whole widget in a set order. Bindings come first on the fresh RemoteViews, then
     * color, font style and background, each of which also pushes the widget, and then the weather
     * content, which goes out in the final push.
     */
    private void updateViews() {
        // A full redraw starts on a new RemoteViews with the click listeners bound again, so the
        // actions of earlier updates do not pile up in it.
        this.views = null;
        bindClickListeners();
        ComponentName componentName = getComponentName();
        RemoteViews views = getRemoteViews();
        updateTextColor();
        updateFontStyle();
        updateBackground();
        // A null or empty city id shows the no-city panel; a city with no cached weather shows the
        // no-data panel; otherwise the data area is filled.
        String currentCityId = weatherCache.getCurrentCityId();
        // The initial panel is hidden on every redraw, whichever of the three states follows.
        views.setViewVisibility(R.id.rl_init, View.INVISIBLE);
        if(!TextUtils.isEmpty(currentCityId)) {
            views.setViewVisibility(R.id.rl_noCity, View.INVISIBLE);
            if (weatherCache.hasWeatherData(currentCityId)) {
                WeatherDetail weatherDetail=null;
                String type=null,temp=null;
                views.setViewVisibility(R.id.rl_noData,View.INVISIBLE);
                views.setViewVisibility(R.id.ll_dataArea,View.VISIBLE);
                weatherDetail=weatherCache.getWeatherDetail(currentCityId);
                type=weatherDetail.getCondition();
                temp=weatherDetail.getTemperature();
                int normalIcon=WeatherUtils.getWeatherIcon(this,type,true,false);
                views.setImageViewResource(R.id.iv_typeIcon, normalIcon);
                StringBuilder stringBuilder=new StringBuilder();
                stringBuilder.append(AreaUtils.getCityName(currentCityId));
                stringBuilder.append("  |  ");
                // For example, condition "Sunny" and temperature "25" give "Cityname  |  Sunny
                // 25°".
                stringBuilder.append(type + "  " + temp + "°");
                views.setTextViewText(R.id.tv_areaAndTypeAndTemp,stringBuilder.toString());

                WeatherAqi weatherAqi = null;
                // AQI is read only when the cache reports it; otherwise a localized placeholder
                // text takes its place.
                if (weatherCache.hasAqi(currentCityId)) {
                    weatherAqi = weatherCache.getWeatherAqi(currentCityId);
                }
                if (weatherAqi != null) {
                    views.setTextViewText(R.id.tv_aqi, "AQI : " + weatherAqi.getAqi() + "  |  " + weatherAqi.getQuality());
                } else {
                    views.setTextViewText(R.id.tv_aqi, getString(R.string.widget_tip_no_aqi_data));
                }

                // The format string gets humidity first and feels-like second, so its placeholders
                // must be in that order.
                views.setTextViewText(R.id.tv_shiduAndFeelTemp,String.format(getString(R.string.widget_str_humidity_and_real_feel),
                        weatherDetail.getHumidity(), weatherDetail.getFeelsLike()));
                ArrayList<WeatherForecast> forecasts=weatherCache.getForecasts(currentCityId);
                // The first forecast entry supplies the range, shown as "min°  ~  max°".
                WeatherForecast forecast=forecasts.get(0);
                views.setTextViewText(R.id.tv_tempRange,forecast.getTempMin()+"°  ~  "+forecast.getTempMax()+"°");

                views.setImageViewResource(R.id.iv_updateTime,R.drawable.ic_time_white);
                views.setTextViewText(R.id.tv_updateTime,String.format(getString(R.string.widget_str_refresh_time),
                        weatherDetail.getUpdateTime()));

                // The builder is reused for the date line: date string, weekday name from
                // Calendar.DAY_OF_WEEK, then the lunar date.
                stringBuilder.delete(0,stringBuilder.length());
                stringBuilder.append(DateUtils.getDateString());
                stringBuilder.append("  ").append(DateUtils.getWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
                stringBuilder.append("  |  ").append(DateUtils.getLunarDate());
                views.setTextViewText(R.id.tv_date, stringBuilder.toString());
            } else {
                views.setViewVisibility(R.id.rl_noData, View.VISIBLE);
                views.setViewVisibility(R.id.ll_dataArea, View.INVISIBLE);
            }
        }else{
            views.setViewVisibility(R.id.rl_noCity, View.VISIBLE);
            views.setViewVisibility(R.id.rl_noData,View.INVISIBLE);
            views.setViewVisibility(R.id.ll_dataArea, View.INVISIBLE);
        }
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Applies one stored color to every text view and tints both icons through setColorFilter.
     * updateBackground runs first, so a color broadcast also puts the background back.
     */
    private void updateTextColor(){
        ComponentName componentName = getComponentName();
        RemoteViews views = getRemoteViews();
        updateBackground();
        int currentTextColor=settings.getInt("desk_widget_text_color");
        views.setInt(R.id.iv_typeIcon,"setColorFilter",currentTextColor);
        views.setInt(R.id.tv_areaAndTypeAndTemp,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_shiduAndFeelTemp,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_tempRange,"setTextColor",currentTextColor);

        views.setInt(R.id.tv_aqi, "setTextColor", currentTextColor);

        views.setInt(R.id.iv_updateTime, "setColorFilter", currentTextColor);
        views.setInt(R.id.tv_updateTime, "setTextColor", currentTextColor);

        views.setInt(R.id.tv_systemTime,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_systemTime_normal,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_date,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_noData,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_noCity,"setTextColor",currentTextColor);
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Sets the root view's background to the stored color and pushes it at once, so it also works
     * when called alone.
     */
    private void updateBackground(){
        ComponentName componentName = getComponentName();
        RemoteViews views = getRemoteViews();
        int bgColor=settings.getInt("widget_bg_color");
        views.setInt(R.id.rootView_widget, "setBackgroundColor", bgColor);
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Created again after updateViews drops it; until then every call adds actions to the same
     * RemoteViews object.
     */
    public RemoteViews getRemoteViews() {
        if (views == null) {
            views = new RemoteViews(getPackageName(), R.layout.widget_clock_more);
        }
        return views;
    }

    /**
     * updateAppWidget with this component updates every placed instance of this widget at once.
     */
    public ComponentName getComponentName() {
        if (componentName == null) {
            componentName = new ComponentName(this,WidgetClockMoreReceiver.class);
        }
        return componentName;
    }

}
