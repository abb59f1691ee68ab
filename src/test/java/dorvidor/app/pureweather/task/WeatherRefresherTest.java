/*
 * Checks that WeatherRefresher fetches a city's weather, stores each part in CityCache and posts
 * alarm notifications. Each test starts from fresh stores with BEIJING added. refresh clears
 * results, calls refreshCity with a recorder callback, and idles until an entry appears. The
 * recorder appends "success" on success or the error tip on failure. UNKNOWN is a code for which
 * the refresh reports the no-data tip and stores nothing.
 */
package dorvidor.app.pureweather.task;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.entity.WeatherForecast;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherRefresherTest {
    private static final String BEIJING = "101010100";
    /**
     * UNKNOWN is never added to CityCache; refreshCity is still called with it.
     */
    private static final String UNKNOWN = "101999999";

    private Application context;
    private CityCache cityCache;
    /**
     * Entries are kept in callback order, so an equality check on the list also catches an extra
     * callback.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.server();
        StandIn.freshStoresWithAreas(context);
        cityCache = CityCache.getInstance(context);
        CityCache.addCity(context, AreaUtils.getAreaByCode(BEIJING));
    }

    private WeatherRefresher.RefreshCallback recorder() {
        return new WeatherRefresher.RefreshCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onError(String errTip) {
                results.add(errTip);
            }
        };
    }

    private void awaitResult() throws Exception {
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
    }

    private void refresh(String cityId) throws Exception {
        // awaitResult stops as soon as the list is non-empty. Without this clear, a second refresh
        // in the same test would return at once on the first result.
        results.clear();
        WeatherRefresher.refreshCity(context, cityId, recorder());
        awaitResult();
    }

    private int notificationCount() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    @Test
    public void refreshCityStoresTheStandInWeather() throws Exception {
        refresh(BEIJING);

        // Exactly one callback, and it is the success one.
        assertEquals(Arrays.asList("success"), results);
        assertTrue(cityCache.hasWeatherData(BEIJING));
        // A city refreshed just now is not stale.
        assertFalse(cityCache.isStale(BEIJING));
        assertEquals("12", cityCache.getWeatherDetail(BEIJING).getTemperature());
        assertEquals("晴", cityCache.getWeatherDetail(BEIJING).getCondition());
        assertEquals("10", cityCache.getWeatherDetail(BEIJING).getFeelsLike());
        assertEquals("06:52", cityCache.getWeatherDetail(BEIJING).getSunrise());

        List<WeatherForecast> forecasts = cityCache.getForecasts(BEIJING);
        // Six daily forecasts are stored; the values below are those of day index 1.
        assertEquals(6, forecasts.size());
        assertEquals("多云", forecasts.get(1).getWeatherStart());
        assertEquals("1", forecasts.get(1).getTempMin());
        assertEquals("13", forecasts.get(1).getTempMax());
        assertEquals("4-5级", forecasts.get(1).getWindPower());
        assertEquals("10%", forecasts.get(1).getPrecipitationProbability());
        // 第二个服务只给五天的风力和降水概率, 第六天显示无数据
        assertEquals("无数据", forecasts.get(5).getWindPower());
        assertEquals("无数据", forecasts.get(5).getPrecipitationProbability());

        // Seven hourly entries, an AQI, six life indexes with 穿衣指数 at index 3, and one alarm.
        assertEquals(7, cityCache.getHourForecastList(BEIJING).size());
        assertTrue(cityCache.hasAqi(BEIJING));
        assertEquals("56", cityCache.getWeatherAqi(BEIJING).getAqi());
        assertEquals(6, cityCache.getLifeIndexList(BEIJING).size());
        assertEquals("穿衣指数", cityCache.getLifeIndexList(BEIJING).get(3).getName());
        assertEquals(1, cityCache.getAlarms(BEIJING).size());
        assertEquals("大风", cityCache.getAlarms(BEIJING).get(0).getAlarmType());
        assertEquals("北京", cityCache.getAlarms(BEIJING).get(0).getCityName());
    }

    @Test
    public void aCityTheServiceDoesNotKnowEndsInTheNoDataTipAndStoresNothing() throws Exception {
        refresh(UNKNOWN);

        // The tip arrives once and nothing is stored: the detail is null and the forecast list is
        // empty rather than null.
        assertEquals(Arrays.asList(context.getString(R.string.tip_current_city_no_weather_data)), results);
        assertFalse(cityCache.hasWeatherData(UNKNOWN));
        assertNull(cityCache.getWeatherDetail(UNKNOWN));
        assertTrue(cityCache.getForecasts(UNKNOWN).isEmpty());
    }

    @Test
    public void refreshCitiesStopsAtTheFirstFailingCity() throws Exception {
        // UNKNOWN is placed first, so stopping at it means BEIJING is never fetched and only one
        // tip is reported.
        WeatherRefresher.refreshCities(context, new ArrayList<>(Arrays.asList(UNKNOWN, BEIJING)), recorder());
        awaitResult();

        assertEquals(Arrays.asList(context.getString(R.string.tip_current_city_no_weather_data)), results);
        assertFalse(cityCache.hasWeatherData(BEIJING));
    }

    @Test
    public void aNewAlarmPostsOneNotificationAndNoneWhenSeenAgain() throws Exception {
        refresh(BEIJING);
        // The first refresh posts one notification for the new alarm; the second refresh finds the
        // same alarm and leaves the count at one.
        assertEquals(1, notificationCount());

        refresh(BEIJING);
        assertEquals(1, notificationCount());
    }

    @Test
    public void noAlarmNotificationWhenTheSettingIsOff() throws Exception {
        ConfigStore.getInstance(context).putBoolean("alarm_notification", false);
        refresh(BEIJING);

        assertEquals(0, notificationCount());
        // The setting only suppresses the notification; the alarm itself is still stored.
        assertEquals(1, cityCache.getAlarms(BEIJING).size());
    }
}
