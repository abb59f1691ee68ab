/*
 * Checks a quick-settings tile service. With a city added and fetched, onStartListening labels the
 * tile with the city and temperature, and onClick starts HomeActivity. Without any city, the label
 * is the not_add_city string. The service is created anew in setUp after the stores are reset.
 */
package dorvidor.app.pureweather.service;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.ui.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherTileServiceTest {
    private Application context;
    private WeatherTileService tile;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.server();
        StandIn.freshStoresWithAreas(context);
        tile = Robolectric.buildService(WeatherTileService.class).create().get();
    }

    @Test
    public void theTileNamesTheCityAndTemperatureAndATapOpensTheApp() throws Exception {
        CityCache.addCity(context, AreaUtils.getAreaByCode("101010100"));
        StandIn.fetch(context, "101010100");
        tile.onStartListening();
        // The label joins the city name and the current temperature (12 in this setup) with a °C
        // unit.
        assertEquals("北京 12°C", tile.getQsTile().getLabel().toString());

        tile.onClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        // Masking keeps just the NEW_TASK bit, so other flags on the intent do not affect the
        // check; a start from a service context needs this flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void withoutACityTheTileSaysSo() {
        tile.onStartListening();
        assertEquals(context.getString(R.string.not_add_city), tile.getQsTile().getLabel().toString());
    }
}
