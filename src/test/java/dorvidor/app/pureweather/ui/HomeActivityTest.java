/*
 * Checks the home screen's weather pages against responses from StandInServer. It covers the
 * fetched values shown for a city, pull-to-refresh and the background updater renewing the update
 * time, the custom background file switching with the dynamic view, swiping between city pages,
 * the alarm detail screen, auto-locate adding a city, and keeping the shown page after the city
 * picker. setUp gives every test an area table, database version 2 and the guide marked shown, so
 * HomeActivity opens straight onto its pages. Pages are found by each WeatherDetailsFragment's
 * area id, not by pager position.
 */
package dorvidor.app.pureweather.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.service.AutoUpdateService;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.ui.fragment.WeatherDetailsFragment;
import dorvidor.app.pureweather.util.DateUtils;
import dorvidor.app.pureweather.util.PreferenceUtil;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final String BEIJING = "101010100";
    private static final String HANGZHOU = "101210101";

    private Application context;
    private StandInServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Server request counts are only compared before and after an action, so requests made by
        // earlier tests don't matter.
        server = StandIn.server();
        StandIn.freshStoresWithAreas(context);
        PreferenceUtil.putInt(context, "current_location_db_version", 2);
        PreferenceUtil.putBoolean(context, "guide_shown", true);
    }

    @After
    public void tearDown() {
        // The auto-locate test feeds its location through these system properties; clearing them
        // stops that location from leaking into later tests in the same JVM.
        System.clearProperty("amap.province");
        System.clearProperty("amap.city");
        System.clearProperty("amap.district");
    }

    private void addCity(String id) {
        CityCache.addCity(context, AreaUtils.getAreaByCode(id));
    }

    private void startHome() {
        // setup() carries the activity through create, start and resume; the controller is kept so
        // tests can replay later lifecycle steps on the same instance.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * 某个城市那一页的视图
     */
    private View page(String cityId) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Matching on the fragment's area id finds the page whatever its position in the
            // pager.
            if (fragment instanceof WeatherDetailsFragment && cityId.equals(((WeatherDetailsFragment) fragment).area.getId())) {
                return fragment.getView();
            }
        }
        // Fails with the missing city id instead of returning null.
        throw new AssertionError("no page for " + cityId);
    }

    private void idleUntilText(final String cityId, final int id, final String expected) throws Exception {
        // The page fills in only after the weather request finishes, so the text is polled under
        // StandIn.idleUntil instead of being checked once.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(page(cityId), id));
            }
        });
    }

    private static void touch(View view, int action, float y) {
        // Both timestamps are the current uptime and x is fixed at 100, so only the action and y
        // change; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSavedCityShowsItsWeatherFromTheService() throws Exception {
        addCity(BEIJING);
        startHome();
        // Waiting for the temperature "12" means the page has loaded before its other fields are
        // read.
        idleUntilText(BEIJING, R.id.tv_RTTemp, "12");

        View page = page(BEIJING);
        assertEquals("晴", text(page, R.id.tv_real_type));
        assertEquals("北京", text(home.findViewById(R.id.toolbar), R.id.tv_title));
        // The first forecast column is labelled as today rather than by weekday.
        assertEquals("今天", text(page, R.id.tv_week1));
        String[] weathers = {"晴", "多云", "阴", "小雪", "晴", "多云"};
        int[] ids = {R.id.tv_weather1, R.id.tv_weather2, R.id.tv_weather3, R.id.tv_weather4, R.id.tv_weather5, R.id.tv_weather6};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(weathers[i], text(page, ids[i]));
        }
        // The flipper's first child carries the first alarm's title.
        assertEquals("大风预警", ((TextView) ((android.widget.ViewFlipper) page.findViewById(R.id.alarm_flipper)).getChildAt(0)).getText().toString());
    }

    /**
     * 北京的数据是新的, 但更新时间为 "旧"; 首页显示出这个时间
     */
    private void startHomeWithAnOldUpdateTime() throws Exception {
        addCity(BEIJING);
        // Weather is fetched and stored before home starts, then the update time is replaced with
        // "旧", so any later refresh shows up as a change of that one text.
        StandIn.fetch(context, BEIJING);
        WeatherDetail old = CityCache.getInstance(context).getWeatherDetail(BEIJING);
        old.setUpdateTime("旧");
        CityCache.getInstance(context).saveDetail(BEIJING, old);
        startHome();
        idleUntilText(BEIJING, R.id.tv_updateTime, String.format(context.getString(R.string.activity_home_refresh_time), "旧"));
    }

    @Test
    public void aPullFetchesAgainAndShowsTheNewUpdateTime() throws Exception {
        startHomeWithAnOldUpdateTime();
        // Request count before the pull; afterwards it must have grown by exactly one.
        int requests = server.requestCount("aider.meizu.com");

        View refreshable = page(BEIJING).findViewById(R.id.swipe_home);
        // Down at y 100, moves in steps of 20 down to 700, then up: a 600-pixel downward drag that
        // the test relies on to start the swipe refresh.
        touch(refreshable, MotionEvent.ACTION_DOWN, 100);
        for (int y = 120; y <= 700; y += 20) touch(refreshable, MotionEvent.ACTION_MOVE, y);
        touch(refreshable, MotionEvent.ACTION_UP, 700);

        // The expected text uses DateUtils.getCurrentTime at check time, so it matches only while
        // that value is the same as when the refresh wrote it.
        idleUntilText(BEIJING, R.id.tv_updateTime, String.format(context.getString(R.string.activity_home_refresh_time), DateUtils.getCurrentTime()));
        assertEquals(requests + 1, server.requestCount("aider.meizu.com"));
    }

    @Test
    public void aBackgroundRefreshRedrawsTheShownPage() throws Exception {
        startHomeWithAnOldUpdateTime();
        // The stored last-update mark is reset to "0" before the service runs.
        CityCache.getInstance(context).setLastUpdate(BEIJING, "0");
        Robolectric.buildService(AutoUpdateService.class).create().startCommand(0, 1);
        // Starting the service schedules an alarm; sending its pending intent runs the update now
        // instead of after the interval.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();

        idleUntilText(BEIJING, R.id.tv_updateTime, String.format(context.getString(R.string.activity_home_refresh_time), DateUtils.getCurrentTime()));
    }

    @Test
    public void aNewBackgroundFileShowsWhenHomeComesBackAndItsDeletionBringsBackTheDynamicOne() throws Exception {
        addCity(BEIJING);
        startHome();
        View picture = home.findViewById(R.id.iv_background);
        View dynamic = home.findViewById(R.id.dynamic_weather_view);
        assertEquals(View.VISIBLE, dynamic.getVisibility());

        // 设置页打开时裁剪写入背景图
        controller.pause().stop();
        File file = new File(new File(Environment.getExternalStorageDirectory(), ".pureweather"), "homebg.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A 4x4 PNG is enough to create the background file.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        controller.restart().start().resume();
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(View.GONE, dynamic.getVisibility());

        controller.pause().stop();
        // delete must return true, which proves the file was still there when home last resumed.
        assertTrue(file.delete());
        controller.restart().start().resume();
        assertEquals(View.GONE, picture.getVisibility());
        assertEquals(View.VISIBLE, dynamic.getVisibility());
    }

    @Test
    public void twoCitiesGiveTwoPagesAndASwipeShowsTheSecond() throws Exception {
        addCity(BEIJING);
        addCity(HANGZHOU);
        StandIn.fetch(context, BEIJING);
        StandIn.fetch(context, HANGZHOU);
        startHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());

        touch(pager, MotionEvent.ACTION_DOWN, 300);
        // One move event is reused with a new location for each step; the up event is stamped 50
        // ms later at x -200.
        MotionEvent move = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, 300, 0);
        MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 50, MotionEvent.ACTION_UP, -200, 300, 0);
        // 从右向左滑过大半个屏幕
        for (int x = 280; x >= -200; x -= 40) {
            move.setLocation(x, 300);
            pager.dispatchTouchEvent(move);
        }
        pager.dispatchTouchEvent(up);
        // The pager settles on page 1 only after its scroll finishes, so the test idles until
        // then.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem() == 1;
            }
        });;

        assertEquals(1, pager.getCurrentItem());
        assertEquals("杭州", text(home.findViewById(R.id.toolbar), R.id.tv_title));
        assertEquals("小雨", text(page(HANGZHOU), R.id.tv_real_type));
    }

    @Test
    public void tappingTheAlarmOpensTheAlarmWithItsText() throws Exception {
        addCity(BEIJING);
        startHome();
        idleUntilText(BEIJING, R.id.tv_RTTemp, "12");

        page(BEIJING).findViewById(R.id.alarm_flipper).performClick();
        // The flipper click starts AlarmInfoActivity; the same intent is used to build it, so its
        // extras carry the alarm.
        Intent next = shadowOf(context).getNextStartedActivity();
        assertEquals(AlarmInfoActivity.class.getName(), next.getComponent().getClassName());
        AlarmInfoActivity info = Robolectric.buildActivity(AlarmInfoActivity.class, next).setup().get();
        ListView list = (ListView) info.findViewById(R.id.lv_alarm);
        // populateItems lays out the list's rows so getChildAt(0) returns a view.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("北京 大风蓝色预警", text(row, R.id.tv_title));
        assertTrue(text(row, R.id.tv_content).contains("阵风七级"));
    }

    @Test
    public void withAutoLocateOnHomeAddsTheLocatedCityAtStart() throws Exception {
        addCity(BEIJING);
        PreferenceUtil.putBoolean(context, "auto_locate", true);
        // The located place is given through these properties, and the test expects it to resolve
        // to HANGZHOU.
        System.setProperty("amap.province", "浙江省");
        System.setProperty("amap.city", "杭州市");
        System.setProperty("amap.district", "西湖区");
        startHome();
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount() == 2;
            }
        });
        // The located city is stored at index 1, after the saved one.
        assertEquals(HANGZHOU, CityCache.getInstance(context).getCities().get(1).getId());
    }

    @Test
    public void comingBackWithoutAPickKeepsTheShownPage() throws Exception {
        addCity(BEIJING);
        addCity(HANGZHOU);
        startHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        // Page 1 is shown before leaving, so keeping it proves the page survived the round trip.
        pager.setCurrentItem(1);

        ChooseCityActivity.start(home);
        // Back without a pick; the full pause-to-resume replay then brings home back to the front.
        Robolectric.buildActivity(ChooseCityActivity.class).setup().get().onBackPressed();
        controller.pause().stop().restart().start().resume();

        assertEquals(1, pager.getCurrentItem());
        assertEquals("杭州", text(home.findViewById(R.id.toolbar), R.id.tv_title));
    }
}
