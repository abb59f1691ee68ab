/*
 * Parses one city's raw weather responses and stores the results in CityCache, posting a
 * notification for each new weather alert. dataStrs[0] must hold an object whose "value" array's
 * first entry has realtime, pm25, indexes, weathers, alarms and hourly details; dataStrs[1] holds
 * accu_cc, accu_f5 and forecast. saveWeatherData clears the city's alarms and hourly forecasts,
 * then writes detail, AQI, life indexes, daily forecasts, alarms and hourly forecasts in that
 * order. The helpers key per-day values by local-midnight milliseconds so that each forecast day
 * can look them up by date.
 */
package dorvidor.app.pureweather.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.LifeIndex;
import dorvidor.app.pureweather.entity.WeatherAlarm;
import dorvidor.app.pureweather.entity.WeatherAqi;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.entity.WeatherHourForecast;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.ui.AlarmInfoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气数据解析和保存类
 */
public class WeatherDataParser {

    /**
     * Parses yyyy-MM-dd in the default time zone, so the result is local midnight; its millis are
     * the key shared by both lookup maps and the forecast loop. Malformed text throws
     * ParseException, which aborts saveWeatherData.
     */
    private static Calendar parseDate(String dateStr) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Keys each DailyForecasts entry by the yyyy-MM-dd part before "T" in its Date field and skips
     * entries whose date part is empty; a later entry for the same day replaces the earlier value.
     */
    private static LinkedHashMap<Long, String> parsePrecipitationByDate(JSONArray array) throws ParseException, JSONException {
        LinkedHashMap<Long, String> result = new LinkedHashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            String dateStr = jo.getString("Date");
            dateStr = dateStr.split("T")[0];
            if (!TextUtils.isEmpty(dateStr)) {
                Calendar calendar = parseDate(dateStr);
                String value = jo.getString("PrecipitationProbability");
                result.put(calendar.getTimeInMillis(), value);
            }
        }
        return result;
    }

    /**
     * Reads fl1 to fl5 as five consecutive days starting at the date_y base date, keeping only the
     * text before the first 转, so "A转B" becomes "A"; keys match parseDate's local-midnight millis.
     */
    private static LinkedHashMap<Long, String> parseForecastTexts(JSONObject jo) throws ParseException, JSONException {
        LinkedHashMap<Long, String> result = new LinkedHashMap<>();
        Calendar dateC = parseBaseDate(jo);
        for (int i = 1; i <= 5; i++) {
            String value = jo.getString("fl" + i);
            if (value.contains("转")) {
                String[] ss = value.split("转");
                value = ss[0];
            }
            result.put(dateC.getTimeInMillis(), value);
            // Adding to DAY_OF_YEAR rolls over month and year ends, so the five keys are always
            // consecutive days.
            dateC.add(Calendar.DAY_OF_YEAR, 1);
        }
        return result;
    }

    /**
     * 保存天气数据
     */
    public static void saveWeatherData(Context appContext, String[] dataStrs, String cityId)
            throws ParseException, JSONException {
        // 日志
        for (int i = 0; i < dataStrs.length; i++) {
            FileLogger.writeLog("dataStr[" + i + "]:" + dataStrs[i], appContext);
        }
        CityCache cityCache = CityCache.getInstance(appContext);
        ConfigStore.getInstance(appContext);
        JSONArray ja;
        JSONObject jo;
        // 获取当前天气提醒列表
        List<WeatherAlarm> oldAlarms = cityCache.getAlarms(cityId);
        final List<String> oldAlarmIds = new ArrayList<String>();
        for (WeatherAlarm oldAlarm : oldAlarms) {
            oldAlarmIds.add(oldAlarm.getId());
        }
        // These sections are rebuilt from scratch on each refresh; if parsing throws later, the
        // cleared data stays cleared and AQI status stays 0.
        cityCache.clearAlarms(cityId);
        cityCache.clearHourForecasts(cityId);
        cityCache.setAqiStatus(cityId, 0);

        // 天气详情
        jo = new JSONObject(dataStrs[0]).getJSONArray("value").getJSONObject(0);
        JSONObject aq = new JSONObject(dataStrs[1]);
        WeatherDetail detail = new WeatherDetail();
        JSONObject realtime = jo.getJSONObject("realtime");
        detail.setUpdateTime(DateUtils.getCurrentTime());
        Log.e("bingo", realtime.getString("temp"));
        detail.setTemperature(realtime.getString("temp"));
        detail.setWindPower(realtime.getString("wS"));
        detail.setWindDirection(realtime.getString("wD"));
        detail.setHumidity(realtime.getString("sD"));
        detail.setCondition(realtime.getString("weather"));
        // The fraction is dropped, truncating toward zero: "23.7" gives "23", and "-0.4" gives
        // "-0", which is stored as "0".
        String realFeel = aq.getJSONObject("accu_cc").getString("RealFeelTemperature");
        if (realFeel.contains(".")) {
            String[] ss = realFeel.split("\\.");
            if (ss[0].equals("-0")) {
                detail.setFeelsLike("0");
            } else {
                detail.setFeelsLike(ss[0]);
            }
        } else {
            detail.setFeelsLike(realFeel);
        }
        JSONObject dfore = aq.getJSONObject("accu_f5").getJSONArray("DailyForecasts").getJSONObject(0);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        if (!TextUtils.isEmpty(dfore.getString("Sun_EpochRise"))) {
            // Epoch fields are in seconds; multiplying by 1000 gives millis, which HH:mm formats
            // in the device time zone. An empty field leaves sunrise unset.
            long time = dfore.getLong("Sun_EpochRise") * 1000;
            Date date = new Date(time);
            detail.setSunrise(format.format(date));
        }
        if (!TextUtils.isEmpty(dfore.getString("Sun_EpochSet"))) {
            long time = dfore.getLong("Sun_EpochSet") * 1000;
            Date date = new Date(time);
            detail.setSunset(format.format(date));
        }
        cityCache.saveDetail(cityId, detail);


        // AQI指数
        WeatherAqi aqi = new WeatherAqi();
        JSONObject aq2 = jo.getJSONObject("pm25");
        // An empty pm25 object means there is no AQI: status stays 0 and no AQI record is saved.
        if (aq2.length() == 0) {
            cityCache.setAqiStatus(cityId, 0);
        } else {
            String aq2Value = aq2.getString("aqi");
            // The parsed number is discarded; the call throws NumberFormatException for a
            // non-numeric aqi, which leaves saveWeatherData before AQI, indexes, forecasts, alarms
            // and hourly data are saved.
            Integer.valueOf(aq2Value).intValue();
            aqi.setAqi(aq2Value);
            aqi.setQuality(aq2.getString("quality"));
            aqi.setTime(aq2.getString("upDateTime"));
            aqi.setPm10(aq2.getString("pm10"));
            aqi.setPm25(aq2.getString("pm25"));
            aqi.setNo2(aq2.getString("no2"));
            aqi.setSo2(aq2.getString("so2"));
            aqi.setSrc("");
            aqi.setRank(aq2.getString("cityrank"));
            Log.e("bingo", "rank:" + aq2.getString("cityrank"));
            cityCache.saveAqi(cityId, aqi);
            cityCache.setAqiStatus(cityId, 1);
        }

        // 生活指数
        ja = jo.getJSONArray("indexes");
        // Keyed by abbreviation so the six wanted indexes can be picked regardless of their
        // position in the array; the code set in this loop is overwritten below.
        Map<String, LifeIndex> indexCodeMap = new HashMap<String, LifeIndex>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject indexJo = ja.getJSONObject(i);
            LifeIndex index = new LifeIndex();
            index.setCode(i);
            index.setName(indexJo.getString("name"));
            index.setLevel(indexJo.getString("level"));
            index.setAdvice(indexJo.getString("content"));
            indexCodeMap.put(indexJo.getString("abbreviation"), index);
        }
        // Codes 0 to 5 fix the order pp, gm, xc, ct, uv, yd. A missing abbreviation makes get
        // return null and setCode throw, and the catch then clears all of the city's life indexes,
        // including those already saved in this block.
        try {
            LifeIndex index1 = indexCodeMap.get("pp");
            index1.setCode(0);
            cityCache.saveIndex(cityId, index1);
            LifeIndex index2 = indexCodeMap.get("gm");
            index2.setCode(1);
            cityCache.saveIndex(cityId, index2);
            LifeIndex index3 = indexCodeMap.get("xc");
            index3.setCode(2);
            cityCache.saveIndex(cityId, index3);
            LifeIndex index4 = indexCodeMap.get("ct");
            index4.setCode(3);
            cityCache.saveIndex(cityId, index4);
            LifeIndex index5 = indexCodeMap.get("uv");
            index5.setCode(4);
            cityCache.saveIndex(cityId, index5);
            LifeIndex index6 = indexCodeMap.get("yd");
            index6.setCode(5);
            cityCache.saveIndex(cityId, index6);
        } catch (Exception e) {
            cityCache.clearLifeIndex(cityId);
        }

        // 预报天气
        ja = jo.getJSONArray("weathers");
        // Wind text and rain probability come from the second response and are matched to each day
        // by local-midnight millis.
        LinkedHashMap<Long, String> forecastTexts = parseForecastTexts(aq.getJSONObject("forecast"));
        JSONObject jo1 = aq.getJSONObject("accu_f5");
        LinkedHashMap<Long, String> precipitationsByDate = parsePrecipitationByDate(jo1.getJSONArray("DailyForecasts"));
        // Starts at 1 and reads element i - 1, so the last element of weathers is never stored: 7
        // entries give forecasts with dateIds 1 to 6.
        for (int i = 1; i < ja.length(); i++) {
            JSONObject dayJo = ja.getJSONObject(i - 1);
            WeatherForecast forecast = new WeatherForecast();
            forecast.setDateId(i);
            String s = dayJo.getString("date");
            s = s.replace("-", "/");
            // Keeps the last five characters, which are MM/dd once the dashes have become slashes.
            forecast.setDate(s.substring(s.length() - 5, s.length()));
            s = dayJo.getString("week");
            forecast.setWeek("周" + s.substring(s.length() - 1, s.length()));
            forecast.setWeatherStart(dayJo.getString("weather"));
            forecast.setWeatherEnd(null);
            // Day and night values are compared rather than assumed to be in order: day 18 and
            // night 25 give min 18 and max 25. A non-integer value throws NumberFormatException.
            int dayTemp = Integer.parseInt(dayJo.getString("temp_day_c"));
            int nightTemp = Integer.parseInt(dayJo.getString("temp_night_c"));
            forecast.setTempMin(String.valueOf(dayTemp < nightTemp ? dayTemp : nightTemp));
            forecast.setTempMax(String.valueOf(dayTemp > nightTemp ? dayTemp : nightTemp));
            forecast.setWindDirection(dayJo.getString("wd"));
            Calendar datec = parseDate(dayJo.getString("date"));
            String wp = forecastTexts.get(datec.getTimeInMillis());
            if (TextUtils.isEmpty(wp)) {
                forecast.setWindPower("无数据");
            } else {
                forecast.setWindPower(wp);
            }
            String pp = precipitationsByDate.get(datec.getTimeInMillis());
            if (TextUtils.isEmpty(pp)) {
                forecast.setPrecipitationProbability("无数据");
            } else {
                forecast.setPrecipitationProbability(pp + "%");
            }
            cityCache.saveForecast(cityId, forecast);
            // 保存更新中ForeCast
            if (ja.length() == 6) {
                forecast.setDateId(6);
                forecast.setWeek("更新中");
                cityCache.saveForecast(cityId, forecast);
            }
        }

        // 预警信息
        ja = jo.getJSONArray("alarms");
        // A missing alarms key makes getJSONArray throw JSONException; an empty array leaves the
        // city with no alarms after the clear above.
        if (ja != null && ja.length() != 0) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject alarmJo = ja.getJSONObject(i);
                WeatherAlarm alarm = new WeatherAlarm();
                alarm.setCityName(AreaUtils.getCityName(cityId));
                alarm.setAlarmType(alarmJo.getString("alarmTypeDesc"));
                alarm.setAlarmDegree(alarmJo.getString("alarmLevelNoDesc"));
                alarm.setAlarmText(alarmJo.getString("alarmDesc"));
                alarm.setAlarmDetails(alarmJo.getString("alarmContent"));
                String publishTime = alarmJo.getString("publishTime");
                alarm.setTime(DateFormats.convertDate(
                        publishTime, DateFormats.DATE_TIME_FORMAT, DateFormats.MONTH_DAY_TIME_FORMAT));
                alarm.setId(alarmJo.getString("alarmId"));
                // A notification is posted only when alarm notifications are on and this id was
                // not in the city's list before the clear.
                if (ConfigStore.getInstance(appContext).getBoolean("alarm_notification") && !oldAlarmIds.contains(alarm.getId())) {
                    String title = AreaUtils.getCityName(cityId) + " " + alarm.getAlarmType() + "预警";
                    String content = alarm.getAlarmDetails();
                    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Intent resultIntent = new Intent(appContext, AlarmInfoActivity.class);
                    resultIntent.putExtra("weather_id", cityId);
                    // Each PendingIntent gets its own request code from uptimeMillis, cast to int,
                    // so it keeps the weather_id it was created with instead of reusing an earlier
                    // matching PendingIntent with its old extra.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(appContext, (int) SystemClock.uptimeMillis(), resultIntent, 0);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext);
                    mBuilder.setSmallIcon(R.drawable.ic_notification_alarm)
                            .setTicker(title)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                            .setSound(notificationSound)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(resultPendingIntent);
                    NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The alarm id's hash is the notification id, so each alarm posts a separate
                    // notification, even when several are handled within one millisecond.
                    nm.notify(alarm.getId().hashCode(), mBuilder.build());
                    // Records the publish time of the notified alert.
                    cityCache.markAlarmNotified(cityId, publishTime);
                }
                // Every alarm is saved whether or not it was notified, which rebuilds the list
                // cleared at the start.
                cityCache.saveAlarm(cityId, alarm);
            }
        }

        // 逐小时预报
        jo = jo.getJSONObject("weatherDetailsInfo");
        // The loop stops at length - 1, so the last 3-hour entry is not saved; hourIds start at 1.
        ja = jo.getJSONArray("weather3HoursDetailsInfos");
        for (int i = 0; i < ja.length() - 1; i++) {
            jo = ja.getJSONObject(i);
            WeatherHourForecast forecast = new WeatherHourForecast();
            forecast.setHourId(i + 1);
            String s = jo.getString("startTime");
            // Cuts HH:mm out of a startTime that ends in HH:mm:ss, so "…14:00:00" gives "14:00"; a
            // string shorter than eight characters throws StringIndexOutOfBoundsException.
            String hour = s.substring(s.length() - 8, s.length() - 3);
            forecast.setHour(hour);
            forecast.setWeather(jo.getString("weather"));
            forecast.setTemp(jo.getString("highestTemperature"));
            cityCache.saveHourForecast(cityId, forecast);
        }
    }

    private static Calendar parseBaseDate(JSONObject jo) throws ParseException, JSONException {
        String dateStr = jo.getString("date_y");
        // date_y is read as year, month and day with Chinese unit characters between them;
        // parse(String) ignores any text after the day.
        Date date = new SimpleDateFormat("yyyy年MM月dd").parse(dateStr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
