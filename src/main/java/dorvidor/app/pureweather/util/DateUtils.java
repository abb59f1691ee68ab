/*
 * Formats the current time, date, weekday and lunar date for display, and decides from the clock
 * hour whether it is daytime. Each method reads the current moment itself, so results follow the
 * device clock and the default time zone.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateUtils {

    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] LUNAR_DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * 当前时间 HH:mm
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * @param dayOfWeek Calendar.DAY_OF_WEEK 的值 (周日为 1)
     * @return 周X, 与预报中保存的星期写法一致
     */
    public static String getWeekName(int dayOfWeek) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting SUNDAY gives an index from 0 to 6.
        // For example, Calendar.WEDNESDAY = 4 gives 周三.
        return WEEK_NAMES[(dayOfWeek - Calendar.SUNDAY) % 7];
    }

    /**
     * 今天的日期, 如 12月12日
     */
    public static String getDateString() {
        return new SimpleDateFormat("M月d日").format(new Date());
    }

    /**
     * 今天的农历日期, 如 冬月廿三, 闰月前加 闰
     */
    public static String getLunarDate() {
        ChineseCalendar lunar = new ChineseCalendar(new Date());
        // ChineseCalendar months are zero-based, matching LUNAR_MONTHS, where index 0 is 正.
        int month = lunar.get(ChineseCalendar.MONTH);
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        String dayName;
        // Days 10 and 20 would otherwise read 十十 and 廿十. Other days combine tens and units, e.g.
        // 23 gives 廿三 and 5 gives 初五.
        if (day == 10) dayName = "初十";
        else if (day == 20) dayName = "二十";
        else if (day == 30) dayName = "三十";
        else dayName = LUNAR_DAY_TENS[day / 10] + LUNAR_DAY_UNITS[day % 10];
        return leap + LUNAR_MONTHS[month] + "月" + dayName;
    }

    /**
     * 6 点到 18 点为白天
     */
    public static boolean isDaytime(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 6 through 17 count as day, so 18:00 is already night.
        return hour >= 6 && hour < 18;
    }
}
