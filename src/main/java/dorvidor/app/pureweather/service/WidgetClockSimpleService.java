/*
 * Keeps a smaller clock widget up to date, showing the time, one line with the current city's
 * weather and a date line. It uses one shared RemoteViews that each update method adds to and
 * pushes for the WidgetClockSimpleReceiver component. onCreate binds the tap targets and registers
 * SimpleActionReceiver, which sends the widget actions to the update methods and also gets the
 * system's per-minute time tick. The tick handler compares calendar days, so the date line is
 * redrawn after midnight. updateViews rebuilds bindings, colors, font style, background and
 * weather text on a fresh RemoteViews.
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
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.receiver.WidgetClockSimpleReceiver;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.task.WeatherRefresher;
import dorvidor.app.pureweather.ui.HomeActivity;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WidgetClockSimpleService extends BaseService {
    /**
     * Registered in onCreate and unregistered in onDestroy when non-null.
     */
    private SimpleActionReceiver receiver;
    /**
     * Shared RemoteViews that every update method adds to; made lazily by getRemoteViews and reset
     * by updateViews.
     */
    private RemoteViews views;
    private ComponentName componentName;
    private AppWidgetManager appWidgetManager;
    /**
     * Time of the last tick, set when the service object is built, so the first tick compares
     * against the start time.
     */
    private Date lastUpdateDate=new Date();

    @Override
    public void onCreate() {
        super.onCreate();
        // settings and weatherCache must be set before bindClickListeners, which reads the tap
        // targets from settings.
        settings=ConfigStore.getInstance(this);
        weatherCache=CityCache.getInstance(this);
        appWidgetManager=AppWidgetManager.getInstance(this);
        bindClickListeners();
        receiver = new SimpleActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("dorvidor.app.pureweather.action_update_widget_weather");
        filter.addAction("dorvidor.app.pureweather.action_update_widget_text_color");
        filter.addAction("dorvidor.app.pureweather.action_set_widget_click_listener");
        filter.addAction("dorvidor.app.pureweather.action_change_current_city_widget_clock_simple");
        filter.addAction("dorvidor.app.pureweather.action_widget_clock_font_style_change");
        // ACTION_TIME_TICK comes once a minute and is only delivered to receivers registered in
        // code, which is why it is in this runtime filter.
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
    }

    /**
     * Maps each action to one update method; an action matching none of them does nothing.
     */
    private class SimpleActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals("dorvidor.app.pureweather.action_update_widget_weather")) {
                updateViews();
            } else if (action.equals("dorvidor.app.pureweather.action_update_widget_text_color")) {
                updateTextColor();
            } else if(action.equals("dorvidor.app.pureweather.action_set_widget_click_listener")){
                bindClickListeners();
            } else if (action.equals("dorvidor.app.pureweather.action_change_current_city_widget_clock_simple")) {
                changeCity();
            } else if (action.equals("dorvidor.app.pureweather.action_widget_clock_font_style_change")) {
                updateFontStyle();
            } else if(action.equals(Intent.ACTION_TIME_TICK)){
                onTimeTick();
            }
        }
    }

    // Refresh the widget only when the day has changed since the last tick
    private void onTimeTick(){
        // Example: a tick at 23:59 stores that time, and the next at 00:00 falls on another day,
        // so the widget is redrawn and its date line moves on. Ticks within one day cause no
        // redraw.
        Date now=new Date();
        if(!AppUtils.isSameDay(lastUpdateDate,now)){
            updateViews();
        }
        // Stored on every tick, so each check covers just the last interval.
        lastUpdateDate=now;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start does a full redraw; the restart mode is the one BaseService.onStartCommand
        // returns.
        updateViews();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver!=null){
            // Unregistering is wrapped so that an exception from it, such as
            // IllegalArgumentException for a receiver that is not registered, stays inside
            // onDestroy.
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Style 0 shows tv_systemTime, 1 shows tv_systemTime_normal, and any other value leaves both
     * as they were.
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
     * Moves to the next cached city and wraps at the end. With [A,B] and B current, nextPosition
     * is (1+1)%2=0, so A is picked. An id not in the list leaves currentPosition at 0, so the
     * second entry is picked.
     */
    private void changeCity() {
        ArrayList<Area> cities=weatherCache.getCities();
        Area currentArea=weatherCache.getCurrentArea();
        // With zero or one city there is nothing to switch to, so the method returns before any
        // write or broadcast.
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
        // The entry is swapped for the Area that AreaUtils returns for the same id, and its id is
        // used from here on.
        nextArea=AreaUtils.getAreaByCode(nextArea.getId());
        // The old city gets order 0 and the chosen one order 1, before refreshWeather reads the
        // current id back from the cache.
        weatherCache.setCityOrder(currentId,0);
        weatherCache.setCityOrder(nextArea.getId(),1);
        BroadcastSender.sendNotification(this);
        BroadcastSender.sendWidgetWeatherUpdate(this);
        BroadcastSender.sendLiveWallpaperUpdate(this);
        // Fresh data needs no request; stale data is refreshed now; with no data the refresh is
        // posted so it runs after the updateViews below.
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
     * Each spot setting holds a package name whose launch intent is used when PackageManager
     * returns one. Otherwise the clock opens the alarm list, ll_other opens HomeActivity, and the
     * date stays unbound. Each PendingIntent takes the uptime in milliseconds as its request code.
     */
    private void bindClickListeners(){
        ComponentName componentName = getComponentName();
        RemoteViews views = getRemoteViews();
        PackageManager manager=getPackageManager();
        Intent intent;
        String timeSpot=settings.getString("widget_time_spot");
        intent=manager.getLaunchIntentForPackage(timeSpot);
        if(intent!=null){
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Both clock views share a target, so a tap works with either font style.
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
            views.setOnClickPendingIntent(R.id.tv_date, pendingIntent);
        }

        String otherSpot=settings.getString("widget_other_spot");
        intent=manager.getLaunchIntentForPackage(otherSpot);
        if (intent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ll_other, pendingIntent);
        } else {
            Intent launcher = new Intent(this, HomeActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), launcher,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ll_other, pendingIntent);
        }

        // Tapping the weather line broadcasts the action that SimpleActionReceiver sends to
        // changeCity.
        Intent changeCity=new Intent("dorvidor.app.pureweather.action_change_current_city_widget_clock_simple");
        PendingIntent pendingIntent=PendingIntent.getBroadcast(this,(int)SystemClock.uptimeMillis(),changeCity,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.tv_areaAndTypeAndTemp, pendingIntent);
        // This push also carries any actions already on the shared RemoteViews.
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Bindings, color, font style and background each push the widget before the weather content
     * is written, and the final push below sends it all.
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
        String currentCityId = weatherCache.getCurrentCityId();
        views.setViewVisibility(R.id.rl_init, View.INVISIBLE);
        // A null or empty city id shows the no-city panel, a city with no cached weather shows the
        // no-data panel, and otherwise rl_dataArea is filled.
        if(!TextUtils.isEmpty(currentCityId)) {
            views.setViewVisibility(R.id.rl_noCity, View.INVISIBLE);
            if (weatherCache.hasWeatherData(currentCityId)) {
                WeatherDetail weatherDetail;
                String type;
                String temp;
                views.setViewVisibility(R.id.rl_noData, View.INVISIBLE);
                views.setViewVisibility(R.id.rl_dataArea, View.VISIBLE);
                weatherDetail=weatherCache.getWeatherDetail(currentCityId);
                type=weatherDetail.getCondition();
                temp=weatherDetail.getTemperature();
                int normalIcon=WeatherUtils.getWeatherIcon(this,type,true,false);
                views.setImageViewResource(R.id.iv_typeIcon, normalIcon);
                StringBuilder stringBuilder=new StringBuilder();
                stringBuilder.append(AreaUtils.getCityName(currentCityId));
                stringBuilder.append("  |  ");
                // For example, "Sunny" and "25" give "Cityname  |  Sunny  25°".
                stringBuilder.append(type + "  " + temp + "°");
                views.setTextViewText(R.id.tv_areaAndTypeAndTemp, stringBuilder.toString());
                // The builder is reused for the date line: date, weekday from
                // Calendar.DAY_OF_WEEK, then the lunar date.
                stringBuilder.delete(0, stringBuilder.length());
                stringBuilder.append(DateUtils.getDateString());
                stringBuilder.append("  ").append(DateUtils.getWeekName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
                stringBuilder.append("  |  ").append(DateUtils.getLunarDate());
                views.setTextViewText(R.id.tv_date, stringBuilder.toString());
            } else {
                views.setViewVisibility(R.id.rl_noData, View.VISIBLE);
                views.setViewVisibility(R.id.rl_dataArea, View.INVISIBLE);
            }
        }else{
            views.setViewVisibility(R.id.rl_noCity, View.VISIBLE);
            views.setViewVisibility(R.id.rl_noData,View.INVISIBLE);
            views.setViewVisibility(R.id.rl_dataArea, View.INVISIBLE);
        }
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * One stored color goes to every text view and tints the weather icon; updateBackground runs
     * first, so a color broadcast also puts the background back.
     */
    private void updateTextColor(){
        ComponentName componentName = getComponentName();
        RemoteViews views = getRemoteViews();
        updateBackground();
        int currentTextColor=settings.getInt("desk_widget_text_color");
        views.setInt(R.id.iv_typeIcon, "setColorFilter", currentTextColor);
        views.setInt(R.id.tv_areaAndTypeAndTemp,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_systemTime,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_systemTime_normal,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_date,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_noData,"setTextColor",currentTextColor);
        views.setInt(R.id.tv_noCity,"setTextColor",currentTextColor);
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Sets the root background from settings and pushes at once, so it works when called alone.
     */
    private void updateBackground(){
        ComponentName componentName = getComponentName();
        RemoteViews views = getRemoteViews();
        int bgColor=settings.getInt("widget_bg_color");
        views.setInt(R.id.rootView_widget, "setBackgroundColor", bgColor);
        appWidgetManager.updateAppWidget(componentName, views);
    }

    /**
     * Refreshes whichever city is current when it is called, and redraws on both success and
     * error.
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
     * This RemoteViews object is built again after updateViews drops it, and keeps every action
     * set on it until then, click bindings included.
     */
    public RemoteViews getRemoteViews() {
        if (views == null) {
            views = new RemoteViews(getPackageName(), R.layout.widget_clock_simple);
        }
        return views;
    }

    /**
     * Pushing with this component updates every placed instance of the widget.
     */
    public ComponentName getComponentName() {
        if (componentName == null) {
            componentName = new ComponentName(this,WidgetClockSimpleReceiver.class);
        }
        return componentName;
    }

}
