/*
 * Checks that LocationHelper turns a located province, city and district into an Area from the
 * table. When the district is missing it falls back to the city; when nothing matches it reports a
 * failure reason. Each test sets the place through the amap.province, amap.city and amap.district
 * system properties, and tearDown clears them. The callback collects the Area or the error string
 * into results, and locateAt idles until one of them arrives.
 */
package dorvidor.app.pureweather.task;

import android.os.Looper;

import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.entity.Area;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    /**
     * Holds an Area on success and a String on failure, so each test casts to the type it expects.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.freshStoresWithAreas(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing them keeps one test's place out of the next
        // test.
        System.clearProperty("amap.province");
        System.clearProperty("amap.city");
        System.clearProperty("amap.district");
    }

    private final LocationHelper.LocationCallback collect = new LocationHelper.LocationCallback() {
        @Override
        public void onLocated(AMapLocation location, Area area) {
            results.add(area);
        }

        @Override
        public void onLocateFailed(AMapLocation location, String errReason) {
            results.add(errReason);
        }
    };

    private static void placeAt(String province, String city, String district) {
        System.setProperty("amap.province", province);
        System.setProperty("amap.city", city);
        System.setProperty("amap.district", district);
    }

    private void locateAt(String province, String city, String district) throws Exception {
        placeAt(province, city, district);
        new LocationHelper(RuntimeEnvironment.getApplication()).locate(collect);
        // Returns once either callback has added an entry.
        StandIn.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
    }

    @Test
    public void aDistrictInTheTableIsLocated() throws Exception {
        locateAt("浙江省", "杭州市", "萧山区");

        assertEquals(1, results.size());
        assertEquals("101210102", ((Area) results.get(0)).getId());
    }

    @Test
    public void aDistrictMissingFromTheTableFallsBackToItsCity() throws Exception {
        locateAt("江苏省", "南京市", "玄武区");

        // 玄武 has no row of its own, so the row for 南京 is returned.
        assertEquals("101190101", ((Area) results.get(0)).getId());
    }

    @Test
    public void locatingAgainBeforeTheFirstResultStopsTheFirstClient() {
        placeAt("浙江省", "杭州市", "萧山区");
        LocationHelper helper = new LocationHelper(RuntimeEnvironment.getApplication());
        helper.locate(collect);
        // The second call comes before any result. Ten seconds of idling gives both calls time to
        // answer, yet only one entry may be recorded.
        helper.locate(collect);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(1, results.size());
    }

    @Test
    public void aPlaceNotInTheTableFails() throws Exception {
        locateAt("广东省", "佛山市", "南海区");

        // The reason string passed to onLocateFailed when no table row matches the place.
        assertEquals("数据库匹配失败", results.get(0));
    }
}
