/*
 * Drives ChooseCityActivity through searching, the hot-city list, province-city-district browsing
 * and locating. Each path checks which area ends up as the current city. list() fills a ListView's
 * rows so that rowText can read a TextView by child position, and tap finds a row by its tv_name
 * text. The locate test sets the amap.* properties, which tearDown clears.
 */
package dorvidor.app.pureweather.ui;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.ui.fragment.WeatherDetailsFragment;
import dorvidor.app.pureweather.util.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {
    private Application context;
    private ChooseCityActivity picker;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.freshStoresWithAreas(context);
        picker = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("amap.province");
        System.clearProperty("amap.city");
        System.clearProperty("amap.district");
    }

    private ListView list(int id) {
        ListView list = (ListView) picker.findViewById(id);
        // Under Robolectric a ListView has no child rows until populateItems lays them out, so
        // getChildAt would return null.
        shadowOf(list).populateItems();
        return list;
    }

    private String rowText(ListView list, int position, int id) {
        // The child index matches the adapter position only while the list is not scrolled.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * 在列表中点击写着 name 的一行
     */
    private void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(rowText(list, i, R.id.tv_name))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // A missing row fails the test with the name in the message, rather than silently clicking
        // nothing.
        throw new AssertionError("no row " + name);
    }

    private void search(String term) {
        ((EditText) picker.findViewById(R.id.et_search)).setText(term);
    }

    @Test
    public void aSearchedDistrictTappedIsSavedAndHomeShowsItsPage() throws Exception {
        search("海淀");
        ListView results = list(R.id.lv_location_search);
        // 海淀 gives exactly one row, and that row's tv_city shows 北京.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("北京", rowText(results, 0, R.id.tv_city));
        shadowOf(results).performItemClick(0);

        assertTrue(picker.isFinishing());
        assertEquals("101010200", CityCache.getInstance(context).getCurrentCityId());
        // The same two preferences are set in CityManageActivityTest before HomeActivity is built.
        PreferenceUtil.putInt(context, "current_location_db_version", 2);
        PreferenceUtil.putBoolean(context, "guide_shown", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Index 0 is used because the district picked above is the only saved city.
        WeatherDetailsFragment page = (WeatherDetailsFragment) home.getSupportFragmentManager().getFragments().get(0);
        assertEquals("海淀", page.area.getName());
    }

    @Test
    public void aNameWithNoMatchShowsNothingAndAnEmptyBoxBringsTheHotCitiesBack() {
        // With an empty box, the list shows 13 hot cities, as many as the codes checked in
        // AreaUtilsTest.
        assertEquals(13, list(R.id.lv_location_search).getAdapter().getCount());
        search("不存在");
        assertEquals(0, list(R.id.lv_location_search).getAdapter().getCount());

        // A single space brings the hot cities back, so whitespace-only input counts as empty.
        search(" ");
        ListView hot = list(R.id.lv_location_search);
        assertEquals(13, hot.getAdapter().getCount());
        assertEquals("北京", rowText(hot, 0, R.id.tv_area));
        assertEquals(context.getString(R.string.activity_choose_city_hot_cities),
                ((TextView) picker.findViewById(R.id.tv_listState)).getText().toString());
    }

    @Test
    public void browsingProvinceCityDistrictSavesTheDistrictAndBackStepsUp() {
        picker.findViewById(R.id.tv_allCity).performClick();
        ListView places = list(R.id.lv_location);
        // The province count is kept so it can be compared after stepping back.
        int provinces = places.getAdapter().getCount();
        tap(places, "江苏");
        // 江苏 has three cities in the table.
        assertEquals(3, list(R.id.lv_location).getAdapter().getCount());

        // Back from the city level returns to the province list and resets the tv_location header
        // to the add_city text.
        picker.onBackPressed();
        assertEquals(provinces, list(R.id.lv_location).getAdapter().getCount());
        assertEquals(context.getString(R.string.add_city), ((TextView) picker.findViewById(R.id.tv_location)).getText().toString());

        tap(list(R.id.lv_location), "江苏");
        tap(list(R.id.lv_location), "苏州");
        // Tapping a district saves it and finishes the picker; 昆山 is stored as 101190404.
        tap(list(R.id.lv_location), "昆山");
        assertTrue(picker.isFinishing());
        assertEquals("101190404", CityCache.getInstance(context).getCurrentCityId());
    }

    private void locate() throws Exception {
        picker.findViewById(R.id.tv_locate).performClick();
        // Both the failing locate and the succeeding one show a toast, so any toast ends the wait.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void locatingSavesTheMatchingAreaAndFailingShowsTheReason() throws Exception {
        locate();
        // With no amap.* properties set, locating fails with a toast containing 错误码:6; nothing is
        // saved and the picker stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("错误码:6"));
        assertFalse(picker.isFinishing());
        assertTrue(CityCache.getInstance(context).getCities().isEmpty());

        // Without this reset, the old failure toast would end the next wait before the second
        // locate has finished.
        ShadowToast.reset();
        System.setProperty("amap.province", "浙江省");
        System.setProperty("amap.city", "杭州市");
        System.setProperty("amap.district", "余杭区");
        locate();
        assertTrue(picker.isFinishing());
        // 余杭 is matched to table row 101210106 and saved as the current area.
        assertEquals(AreaUtils.getAreaByCode("101210106"), CityCache.getInstance(context).getCurrentArea());
    }
}
