/*
 * Robolectric tests that click rows on two settings screens and pick from the dialog that opens,
 * then check the values written to ConfigStore and how many broadcasts of each action went out.
 * listIn finds the dialog's list. tapRow waits for the list's adapter, builds its rows and clicks
 * the row whose text matches exactly.
 */
package dorvidor.app.pureweather.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.BroadcastSender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 动态壁纸设置与小部件点击事件设置
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperAndClickEventSettingsTest {
    private Application context;
    private ConfigStore settings;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.freshStores();
        settings = ConfigStore.getInstance(context);
    }

    /**
     * Counts the broadcasts with this action that the shadow application has recorded since the
     * test began, so counts add up: after the toggle and then the pick, the wallpaper count is 2,
     * not 1.
     */
    private int broadcastCount(String action) {
        int count = 0;
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) count++;
        }
        return count;
    }

    /**
     * 对话框里的列表中写着 text 的一行
     */
    private static void tapRow(final ListView list, String text) throws Exception {
        // Rows are built only once StandIn.idleUntil sees that the list has an adapter to build
        // them from.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // populateItems has the shadow create a child view for each adapter item without a real
        // layout pass, so child index i is also adapter position i for performItemClick.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches any text that contains the search text, ignoring case, so
            // the equals check keeps only a row whose first match reads exactly the text; 雪 alone
            // would also hit a row such as 大雪.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty() && text.equals(((TextView) found.get(0)).getText().toString())) {
                shadowOf(list).performItemClick(i);
                // Idling here runs work posted by the click before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search that returns the first ListView in child order, or null when the tree has
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }

    @Test
    public void turningFollowOffShowsTheTypeRowAndAPickedTypeIsStoredAndSent() throws Exception {
        LiveWallpaperSettingsActivity activity = Robolectric.buildActivity(LiveWallpaperSettingsActivity.class).setup().get();
        View typeRow = activity.findViewById(R.id.item_assign_weather_type);
        // Following the current weather starts on, so the assign-type row is hidden; one click
        // turns following off, shows the row, stores false and sends one update broadcast.
        assertEquals(View.GONE, typeRow.getVisibility());

        activity.findViewById(R.id.item_follow_current_weather_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, typeRow.getVisibility());
        assertFalse(settings.getBoolean("live_wallpaper_follow_current_weather_type"));
        assertEquals(1, broadcastCount(BroadcastSender.ACTION_UPDATE_LIVE_WALLPAPER));

        typeRow.performClick();
        // Picking 雪 stores the shown text itself as the type and sends the second wallpaper
        // update.
        tapRow(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "雪");
        assertEquals("雪", settings.getString("assign_live_wallpaper_weather_type"));
        assertEquals(2, broadcastCount(BroadcastSender.ACTION_UPDATE_LIVE_WALLPAPER));
    }

    @Test
    public void thePickedAppIsStoredForItsAreaShownAndSent() throws Exception {
        // Registers a launchable app labelled 时钟, which the app picker then lists.
        StandIn.installLaunchableApp(context, "com.example.clock", "时钟");

        WidgetClickEventActivity activity = Robolectric.buildActivity(WidgetClickEventActivity.class).setup().get();
        activity.findViewById(R.id.item_time_spot).performClick();
        tapRow(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "时钟");

        // The package name is stored under the area's key, while the row's description shows the
        // app's label.
        assertEquals("com.example.clock", settings.getString("widget_time_spot"));
        assertEquals("时钟", ((TextView) activity.findViewById(R.id.item_time_spot).findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(1, broadcastCount(BroadcastSender.ACTION_SET_WIDGET_CLICK_LISTENER));
    }
}
