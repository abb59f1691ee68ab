/*
 * Tests the persistent weather notification. setUp saves Beijing with weather fetched from the
 * StandInServer. start() runs the service, posted() reads notification id 1 from the
 * NotificationManager shadow, and content() inflates its contentView so texts, colours and
 * visibility can be checked. Settings are changed through ConfigStore, then pushed either with the
 * notification broadcast and an idle main looper or by starting the service again.
 */
package dorvidor.app.pureweather.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.WeatherUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private static final String BEIJING = "101010100";

    private Application context;
    private ConfigStore settings;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.server();
        StandIn.freshStoresWithAreas(context);
        settings = ConfigStore.getInstance(context);
        CityCache.addCity(context, AreaUtils.getAreaByCode(BEIJING));
        StandIn.fetch(context, BEIJING);
    }

    private ServiceController<NotificationService> start() {
        return Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
    }

    private Notification posted() {
        // Returns null when nothing with id 1 is posted, which the last test relies on.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private View content() {
        // Applies the RemoteViews of the latest posted notification into a new view tree, so each
        // call sees the current version.
        return posted().contentView.apply(context, new FrameLayout(context));
    }

    private static TextView textView(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    @Test
    public void anOngoingNotificationNamesTheCityAndAWeatherUpdateRedrawsIt() {
        start();
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((posted().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The city, condition and temperature come from the weather fetched in setUp.
        assertEquals("北京 晴 12°", textView(content(), R.id.tv_title).getText().toString());

        CityCache cache = CityCache.getInstance(context);
        WeatherDetail detail = cache.getWeatherDetail(BEIJING);
        detail.setTemperature("20");
        detail.setCondition("小雨");
        cache.saveDetail(BEIJING, detail);
        // Reposts after the cache change; content() below reads the new notification.
        BroadcastSender.sendNotification(context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("北京 小雨 20°", textView(content(), R.id.tv_title).getText().toString());
    }

    @Test
    public void onlyTheDetailedStyleShowsTodaysLowAndHigh() {
        settings.putInt("notification_style", 0);
        start();
        // Style 0 hides the low and high line entirely.
        assertEquals(View.GONE, content().findViewById(R.id.tv_content).getVisibility());

        settings.putInt("notification_style", 1);
        BroadcastSender.sendNotification(context);
        shadowOf(Looper.getMainLooper()).idle();
        TextView line = textView(content(), R.id.tv_content);
        assertEquals(View.VISIBLE, line.getVisibility());
        // startsWith allows more text after the range; 2 and 15 are today's low and high from the
        // fetched data.
        assertTrue(line.getText().toString().startsWith("今天 2 ~ 15°"));
    }

    @Test
    public void theTemperatureStatusBarStyleReplacesTheWeatherIcon() {
        settings.putInt("status_bar_display", 0);
        ServiceController<NotificationService> service = start();
        // Style 0 uses the icon WeatherUtils picks for a clear sky with these flags.
        assertEquals(WeatherUtils.getWeatherIcon(context, "晴", true, false), posted().getSmallIcon().getResId());
        // Destroyed before the second start so that start posts with the new setting.
        service.destroy();

        settings.putInt("status_bar_display", 1);
        start();
        assertEquals(R.drawable.ic_status_bar_temp, posted().getSmallIcon().getResId());
    }

    @Test
    public void theChosenColoursAreOnTheNotificationsViews() {
        settings.putInt("notification_text_color", 0xff123456);
        settings.putInt("notification_background_color", 0xff654321);
        start();
        View root = content();
        assertEquals(0xff123456, textView(root, R.id.tv_title).getCurrentTextColor());
        // The cast requires the background of ll_notification to be a ColorDrawable carrying the
        // chosen colour.
        assertEquals(0xff654321, ((ColorDrawable) root.findViewById(R.id.ll_notification).getBackground()).getColor());
    }

    @Test
    public void stoppingTheServiceRemovesTheNotification() {
        // Destroy runs right after start; the notification must be removed together with the
        // service.
        start().destroy();
        assertNull(posted());
    }
}
