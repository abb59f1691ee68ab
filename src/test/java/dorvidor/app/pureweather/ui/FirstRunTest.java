/*
 * Drives the first-run order through Robolectric activities. On a fresh install HomeActivity
 * finishes and opens DatabaseUpdateActivity, whose confirm button returns to home once the area
 * table is loaded. With the database version set, the guide opens once. With the guide marked
 * shown but no saved city, the city picker opens. Each test starts from StandIn.freshStores and
 * reads the launched screen from the shadow application's queue of started activities.
 */
package dorvidor.app.pureweather.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.util.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首次使用的顺序: 地区库更新, 引导, 添加城市
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private Application context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.freshStores();
    }

    /**
     * Takes the next started activity off the shadow application's queue, so each call uses up one
     * launch; it returns null when nothing else was started.
     */
    private String nextStarted() {
        Intent next = shadowOf(context).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aFreshInstallUpdatesTheAreaDatabaseFirstAndItsConfirmOpensHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // On empty stores home finishes itself instead of staying open, handing off to the update
        // screen.
        assertTrue(home.isFinishing());
        assertEquals(DatabaseUpdateActivity.class.getName(), nextStarted());

        DatabaseUpdateActivity update = Robolectric.buildActivity(DatabaseUpdateActivity.class).setup().get();
        final View confirm = update.findViewById(R.id.bt_confirm);
        // The confirm button becomes clickable only after loading ends, so the test idles until
        // then before it reads the area table.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.isClickable();
            }
        });
        assertNotNull(AreaUtils.getAreaByCode("101010100"));
        // Version 2 is what the update stores; the other tests write 2 themselves to skip this
        // step.
        assertEquals(2, PreferenceUtil.getInt(context, "current_location_db_version", 0));

        confirm.performClick();
        assertTrue(update.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted());
    }

    @Test
    public void theGuideClosesOnConfirmAndDoesNotShowAgain() throws Exception {
        StandIn.freshStoresWithAreas(context);
        PreferenceUtil.putInt(context, "current_location_db_version", 2);
        // A saved city keeps the city picker from opening, so the guide is the only launch
        // expected.
        CityCache.addCity(context, AreaUtils.getAreaByCode("101010100"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(GuideActivity.class.getName(), nextStarted());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_confirm).performClick();
        assertTrue(guide.isFinishing());

        Robolectric.buildActivity(HomeActivity.class).setup();
        // Null on the second start shows the guide flag was kept and nothing else opened.
        assertNull(nextStarted());
    }

    @Test
    public void withoutACityTheCityPickerOpens() throws Exception {
        StandIn.freshStoresWithAreas(context);
        PreferenceUtil.putInt(context, "current_location_db_version", 2);
        PreferenceUtil.putBoolean(context, "guide_shown", true);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(ChooseCityActivity.class.getName(), nextStarted());
        // Unlike the update case, home stays open under the picker.
        assertFalse(home.isFinishing());
    }
}
