/*
 * Tests each home-screen widget end to end. Robolectric's AppWidgetManager shadow places the
 * widget, the receiver's update starts its service, and the test runs that service by hand so the
 * widget's RemoteViews reach a real view tree. setUp gives every test a saved Beijing city with
 * weather fetched from the StandInServer. Later changes are pushed with BroadcastSender and reach
 * the views once the main looper is idled. LauncherShadow lets component-wide updates land on the
 * views the test already holds.
 */
package dorvidor.app.pureweather.receiver;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.service.WidgetBigClockSimpleService;
import dorvidor.app.pureweather.service.WidgetCMStyleService;
import dorvidor.app.pureweather.service.WidgetClockKyService;
import dorvidor.app.pureweather.service.WidgetClockMoreService;
import dorvidor.app.pureweather.service.WidgetClockSimpleService;
import dorvidor.app.pureweather.service.WidgetClockWeekService;
import dorvidor.app.pureweather.service.WidgetNoClockSimpleService;
import dorvidor.app.pureweather.service.WidgetNoClockTinyService;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 桌面小部件: 测试扮演桌面, 小部件由 Robolectric 的 AppWidgetManager 放上桌面
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.LauncherShadow.class)
public class WidgetsTest {
    private static final String BEIJING = "101010100";
    private static final String HANGZHOU = "101210101";

