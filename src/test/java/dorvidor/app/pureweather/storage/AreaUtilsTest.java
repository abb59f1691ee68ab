/*
 * Checks the area lookups against the table loaded by StandIn.freshStoresWithAreas. It covers
 * browsing by province, city and district, searching by name or city, and looking up areas by
 * code. Every expected count and order is that of this table.
 */
package dorvidor.app.pureweather.storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.entity.Area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AreaUtilsTest {

    @Before
    public void setUp() throws Exception {
        StandIn.freshStoresWithAreas(RuntimeEnvironment.getApplication());
    }

    @Test
    public void browseGoesFromProvinceToCityToDistrict() {
        // Provinces come back with 北京 first, followed by the rest of the table in order.
        ArrayList<String> provinces = AreaUtils.getProvinceNames();
        assertEquals("北京", provinces.get(0));
        assertTrue(provinces.contains("浙江"));

        // getCityNames keeps table order, so 杭州 comes before 宁波.
        assertEquals(Arrays.asList("杭州", "宁波"), AreaUtils.getCityNames("浙江"));

        ArrayList<String> names = AreaUtils.getAreaNames("杭州");
        ArrayList<Area> areas = AreaUtils.getAreas("杭州");
        assertEquals(6, names.size());
        // The name and area lists for one city line up by index, so names.get(1) and areas.get(1)
        // are the same district.
        assertEquals(names.size(), areas.size());
        assertEquals("萧山", names.get(1));
        assertEquals("101210102", areas.get(1).getId());
        assertEquals("浙江", areas.get(1).getProvince());
    }

    @Test
    public void searchMatchesTheNameOrTheCity() {
        ArrayList<Area> byCity = AreaUtils.searchAreas("苏州");
        // A city name matches every area listed under that city, which is five for 苏州 in this
        // table.
        assertEquals(5, byCity.size());
        ArrayList<Area> byName = AreaUtils.searchAreas("山");
        // One character matches any area name that contains it, in the order asserted below.
        assertEquals(3, byName.size());
        assertEquals(Arrays.asList("宝山", "昆山", "萧山"),
                Arrays.asList(byName.get(0).getName(), byName.get(1).getName(), byName.get(2).getName()));
        // No match gives an empty list rather than null.
        assertTrue(AreaUtils.searchAreas("伦敦").isEmpty());
    }

    @Test
    public void everyHotCityCodeIsInTheTable() {
        for (String code : new String[]{"101010100", "101020100", "101030100", "101220101", "101040100",
                "101190101", "101190401", "101110101", "101200101", "101210101", "101270101", "101280101",
                "101280601"}) {
            // Passing the code as the message names the failing code if it is missing.
            assertNotNull(code, AreaUtils.getAreaByCode(code));
        }
        assertEquals("合肥", AreaUtils.getCityName("101220101"));
    }
}
