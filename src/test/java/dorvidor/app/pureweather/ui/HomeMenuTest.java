/*
 * Exercises HomeActivity's options menu with one saved and fetched city. Settings, city management
 * and feedback launch their activities, and skin opens a SkinPickerFragment tagged "skin". Share
 * sends a chooser, or shows a snackbar when the page has no data, and a picked skin is stored
 * before home reopens. It also checks the startup version query to the update host, which depends
 * on the "auto_check_update" preference. setUp fetches the weather before home starts, so page 0
 * has data to share.
 */
package dorvidor.app.pureweather.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.ui.fragment.SkinPickerFragment;
import dorvidor.app.pureweather.util.AppUtils;
import dorvidor.app.pureweather.util.PreferenceUtil;
import dorvidor.app.pureweather.util.ThemeUtil;
import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页菜单: 设置、城市管理、分享、反馈、换肤, 以及启动时的更新检查
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    private static final String BEIJING = "101010100";

    private Application context;
    private StandInServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.server();
        StandIn.freshStoresWithAreas(context);
        PreferenceUtil.putInt(context, "current_location_db_version", 2);
        PreferenceUtil.putBoolean(context, "guide_shown", true);
        CityCache.addCity(context, AreaUtils.getAreaByCode(BEIJING));
        StandIn.fetch(context, BEIJING);
    }

    private void startHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private String openedBy(int itemId) {
        // clickMenuItem runs the activity's menu handling; the started activity is then read from
        // the activity's own shadow.
        shadowOf(home).clickMenuItem(itemId);
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * 等替身服务器收到版本查询, 再等回答处理完
     */
    private void awaitUpdateCheck(final int requestsBefore) throws Exception {
        // First waits until the server has counted a new version query.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestCount("updates.example") > requestsBefore;
            }
        });
        // The real-time sleep gives the reply time to come back, and the one-second looper advance
        // then runs whatever it posted to the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachMenuItemOpensItsScreenOrDialog() {
        // The update check is turned off so no request or dialog gets in the way of the menu
        // checks.
        PreferenceUtil.putBoolean(context, "auto_check_update", false);
        startHome();
        assertEquals(SettingsActivity.class.getName(), openedBy(R.id.action_settings));
        assertEquals(CityManageActivity.class.getName(), openedBy(R.id.action_city_manage));
        Intent feedback = new Intent(context, FeedbackActivity.class);
        assertEquals(FeedbackActivity.class.getName(), openedBy(R.id.action_feedback));
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        // The feedback page must load its form address into the WebView.
        assertEquals("http://form.mikecrm.com/PR1NH6", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        shadowOf(home).clickMenuItem(R.id.action_skin);
        // The fragment transaction is committed asynchronously; idling runs it before the lookup
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("skin") instanceof SkinPickerFragment);
    }

    @Test
    public void shareSendsTheCityAndTemperatureAndWithoutDataShowsTheFailTip() {
        PreferenceUtil.putBoolean(context, "auto_check_update", false);
        // A second city is saved but not fetched, so page 1 has no weather to share.
        CityCache.addCity(context, AreaUtils.getAreaByCode("101010200"));
        startHome();
        shadowOf(home).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text begins with the city name, the weather type and the temperature.
        assertTrue(text.startsWith("北京天气：\n\n晴   12°C"));

        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(home).clickMenuItem(R.id.action_share);
        shadowOf(Looper.getMainLooper()).idle();
        // No chooser is started for a page without data; the failure tip goes to a Snackbar
        // instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.activity_home_tip_share_weather_fail),
                ((TextView) home.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    /**
     * Same start-up as eachMenuItem: update check off, skin item clicked, looper idled so the
     * fragment exists before its grid is read.
     */
    private GridView openSkinPicker() {
        PreferenceUtil.putBoolean(context, "auto_check_update", false);
        startHome();
        shadowOf(home).clickMenuItem(R.id.action_skin);
        shadowOf(Looper.getMainLooper()).idle();
        SkinPickerFragment picker = (SkinPickerFragment) home.getSupportFragmentManager().findFragmentByTag("skin");
        return (GridView) picker.getView().findViewById(R.id.grid_view);
    }

    /**
     * 720 像素宽的屏幕上一行五个完整的圆 (item_skin: 40dp 加两边各 8dp)
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void eachSwatchShowsThePrimaryColourOfTheSkinItSelectsWholeFiveToARow() {
        GridView grid = openSkinPicker();
        assertEquals(5, grid.getNumColumns());
        assertTrue(grid.getColumnWidth() >= 56 * 2);
        for (int i = 0; i < grid.getCount(); i++) {
            // Each swatch is compared with the primary colour of the theme at the same index, read
            // through a ContextThemeWrapper.
            int primary = AppUtils.getPrimaryColor(new ContextThemeWrapper(context, ThemeUtil.getThemeResId(i)));
            assertEquals("skin " + i, primary, ((Integer) grid.getAdapter().getItem(i)).intValue());
        }
    }

    @Test
    public void aPickedSkinIsStoredAndHomeReopensInItsColour() {
        GridView grid = openSkinPicker();
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);

        // The fallback 8 differs from the expected 0, so the check passes only if the pick was
        // stored.
        assertEquals(0, PreferenceUtil.getInt(context, "current_skin", 8));
        Intent reopen = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), reopen.getComponent().getClassName());
        HomeActivity reopened = Robolectric.buildActivity(HomeActivity.class, reopen).setup().get();
        // Home is rebuilt from the intent the pick started, and its primary colour must be
        // material_blue.
        assertEquals(context.getResources().getColor(R.color.material_blue), AppUtils.getPrimaryColor(reopened));
    }

    @Test
    public void aNewerVersionShowsItsChangelogAndTheSameVersionShowsNothing() throws Exception {
        int requests = server.requestCount("updates.example");
        startHome();
        awaitUpdateCheck(requests);
        // The first start uses the real version code, and no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        // Setting the package's versionCode to 0 makes the server's version newer for the second
        // start.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 0;
        startHome();
        // One query was already made by the first start, hence the extra one in the baseline.
        awaitUpdateCheck(requests + 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.0", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("首个版本"));
    }

    @Test
    public void withAutoCheckOffTheUpdateServerIsNotAsked() throws Exception {
        PreferenceUtil.putBoolean(context, "auto_check_update", false);
        int requests = server.requestCount("updates.example");
        startHome();
        // The same sleep and idle as awaitUpdateCheck, so a request, had one been sent, would have
        // been counted by now.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(requests, server.requestCount("updates.example"));
    }
}
