/*
 * Robolectric tests for the app's custom views, created directly in code. drawDots measures each
 * view at the size it asks for, lays it out and draws it on a canvas that records circle centres.
 * The chart tests then count those centres and check that none is NaN. They use a single day, and
 * days whose minimum and maximum temperatures are equal. A further test lays out a CustomListView
 * while it is empty, then checks that its row receives a touch once an adapter is set.
 */
package dorvidor.app.pureweather.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.entity.WeatherHourForecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 天气页和设置页的自定义控件: 在代码里创建的控件, 只有一天或温度都相同的图表, 起初为空的列表
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {
    /**
     * Wraps the application in AppTheme, so theme attributes the views resolve come from the app's
     * theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * 按自身需要的大小测量、布局, 画到画布上, 返回画出的圆点的圆心
     */
    private static List<float[]> drawDots(View view) {
        // A size-0 UNSPECIFIED spec sets no limit, so each view reports its own preferred size,
        // and layout then uses that size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        final List<float[]> dots = new ArrayList<>();
        // drawCircle records each centre instead of painting it; all other drawing goes to the 800
        // by 800 bitmap and is clipped at its edges.
        view.draw(new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(new float[]{cx, cy});
            }
        });
        return dots;
    }

    @Test
    public void viewsMadeInCodeMeasureDrawAndTakeTheirValues() {
        View[] views = {new CustomSunView(context), new RefreshLoadingView(context), new CircleColorView(context),
                new CustomWeatherCurve(context), new CustomWeatherLine(context), new HourWeatherLine(context),
                new WindSpeedView(context)};
        // No data is set, so these views pass if they measure and draw with their defaults without
        // throwing.
        for (View view : views) {
            drawDots(view);
        }
        SwitchableItemView switchItem = new SwitchableItemView(context);
        switchItem.setChecked(true);
        assertTrue(switchItem.isChecked());
        new SimpleSelectItemView(context).setDesc("详细");
        new TipTitleView(context).setTitle("预警");
    }

    private static ArrayList<WeatherForecast> days(String... minAndMax) {
        ArrayList<WeatherForecast> days = new ArrayList<>();
        // Arguments come in min, max pairs, one day per pair: days("8", "8", "8", "8") gives two
        // days. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < minAndMax.length; i += 2) {
            WeatherForecast day = new WeatherForecast();
            day.setTempMin(minAndMax[i]);
            day.setTempMax(minAndMax[i + 1]);
            days.add(day);
        }
        return days;
    }

    private static void assertDotsDrawn(int count, List<float[]> dots) {
        assertEquals(count, dots.size());
        for (float[] dot : dots) {
            // Every centre must be a number, which the equal-temperature data below relies on.
            assertFalse(Float.isNaN(dot[0]) || Float.isNaN(dot[1]));
        }
    }

    @Test
    public void chartsDrawASingleDayAndEqualTemperatures() {
        CustomWeatherCurve curve = new CustomWeatherCurve(context, null);
        // The curve gets a single day and is only drawn; no count is checked for it.
        curve.setForecastDataList(days("5", "15"));
        drawDots(curve);

        CustomWeatherLine line = new CustomWeatherLine(context, null);
        line.setForecastDataList(days("5", "15"));
        // Two circles per day: one day gives 2, and two days at 8 to 8 give 4, though the span
        // between the lowest and highest temperature is zero.
        assertDotsDrawn(2, drawDots(line));
        line.setForecastDataList(days("8", "8", "8", "8"));
        assertDotsDrawn(4, drawDots(line));

        ArrayList<WeatherHourForecast> hours = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            WeatherHourForecast hour = new WeatherHourForecast();
            hour.setHour(i + ":00");
            hour.setWeather("晴");
            hour.setTemp("20");
            hours.add(hour);
        }
        HourWeatherLine hourLine = new HourWeatherLine(context, null);
        hourLine.setHourForecastDataList(hours);
        // One circle per hour: three hours, all at 20, give 3.
        assertDotsDrawn(3, drawDots(hourLine));
    }

    @Test
    public void aListEmptyAtItsFirstLayoutTakesTouchesOnceItsRowsArrive() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CustomListView list = new CustomListView(activity, null);
        // Setting the list as content and idling gives it its first layout while it still has no
        // adapter.
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        final List<MotionEvent> touches = new ArrayList<>();
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"北京"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Each row records and consumes its touches, so the size of touches shows whether
                // the row was reached.
                row.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        touches.add(event);
                        return true;
                    }
                });
                return row;
            }
        });
        // Advancing the main looper by one second runs the tasks due in that time, so the new row
        // is laid out before the touch.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The DOWN event lands inside row 0, at x 10 and half the row's height; getChildAt(0) is
        // null unless the row exists.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                10, list.getChildAt(0).getHeight() / 2, 0);
        list.dispatchTouchEvent(down);
        down.recycle();
        assertEquals(1, touches.size());
    }
}
