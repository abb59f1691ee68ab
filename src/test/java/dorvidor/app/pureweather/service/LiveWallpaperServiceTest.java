/*
 * Checks which weather layer the live wallpaper engine draws. engine() builds a fresh service and
 * engine each time and sizes its surface to 480×800, so settings and cached weather are read anew.
 * An existing engine changes only after the live-wallpaper update broadcast and an idle main
 * looper.
 */
package dorvidor.app.pureweather.service;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dorvidor.app.pureweather.StandIn;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.storage.ConfigStore;
import dorvidor.app.pureweather.util.BroadcastSender;
import dorvidor.app.pureweather.widget.dynamic.ClearSkyLayer;
import dorvidor.app.pureweather.widget.dynamic.RainLayer;
import dorvidor.app.pureweather.widget.dynamic.SnowDrawer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
    private static final String BEIJING = "101010100";

    private Application context;
    private ConfigStore settings;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandIn.server();
        StandIn.freshStoresWithAreas(context);
        settings = ConfigStore.getInstance(context);
    }

    /**
     * 像系统那样建好壁纸的引擎和它的画面
     */
    private LiveWallpaperService.WeatherEngine engine() {
        // Only create() runs; the engine is then taken from onCreateEngine, as the system does.
        LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        LiveWallpaperService.WeatherEngine engine = (LiveWallpaperService.WeatherEngine) service.onCreateEngine();
        // No real SurfaceHolder exists here, so null is passed; the 480×800 size gives the engine
        // its drawing area.
        engine.onCreate(null);
        engine.onSurfaceChanged(null, 0, 480, 800);
        return engine;
    }

    @Test
    public void followingTheWeatherDrawsTheCurrentCitysRain() throws Exception {
        CityCache cache = CityCache.getInstance(context);
        CityCache.addCity(context, AreaUtils.getAreaByCode(BEIJING));
        StandIn.fetch(context, BEIJING);
        // Default settings follow the current weather, and the fetched condition gives a clear-sky
        // layer.
        assertTrue(engine().layer instanceof ClearSkyLayer);

        WeatherDetail detail = cache.getWeatherDetail(BEIJING);
        detail.setCondition("中雨");
        cache.saveDetail(BEIJING, detail);
        // A new engine, with no broadcast, picks up the rainy condition saved in the cache.
        assertTrue(engine().layer instanceof RainLayer);
    }

    @Test
    public void anAssignedTypeIsDrawnAndAnUpdateSwitchesToTheNewOne() {
        // With following turned off, the assigned type decides the layer.
        settings.putBoolean("live_wallpaper_follow_current_weather_type", false);
        settings.putString("assign_live_wallpaper_weather_type", "雪");
        LiveWallpaperService.WeatherEngine engine = engine();
        assertTrue(engine.layer instanceof SnowDrawer);

        settings.putString("assign_live_wallpaper_weather_type", "雨");
        BroadcastSender.sendLiveWallpaperUpdate(context);
        shadowOf(Looper.getMainLooper()).idle();
        // The same engine switches after the broadcast, without being recreated.
        assertTrue(engine.layer instanceof RainLayer);
    }
}