    /**
     * 桌面收到按组件发来的更新, 用在这个组件的每个小部件上
     */
    @Implements(AppWidgetManager.class)
    public static class LauncherShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The shadow keeps views per widget id, so an update sent by ComponentName is spread
            // over every id of that provider and shows up in the views returned by getViewFor.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application context;
    private ShadowAppWidgetManager launcher;
    private CityCache cache;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.server();
        StandIn.freshStoresWithAreas(context);
        launcher = shadowOf(AppWidgetManager.getInstance(context));
        cache = CityCache.getInstance(context);
        CityCache.addCity(context, AreaUtils.getAreaByCode(BEIJING));
        // Fills the cache for Beijing, so every widget has a city name and a temperature to show
        // from its first draw.
        StandIn.fetch(context, BEIJING);
    }

    /**
     * 放上一个小部件, 运行接收器启动的服务, 返回小部件的视图
     */
    private View addWidget(Class<? extends AppWidgetProvider> receiver, int layout, Class<? extends Service> service) {
        // createWidget runs the provider's update for the new id, and the assertion checks that
        // the first service it started is the expected one.
        int id = launcher.createWidget(receiver, layout);
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Starting with the captured intent runs the service as the system would, with flags 0 and
        // start id 1.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        return launcher.getViewFor(id);
    }

    private static String shownText(View view) {
        // Invisible branches add nothing; each visible TextView adds its text plus a space, and
        // the walk does not descend into it.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row holds the provider class, its initial layout, the service its update must start,
     * and the preference key the widget sets while placed.
     */
    private static final Object[][] WIDGETS = {
            {WidgetClockSimpleReceiver.class, R.layout.widget_clock_simple, WidgetClockSimpleService.class, "widget_clock_simple"},
            {WidgetNoClockSimpleReceiver.class, R.layout.widget_no_clock_simple, WidgetNoClockSimpleService.class, "widget_no_clock_simple"},
            {WidgetNoClockTinyReceiver.class, R.layout.widget_no_clock_tiny, WidgetNoClockTinyService.class, "widget_no_clock_tiny"},
            {WidgetClockMoreReceiver.class, R.layout.widget_clock_more, WidgetClockMoreService.class, "widget_clock_more"},
            {WidgetClockWeekReceiver.class, R.layout.widget_clock_week, WidgetClockWeekService.class, "widget_clock_week"},
            {WidgetBigClockSimpleReceiver.class, R.layout.widget_big_clock_simple, WidgetBigClockSimpleService.class, "widget_big_clock_simple"},
            {WidgetCMStyleReceiver.class, R.layout.widget_cm_style, WidgetCMStyleService.class, "widget_cm_style"},
            {WidgetClockKyReceiver.class, R.layout.widget_clock_ky, WidgetClockKyService.class, "widget_clock_ky"},
    };

    @Test
    public void everyWidgetStoresItsSwitchAndShowsTheCurrentCitysWeather() {
        for (Object[] widget : WIDGETS) {
            @SuppressWarnings("unchecked")
            View view = addWidget((Class<? extends AppWidgetProvider>) widget[0], (Integer) widget[1], (Class<? extends Service>) widget[2]);
            String text = shownText(view);
            // The city name and 12° come from the weather fetched in setUp; the message names the
            // widget and the text it showed.
            assertTrue(widget[3] + ": " + text, text.contains("北京") && text.contains("12°"));
            // The default is false, so only a stored true passes.
            assertTrue((String) widget[3], PreferenceUtil.getBoolean(context, (String) widget[3], false));
        }
    }

    /**
     * Calls the public getRemoteViews method by reflection. The parcel grows with every action
     * recorded in the RemoteViews, so equal sizes mean no actions piled up.
     */
    private static int parcelSize(Service service) throws Exception {
        Parcel parcel = Parcel.obtain();
        ((RemoteViews) service.getClass().getMethod("getRemoteViews").invoke(service)).writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    @Test
    public void redrawsDoNotPileUpInTheRemoteViewsAndKeepTheTapTargets() throws Exception {
        StandIn.installLaunchableApp(context, "com.example.clock", "时钟");
        ConfigStore.getInstance(context).putString("widget_time_spot", "com.example.clock");
        for (Object[] widget : WIDGETS) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) widget[2]).create().startCommand(0, 1).get();
            int size = parcelSize(service);
            // Three updates in a row; a service that kept adding to one RemoteViews would leave
            // the size after them larger than before.
            for (int i = 0; i < 3; i++) BroadcastSender.sendWidgetWeatherUpdate(context);
            idle();
            assertEquals((String) widget[3], size, parcelSize(service));
        }

        int id = launcher.createWidget(WidgetClockSimpleReceiver.class, R.layout.widget_clock_simple);
        BroadcastSender.sendWidgetWeatherUpdate(context);
        idle();
        // Rebuilds the view from the stored RemoteViews alone, so the click target below must be
        // part of what was last sent, not only of the earlier view.
        launcher.reconstructWidgetViewAsIfPhoneWasRotated(id);
        // The time area's click must start the app stored under widget_time_spot.
        launcher.getViewFor(id).findViewById(R.id.tv_systemTime_normal).performClick();
        assertEquals("com.example.clock.MainActivity", shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWeatherUpdateRedrawsTheClockSimpleWidget() {
        View view = addWidget(WidgetClockSimpleReceiver.class, R.layout.widget_clock_simple, WidgetClockSimpleService.class);
        WeatherDetail detail = cache.getWeatherDetail(BEIJING);
        detail.setTemperature("20");
        detail.setCondition("小雨");
        // Changing the cache alone does not touch the widget; the broadcast and the idle that
        // follow deliver the redraw.
        cache.saveDetail(BEIJING, detail);
        BroadcastSender.sendWidgetWeatherUpdate(context);
        idle();
        // The two spaces around the bar and before the temperature are part of the expected
        // format.
        assertEquals("北京  |  小雨  20°", ((TextView) view.findViewById(R.id.tv_areaAndTypeAndTemp)).getText().toString());
    }

    @Test
    public void aTextColourChangeReachesTheKyAndCmStyleWidgets() {
        View ky = addWidget(WidgetClockKyReceiver.class, R.layout.widget_clock_ky, WidgetClockKyService.class);
        View cm = addWidget(WidgetCMStyleReceiver.class, R.layout.widget_cm_style, WidgetCMStyleService.class);
        // The colour is stored first; the broadcast then tells both services to read it again.
        ConfigStore.getInstance(context).putInt("desk_widget_text_color", 0xff336699);
        BroadcastSender.sendWidgetTextColorUpdate(context);
        idle();
        assertEquals(0xff336699, ((TextView) ky.findViewById(R.id.tv_city)).getCurrentTextColor());
        assertEquals(0xff336699, ((TextView) cm.findViewById(R.id.tv_city)).getCurrentTextColor());
    }

    @Test
    public void theCityAreaSwitchesToTheNextSavedCity() throws Exception {
        CityCache.addCity(context, AreaUtils.getAreaByCode(HANGZHOU));
        View view = addWidget(WidgetClockSimpleReceiver.class, R.layout.widget_clock_simple, WidgetClockSimpleService.class);
        // With Beijing and Hangzhou saved, clicking the city area must make the next saved city
        // current.
        view.findViewById(R.id.tv_areaAndTypeAndTemp).performClick();
        idle();
        assertEquals(HANGZHOU, cache.getCurrentCityId());
    }

    @Test
    public void theTimeAreaOpensTheStoredApp() {
        // Registered with a launcher entry so the click can resolve com.example.clock to its
        // MainActivity.
        StandIn.installLaunchableApp(context, "com.example.clock", "时钟");
        ConfigStore.getInstance(context).putString("widget_time_spot", "com.example.clock");

        View view = addWidget(WidgetClockSimpleReceiver.class, R.layout.widget_clock_simple, WidgetClockSimpleService.class);
        view.findViewById(R.id.tv_systemTime_normal).performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals("com.example.clock.MainActivity", opened.getComponent().getClassName());
    }

    @Test
    public void removingTheLastWidgetClearsItsSwitchAndStopsTheService() {
        int id = launcher.createWidget(WidgetClockSimpleReceiver.class, R.layout.widget_clock_simple);
        // Sends DISABLED straight to the provider, as happens when the last widget of this kind is
        // removed.
        launcher.getAppWidgetProviderFor(id).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // The default is true, so the assertion only passes if false was actually stored.
        assertFalse(PreferenceUtil.getBoolean(context, "widget_clock_simple", true));
        // The stop request must name the service this widget started.
        assertEquals(WidgetClockSimpleService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
    }
}
