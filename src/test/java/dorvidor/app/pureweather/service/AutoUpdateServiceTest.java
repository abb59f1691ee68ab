/*
 * Tests the automatic refresh service: starting it schedules a repeating alarm, and firing that
 * alarm's PendingIntent refreshes stale weather through the StandInServer. setUp saves Beijing
 * with fetched weather, then sets its last update to "0" so it counts as stale, and sets the
 * interval to 2. A refresh is detected by the last update leaving "0", and server requests for the
 * weather host are counted before and after.
 */
package dorvidor.app.pureweather.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateServiceTest {
    private static final String BEIJING = "101010100";

    private Application context;
    private StandInServer server;
    private CityCache cache;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.server();
        StandIn.freshStoresWithAreas(context);
        cache = CityCache.getInstance(context);
        CityCache.addCity(context, AreaUtils.getAreaByCode(BEIJING));
        StandIn.fetch(context, BEIJING);
        // 数据过期
        cache.setLastUpdate(BEIJING, "0");
        // The first test shows that 2 is read as hours: the alarm interval must equal two hours in
        // milliseconds.
        ConfigStore.getInstance(context).putInt("auto_update_weather_interval", 2);
    }

    /**
     * 启动服务, 返回它定下的重复闹钟
     */
    private ShadowAlarmManager.ScheduledAlarm startAndGetAlarm() {
        Robolectric.buildService(AutoUpdateService.class).create().startCommand(0, 1);
        // peekNextScheduledAlarm leaves the alarm in place, so its operation can be fired more
        // than once.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private void awaitRefresh() throws Exception {
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends as soon as the refresh has written any value other than "0".
                return !"0".equals(cache.getLastUpdate(BEIJING));
            }
        });
    }

    private void useNetwork(int type) {
        // Replaces the active network with a connected, available one of the given type and
        // subtype 0.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theAlarmRepeatsAtTheChosenIntervalAndAsksTheServerWhenTheDataIsStale() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = startAndGetAlarm();
        assertEquals(TimeUnit.HOURS.toMillis(2), alarm.getIntervalMs());
        // The baseline is taken after setUp's fetch, so exactly one more request is expected after
        // the alarm fires.
        int requests = server.requestCount("aider.meizu.com");

        alarm.operation.send();
        awaitRefresh();
        assertEquals(requests + 1, server.requestCount("aider.meizu.com"));
    }

    @Test
    public void wifiOnlyModeRefreshesOnlyOnWifi() throws Exception {
        ConfigStore.getInstance(context).putInt("auto_update_weather_mode", 1);
        useNetwork(ConnectivityManager.TYPE_MOBILE);
        int requests = server.requestCount("aider.meizu.com");

        ShadowAlarmManager.ScheduledAlarm alarm = startAndGetAlarm();
        alarm.operation.send();
        // Gives the service one second of looper time and one of real time; no request in that
        // window counts as no refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        assertEquals(requests, server.requestCount("aider.meizu.com"));
        assertEquals("0", cache.getLastUpdate(BEIJING));

        // The same alarm on Wi-Fi must now refresh; otherwise awaitRefresh times out after 20 s.
        useNetwork(ConnectivityManager.TYPE_WIFI);
        alarm.operation.send();
        awaitRefresh();
    }
}
