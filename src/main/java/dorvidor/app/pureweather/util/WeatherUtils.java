/*
 * Maps Chinese weather descriptions to icon resources and to animated background layers by keyword
 * matching. It also supplies life-index icons and the list of weather types offered for the live
 * wallpaper. Matching runs through ordered contains checks, so the order of the checks decides
 * which type wins when a description has several keywords.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.LifeIndex;
import dorvidor.app.pureweather.widget.dynamic.ClearSkyLayer;
import dorvidor.app.pureweather.widget.dynamic.CloudyLayer;
import dorvidor.app.pureweather.widget.dynamic.DynamicWeatherView;
import dorvidor.app.pureweather.widget.dynamic.FogLayer;
import dorvidor.app.pureweather.widget.dynamic.HazeLayer;
import dorvidor.app.pureweather.widget.dynamic.OvercastLayer;
import dorvidor.app.pureweather.widget.dynamic.RainDrawer;
import dorvidor.app.pureweather.widget.dynamic.RainLayer;
import dorvidor.app.pureweather.widget.dynamic.SnowDrawer;

/**
 * 天气名称到图标的对应
 */
public class WeatherUtils {

    /**
     * 可供动态壁纸指定的天气类型
     */
    private static final String[] WEATHER_KEYWORDS = {"晴", "多云", "阴", "雨", "雨夹雪", "雪", "雾", "霾"};

    /**
     * 生活指数图标, 按 LifeIndex 的 code (0..5: 化妆, 感冒, 洗车, 穿衣, 紫外线, 运动)
     */
    private static final int[] LIFE_INDEX_ICONS = {R.drawable.ic_index_makeup, R.drawable.ic_index_cold,
            R.drawable.ic_index_car_wash, R.drawable.ic_index_clothes, R.drawable.ic_index_uv,
            R.drawable.ic_index_sport};

    /**
     * @param weather   天气名称, 如 "小雨转多云" (按前一段判断)
     * @param followTime 为 true 时晴和多云在夜间用夜间图标
     * @param white     没有单独的白色图标, 两种取值用同一套图标
     */
    public static int getWeatherIcon(Context context, String weather, boolean followTime, boolean white) {
        if (weather == null) return R.drawable.ic_weather_unknown;
        // Only the part before 转 is used, e.g. 小雨转多云 yields 小雨 and so the rain icon.
        String w = weather.split("转")[0];
        // Night icons apply only when followTime is set and the hour falls outside 6 to 17.
        boolean night = followTime && !DateUtils.isDaytime(context);
        // Thunder is checked first so that 雷阵雨 gets the thunder icon, and 雨夹雪 comes before 雪 and 雨
        // because it contains both.
        if (w.contains("雷")) return R.drawable.ic_weather_thunder;
        if (w.contains("雨夹雪")) return R.drawable.ic_weather_sleet;
        if (w.contains("雪")) return R.drawable.ic_weather_snow;
        if (w.contains("雨")) return R.drawable.ic_weather_rain;
        if (w.contains("雾")) return R.drawable.ic_weather_fog;
        // Sand and dust share the haze icon.
        if (w.contains("霾") || w.contains("沙") || w.contains("尘")) return R.drawable.ic_weather_haze;
        if (w.contains("阴")) return R.drawable.ic_weather_overcast;
        if (w.contains("云")) return night ? R.drawable.ic_weather_cloudy_night : R.drawable.ic_weather_cloudy;
        if (w.contains("晴")) return night ? R.drawable.ic_weather_clear_night : R.drawable.ic_weather_sunny;
        return R.drawable.ic_weather_unknown;
    }

    /**
     * 天气名称对应的动态背景层, 首页背景和动态壁纸共用
     */
    public static DynamicWeatherView.WeatherCallback getWeatherLayer(Context context, String weather, int width, int height) {
        // Unlike getWeatherIcon, this checks the whole string, so 小雨转多云 still matches 雨 and gets
        // RainLayer. Anything without these keywords, including 晴, falls back to ClearSkyLayer.
        if (weather.contains("雨夹雪")) return new RainDrawer(context, width, height);
        if (weather.contains("雪")) return new SnowDrawer(context, width, height);
        if (weather.contains("雨")) return new RainLayer(context, width, height);
        if (weather.contains("雾")) return new FogLayer(context, width, height);
        if (weather.contains("霾")) return new HazeLayer(context, width, height);
        if (weather.contains("阴")) return new OvercastLayer(context, width, height);
        if (weather.contains("云")) return new CloudyLayer(context, width, height);
        return new ClearSkyLayer(context, width, height);
    }

    public static ArrayList<Integer> getLifeIndexIcons(ArrayList<LifeIndex> indexes) {
        ArrayList<Integer> icons = new ArrayList<>();
        for (LifeIndex index : indexes) {
            // Each code must lie in 0..5 to index LIFE_INDEX_ICONS, and the icons keep the order
            // of the input list.
            icons.add(LIFE_INDEX_ICONS[index.getCode()]);
        }
        return icons;
    }

    public static ArrayList<String> getWeatherKeywords() {
        // Copies into a new ArrayList on each call, so callers can add or remove items without
        // affecting the constant array.
        return new ArrayList<>(Arrays.asList(WEATHER_KEYWORDS));
    }
}
