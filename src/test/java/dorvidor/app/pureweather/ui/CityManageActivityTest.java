/*
 * Checks CityManageActivity's list of saved cities: swipe to delete with snackbar undo, tap to
 * choose the main city that HomeActivity then shows, a tip shown until confirmed, and the empty
 * view plus update broadcasts when the last city goes and returns. setUp adds BEIJING then
 * HANGZHOU, and sets two preferences before any activity starts. open() builds the activity,
 * drains the main looper and returns its RecyclerView. Swipes are synthesized as raw MotionEvents.
 */
package dorvidor.app.pureweather.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.util.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityManageActivityTest {
    private static final String BEIJING = "101010100";
    private static final String HANGZHOU = "101210101";

    private Application context;
    private CityCache cache;
    private CityManageActivity manage;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.freshStoresWithAreas(context);
        cache = CityCache.getInstance(context);
        CityCache.addCity(context, AreaUtils.getAreaByCode(BEIJING));
        CityCache.addCity(context, AreaUtils.getAreaByCode(HANGZHOU));
        PreferenceUtil.putInt(context, "current_location_db_version", 2);
        PreferenceUtil.putBoolean(context, "guide_shown", true);
    }

    private RecyclerView open() {
        // Each call builds a new activity and reassigns manage, so the second open in the tip test
        // is a separate launch.
        manage = Robolectric.buildActivity(CityManageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) manage.findViewById(R.id.recycler_view_location);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; recycle returns the event to
        // the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSwipedCityIsDeletedAndUndoBringsItBack() throws Exception {
        RecyclerView list = open();
        assertEquals(2, list.getAdapter().getItemCount());
        // Half of the first row's height, in integer division, puts the touch inside row 0.
        float y = list.getChildAt(0).getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        // Moves step by 20 px from x = 30 to the width; for a width of 320 they fall at 30, 50, …
        // 310, giving a left-to-right swipe.
        for (int x = 30; x <= list.getWidth(); x += 20) touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth(), y);
        // The removal is waited for rather than assumed immediate, by idling until the cache holds
        // one city.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.getCities().size() == 1;
            }
        });
        // Removing BEIJING, the first city, leaves HANGZHOU as the current one.
        assertEquals(HANGZHOU, cache.getCurrentCityId());
        assertEquals(1, list.getAdapter().getItemCount());

        // A second of idling lets the snackbar come up so its action view can be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        manage.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(2, cache.getCities().size());
        // Undo puts BEIJING back at index 1, after HANGZHOU, not in its old first place.
        assertEquals(BEIJING, cache.getCities().get(1).getId());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aTappedCityBecomesTheMainCityThatHomeGoesTo() {
        // Home is built and paused first, so resume later shows whether it picks up the newly
        // chosen main city.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager pager = (ViewPager) home.get().findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        home.pause();

        RecyclerView list = open();
        // Row 1 is HANGZHOU, the second city added.
        list.getChildAt(1).performClick();
        assertTrue(manage.isFinishing());
        assertEquals(HANGZHOU, cache.getCurrentCityId());

        home.resume();
        // The pager moves to page 1, HANGZHOU's position in the cache list, and the title reads
        // 杭州.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("杭州", ((TextView) home.get().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theTipShowsOnlyUntilItIsConfirmed() {
        open();
        android.support.v7.app.AlertDialog tip = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tip.isShowing());

        open();
        // The second open shows no new dialog, so the shown list still holds only the tip from the
        // first open.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void deletingTheLastCityShowsTheEmptyViewAndUndoTellsTheWidgets() throws Exception {
        // Only BEIJING remains, so the swipe below removes the last city.
        cache.removeCity(HANGZHOU);
        RecyclerView list = open();
        // While a city exists, the empty view is INVISIBLE.
        assertEquals(View.INVISIBLE, manage.findViewById(R.id.tv_noLocationData).getVisibility());
        float y = list.getChildAt(0).getHeight() / 2;
        // This swipe starts 10 px from the right edge and steps left by 20 px down to x = 0.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        for (int x = list.getWidth() - 30; x >= 0; x -= 20) touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, 0, y);
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cache.getCities().isEmpty();
            }
        });
        assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_noLocationData).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Broadcasts are cleared so that only those sent by the undo are inspected.
        shadowOf(context).clearBroadcastIntents();
        manage.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(BEIJING, cache.getCurrentCityId());
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> told = new ArrayList<>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) told.add(intent.getAction());
        // containsAll checks that these three actions were sent; other broadcasts and their order
        // are not checked.
        assertTrue(told.containsAll(Arrays.asList(BroadcastSender.ACTION_UPDATE_NOTIFICATION,
                BroadcastSender.ACTION_UPDATE_WIDGET_WEATHER, BroadcastSender.ACTION_UPDATE_LIVE_WALLPAPER)));
    }
}
