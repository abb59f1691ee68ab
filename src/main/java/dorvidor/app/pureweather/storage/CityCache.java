/*
 * Keeps the saved cities and each city's cached weather in one SQLite database, opened once per
 * process through getInstance. The city table holds page order (by rowid), the current-city flag
 * and per-city status columns (fetched, last_update, aqi_status), written as text through
 * updateCity and read back as text through readCity. The other tables hold weather rows keyed by
 * city_id and are written with replace, so a row with the same key overwrites the old one.
 * removeCity and reset clear every table in WEATHER_TABLES along with the city rows, so a new
 * weather table must be listed there as well as in SCHEMA.
 */
package dorvidor.app.pureweather.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.entity.LifeIndex;
import dorvidor.app.pureweather.entity.Notice;
import dorvidor.app.pureweather.entity.WeatherAlarm;
import dorvidor.app.pureweather.entity.WeatherAqi;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.entity.WeatherHourForecast;

/**
 * 本地城市缓存: 保存的城市 (顺序, 当前城市) 以及每个城市的天气数据
 */
public class CityCache {

    private static final String DB_NAME = "city.db";
    private static final int VERSION = 1;

    /**
     * 距上次更新超过这个时间, 天气就算过期
     */
    private static final long STALE_MILLIS = TimeUnit.HOURS.toMillis(1);

    /**
     * Run in this order by onCreate. The city defaults make a freshly added city read as not
     * fetched, last updated at "0" (and so stale) and without AQI.
     */
    private static final String[] SCHEMA = {
            "create table city(id text primary key, name text, city text, province text,"
                    + " current integer default 0, fetched integer default 0,"
                    + " last_update text default '0', aqi_status integer default 0)",
            // detail 表沿用已有的列名, 各列存放的值见 saveDetail
            "create table detail(city_id text primary key, temperature text, humidity text, pressure text,"
                    + " wind_speed text, wind_direction text, feels_like text, sunrise text, visibility text,"
                    + " cloud text)",
            "create table forecast(city_id text, date_id integer, date text, week text, weather_start text,"
                    + " weather_end text, temp_min text, temp_max text, wind_direction text, wind_power text,"
                    + " precipitation_probability text, primary key(city_id, date_id))",
            "create table hour_forecast(city_id text, hour_id integer, hour text, weather text, temp text,"
                    + " primary key(city_id, hour_id))",
            "create table aqi(city_id text primary key, aqi text, quality text, time text, pm10 text,"
                    + " pm25 text, no2 text, so2 text, src text, rank text)",
            "create table life_index(city_id text, code integer, name text, level text, advice text,"
                    + " primary key(city_id, code))",
            "create table alarm(city_id text, id text, city_name text, alarm_type text, alarm_degree text,"
                    + " alarm_text text, alarm_details text, time text, primary key(city_id, id))",
            "create table alarm_notified(city_id text, publish_time text, primary key(city_id, publish_time))"
    };

    /**
     * 各城市的天气数据表, 删除城市时一并清除
     */
    private static final String[] WEATHER_TABLES = {"detail", "forecast", "hour_forecast", "aqi",
            "life_index", "alarm", "alarm_notified"};

    /**
     * Created lazily under the class lock in getInstance and then shared by every caller.
     */
    private static CityCache instance = null;
    private SQLiteDatabase database;

