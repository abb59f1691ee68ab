/*
 * Holds shared date patterns and converts a date string between two patterns by parsing with one
 * and formatting with the other.
 */
package dorvidor.app.pureweather.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期格式及格式间的转换
 */
public class DateFormats {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String MONTH_DAY_TIME_FORMAT = "MM月dd日 HH:mm";

    public static String convertDate(String date, String fromFormat, String toFormat) throws ParseException {
        // Both formats use the default locale and time zone, and text that does not match
        // fromFormat throws ParseException.
        return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat).parse(date));
    }
}