    private CityCache(Context context) {
        // SCHEMA runs only in onCreate, when the database file is first made; onUpgrade does
        // nothing, so raising VERSION alone leaves existing tables unchanged. getWritableDatabase
        // opens or creates the file here once, and every method shares this one handle.
        database = new SQLiteOpenHelper(context, DB_NAME, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Uses the application context so the singleton does not keep the first caller's Activity
     * alive. The null check and construction run under the class lock, so two threads cannot build
     * two instances, and later calls return the same object.
     */
    public static CityCache getInstance(Context context) {
        synchronized (CityCache.class) {
            if (instance == null) {
                instance = new CityCache(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * 应用启动时打开缓存和地区表
     */
    public static void init(Context context) {
        getInstance(context);
        AreaUtils.init(context);
    }

    /**
     * 添加到城市列表末尾. 已保存的城市不重复添加; 第一个城市成为当前城市
     */
    public static void addCity(Context context, Area area) {
        CityCache cache = getInstance(context);
        // Reading the id column itself means a non-null result only when a row with this id
        // exists, so adding a saved city again does nothing.
        if (cache.readCity(area.getId(), "id") != null) return;
        ContentValues values = new ContentValues();
        values.put("id", area.getId());
        values.put("name", area.getName());
        values.put("city", area.getCity());
        values.put("province", area.getProvince());
        // A city is flagged current only when no row is flagged, so the first city added gets 1,
        // and so does the next one added after the current city is removed.
        values.put("current", TextUtils.isEmpty(cache.getCurrentCityId()) ? 1 : 0);
        cache.database.insert("city", null, values);
    }

    /**
     * Reads by column name, so it works with any query that returns id, name, city and province,
     * such as the full-row queries in this class.
     */
    private static Area readArea(Cursor cursor) {
        return new Area(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("city")), cursor.getString(cursor.getColumnIndex("province")));
    }

    // ---------------- 城市 ----------------

    public ArrayList<Area> getCities() {
        ArrayList<Area> cities = new ArrayList<>();
        // rowid order is insertion order, so cities come back in the order they were added.
        Cursor cursor = database.query("city", null, null, null, null, null, "rowid");
        while (cursor.moveToNext()) {
            cities.add(readArea(cursor));
        }
        cursor.close();
        return cities;
    }

    public ArrayList<String> getCityNames() {
        ArrayList<String> names = new ArrayList<>();
        for (Area area : getCities()) {
            names.add(area.getName());
        }
        return names;
    }

    public ArrayList<String> getCityCodes() {
        ArrayList<String> codes = new ArrayList<>();
        for (Area area : getCities()) {
            codes.add(area.getId());
        }
        return codes;
    }

    /**
     * 没有当前城市时返回 null
     */
    public Area getCurrentArea() {
        Area area = null;
        // If several rows are flagged current, the earliest-added one wins because of the rowid
        // order and the limit of 1.
        Cursor cursor = database.query("city", null, "current = 1", null, null, null, "rowid", "1");
        if (cursor.moveToFirst()) {
            area = readArea(cursor);
        }
        cursor.close();
        return area;
    }

    public String getCurrentCityId() {
        Area area = getCurrentArea();
        return area == null ? null : area.getId();
    }

    public String getCurrentCityName() {
        Area area = getCurrentArea();
        return area == null ? null : area.getName();
    }

    /**
     * 设置城市的当前标记: 1 为当前城市, 0 为否
     */
    public void setCityOrder(String cityId, int current) {
        // Only this city's row changes; another city's flag stays 1 unless the caller clears it,
        // and getCurrentArea then returns the earliest flagged row.
        updateCity(cityId, "current", current);
    }

    public boolean removeCity(String cityId) {
        // Returns true only when a city row was deleted; the weather rows for cityId are cleared
        // either way. The current flag is not moved to another city, so after removing the current
        // city getCurrentCityId returns null until another city is flagged or added.
        int rows = database.delete("city", "id = ?", new String[]{cityId});
        for (String table : WEATHER_TABLES) {
            database.delete(table, "city_id = ?", new String[]{cityId});
        }
        return rows > 0;
    }

    /**
     * 清空所有城市和天气数据
     */
    public void reset() {
        database.delete("city", null, null);
        for (String table : WEATHER_TABLES) {
            database.delete(table, null, null);
        }
    }

    private void updateCity(String cityId, String column, Object value) {
        ContentValues values = new ContentValues();
        // Every value is stored as its String.valueOf text; integer-affinity columns turn numeric
        // text such as "1" back into integers, and readCity returns it as the text "1" that
        // hasWeatherData and hasAqi compare with.
        values.put(column, String.valueOf(value));
        database.update("city", values, "id = ?", new String[]{cityId});
    }

    private String readCity(String cityId, String column) {
        String value = null;
        // Returns null both when the city has no row and when the column holds null.
        Cursor cursor = database.query("city", new String[]{column}, "id = ?", new String[]{cityId}, null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    // ---------------- 更新状态 ----------------

    public void setWeatherFetched(String cityId, int fetched) {
        updateCity(cityId, "fetched", fetched);
    }

    public boolean hasWeatherData(String cityId) {
        return "1".equals(readCity(cityId, "fetched"));
    }

    public void setLastUpdate(String cityId, String millis) {
        updateCity(cityId, "last_update", millis);
    }

    /**
     * 上次更新的毫秒数文本, 从未更新为 "0"
     */
    public String getLastUpdate(String cityId) {
        String value = readCity(cityId, "last_update");
        // Also falls back to "0" when the city has no row at all.
        return value == null ? "0" : value;
    }

    public boolean isStale(String cityId) {
        // Example: last update at 10:00:00.000 and now at 10:59:59.999 gives 3599999 ms, under
        // 3600000, so not stale; one millisecond later it is. A city read as "0" gets the whole
        // current time as its age and is always stale.
        return System.currentTimeMillis() - Long.valueOf(getLastUpdate(cityId)) >= STALE_MILLIS;
    }

    public void setAqiStatus(String cityId, int status) {
        updateCity(cityId, "aqi_status", status);
    }

    public boolean hasAqi(String cityId) {
        return "1".equals(readCity(cityId, "aqi_status"));
    }

    // ---------------- 天气数据 ----------------

    public void saveDetail(String cityId, WeatherDetail detail) {
        // Column names do not match the values stored: temperature holds the update time, humidity
        // the temperature, and so on down to cloud holding the sunset. getWeatherDetail reads them
        // back with the same mapping, so both methods must change together.
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("temperature", detail.getUpdateTime());
        values.put("humidity", detail.getTemperature());
        values.put("pressure", detail.getWindPower());
        values.put("wind_speed", detail.getWindDirection());
        values.put("wind_direction", detail.getHumidity());
        values.put("feels_like", detail.getCondition());
        values.put("sunrise", detail.getFeelsLike());
        values.put("visibility", detail.getSunrise());
        values.put("cloud", detail.getSunset());
        // replace removes any detail row with this city_id before inserting, so each city keeps
        // one detail row.
        database.replace("detail", null, values);
    }

    public WeatherDetail getWeatherDetail(String cityId) {
        WeatherDetail detail = null;
        Cursor cursor = query("detail", cityId, null);
        if (cursor.moveToFirst()) {
            // Same column-to-field mapping as saveDetail; the method returns null when no detail
            // was ever saved for the city.
            detail = new WeatherDetail();
            detail.setUpdateTime(text(cursor, "temperature"));
            detail.setTemperature(text(cursor, "humidity"));
            detail.setWindPower(text(cursor, "pressure"));
            detail.setWindDirection(text(cursor, "wind_speed"));
            detail.setHumidity(text(cursor, "wind_direction"));
            detail.setCondition(text(cursor, "feels_like"));
            detail.setFeelsLike(text(cursor, "sunrise"));
            detail.setSunrise(text(cursor, "visibility"));
            detail.setSunset(text(cursor, "cloud"));
        }
        cursor.close();
        return detail;
    }

    /**
     * 按 dateId 保存, 同一天再次保存时覆盖
     */
    public void saveForecast(String cityId, WeatherForecast forecast) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("date_id", forecast.getDateId());
        values.put("date", forecast.getDate());
        values.put("week", forecast.getWeek());
        values.put("weather_start", forecast.getWeatherStart());
        values.put("weather_end", forecast.getWeatherEnd());
        values.put("temp_min", forecast.getTempMin());
        values.put("temp_max", forecast.getTempMax());
        values.put("wind_direction", forecast.getWindDirection());
        values.put("wind_power", forecast.getWindPower());
        values.put("precipitation_probability", forecast.getPrecipitationProbability());
        database.replace("forecast", null, values);
    }

    public ArrayList<WeatherForecast> getForecasts(String cityId) {
        ArrayList<WeatherForecast> forecasts = new ArrayList<>();
        // date_id is read with getInt and used as the sort key, so days come back in ascending
        // date_id order.
        Cursor cursor = query("forecast", cityId, "date_id");
        while (cursor.moveToNext()) {
            WeatherForecast forecast = new WeatherForecast();
            forecast.setDateId(cursor.getInt(cursor.getColumnIndex("date_id")));
            forecast.setDate(text(cursor, "date"));
            forecast.setWeek(text(cursor, "week"));
            forecast.setWeatherStart(text(cursor, "weather_start"));
            forecast.setWeatherEnd(text(cursor, "weather_end"));
            forecast.setTempMin(text(cursor, "temp_min"));
            forecast.setTempMax(text(cursor, "temp_max"));
            forecast.setWindDirection(text(cursor, "wind_direction"));
            forecast.setWindPower(text(cursor, "wind_power"));
            forecast.setPrecipitationProbability(text(cursor, "precipitation_probability"));
            forecasts.add(forecast);
        }
        cursor.close();
        return forecasts;
    }

    public void saveHourForecast(String cityId, WeatherHourForecast forecast) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("hour_id", forecast.getHourId());
        values.put("hour", forecast.getHour());
        values.put("weather", forecast.getWeather());
        values.put("temp", forecast.getTemp());
        // Keyed by (city_id, hour_id): a saved hour overwrites the same hour, but hours missing
        // from a new batch stay unless clearHourForecasts runs first.
        database.replace("hour_forecast", null, values);
    }

    public void clearHourForecasts(String cityId) {
        database.delete("hour_forecast", "city_id = ?", new String[]{cityId});
    }

    public ArrayList<WeatherHourForecast> getHourForecastList(String cityId) {
        ArrayList<WeatherHourForecast> forecasts = new ArrayList<>();
        Cursor cursor = query("hour_forecast", cityId, "hour_id");
        while (cursor.moveToNext()) {
            WeatherHourForecast forecast = new WeatherHourForecast();
            forecast.setHourId(cursor.getInt(cursor.getColumnIndex("hour_id")));
            forecast.setHour(text(cursor, "hour"));
            forecast.setWeather(text(cursor, "weather"));
            forecast.setTemp(text(cursor, "temp"));
            forecasts.add(forecast);
        }
        cursor.close();
        return forecasts;
    }

    public void saveAqi(String cityId, WeatherAqi aqi) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("aqi", aqi.getAqi());
        values.put("quality", aqi.getQuality());
        values.put("time", aqi.getTime());
        values.put("pm10", aqi.getPm10());
        values.put("pm25", aqi.getPm25());
        values.put("no2", aqi.getNo2());
        values.put("so2", aqi.getSo2());
        values.put("src", aqi.getSrc());
        values.put("rank", aqi.getRank());
        database.replace("aqi", null, values);
    }

    public WeatherAqi getWeatherAqi(String cityId) {
        WeatherAqi aqi = null;
        Cursor cursor = query("aqi", cityId, null);
        if (cursor.moveToFirst()) {
            aqi = new WeatherAqi();
            aqi.setAqi(text(cursor, "aqi"));
            aqi.setQuality(text(cursor, "quality"));
            aqi.setTime(text(cursor, "time"));
            aqi.setPm10(text(cursor, "pm10"));
            aqi.setPm25(text(cursor, "pm25"));
            aqi.setNo2(text(cursor, "no2"));
            aqi.setSo2(text(cursor, "so2"));
            aqi.setSrc(text(cursor, "src"));
            aqi.setRank(text(cursor, "rank"));
        }
        cursor.close();
        return aqi;
    }

    public void saveIndex(String cityId, LifeIndex index) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("code", index.getCode());
        values.put("name", index.getName());
        values.put("level", index.getLevel());
        values.put("advice", index.getAdvice());
        // Keyed by (city_id, code): an index with the same code is overwritten, while codes absent
        // from a new batch stay until clearLifeIndex removes them.
        database.replace("life_index", null, values);
    }

    public void clearLifeIndex(String cityId) {
        database.delete("life_index", "city_id = ?", new String[]{cityId});
    }

    public ArrayList<LifeIndex> getLifeIndexList(String cityId) {
        ArrayList<LifeIndex> indexes = new ArrayList<>();
        Cursor cursor = query("life_index", cityId, "code");
        while (cursor.moveToNext()) {
            LifeIndex index = new LifeIndex();
            index.setCode(cursor.getInt(cursor.getColumnIndex("code")));
            index.setName(text(cursor, "name"));
            index.setLevel(text(cursor, "level"));
            index.setAdvice(text(cursor, "advice"));
            indexes.add(index);
        }
        cursor.close();
        return indexes;
    }

    public void saveAlarm(String cityId, WeatherAlarm alarm) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("id", alarm.getId());
        values.put("city_name", alarm.getCityName());
        values.put("alarm_type", alarm.getAlarmType());
        values.put("alarm_degree", alarm.getAlarmDegree());
        values.put("alarm_text", alarm.getAlarmText());
        values.put("alarm_details", alarm.getAlarmDetails());
        values.put("time", alarm.getTime());
        // Keyed by (city_id, id): an alarm with a saved id is overwritten, and alarms not in a new
        // batch stay until clearAlarms runs.
        database.replace("alarm", null, values);
    }

    public void clearAlarms(String cityId) {
        database.delete("alarm", "city_id = ?", new String[]{cityId});
    }

    public boolean hasAlarm(String cityId) {
        // Builds the full alarm list only to check that it has at least one entry.
        return getAlarms(cityId).size() > 0;
    }

    public ArrayList<WeatherAlarm> getAlarms(String cityId) {
        ArrayList<WeatherAlarm> alarms = new ArrayList<>();
        Cursor cursor = query("alarm", cityId, "rowid");
        while (cursor.moveToNext()) {
            WeatherAlarm alarm = new WeatherAlarm();
            alarm.setId(text(cursor, "id"));
            alarm.setCityName(text(cursor, "city_name"));
            alarm.setAlarmType(text(cursor, "alarm_type"));
            alarm.setAlarmDegree(text(cursor, "alarm_degree"));
            alarm.setAlarmText(text(cursor, "alarm_text"));
            alarm.setAlarmDetails(text(cursor, "alarm_details"));
            alarm.setTime(text(cursor, "time"));
            alarms.add(alarm);
        }
        cursor.close();
        return alarms;
    }

    /**
     * 记下已发过通知的预警发布时间
     */
    public void markAlarmNotified(String cityId, String publishTime) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("publish_time", publishTime);
        // The (city_id, publish_time) key means marking the same publish time twice still leaves a
        // single row.
        database.replace("alarm_notified", null, values);
    }

    /**
     * 没有来源写入公告, 总是返回 null
     */
    public Notice getNotice(String cityId) {
        return null;
    }

    public boolean hasNotice(String cityId) {
        return getNotice(cityId) != null;
    }

    private Cursor query(String table, String cityId, String orderBy) {
        // Selects every column of the city's rows; with a null orderBy, as used for the one-row
        // detail and aqi tables, SQLite picks the order.
        return database.query(table, null, "city_id = ?", new String[]{cityId}, null, null, orderBy);
    }

    private static String text(Cursor cursor, String column) {
        // Looks the column index up by name on each call, so it does not depend on the column
        // order of the query.
        return cursor.getString(cursor.getColumnIndex(column));
    }
}
