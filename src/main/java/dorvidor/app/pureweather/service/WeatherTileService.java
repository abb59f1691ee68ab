/*
 * Backs a quick settings tile that shows the current city's name, condition icon and temperature
 * from CityCache, and opens the main screen when tapped.
 */
package dorvidor.app.pureweather.service;

import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.TileService;
import android.text.TextUtils;

import dorvidor.app.pureweather.R;
import dorvidor.app.pureweather.storage.CityCache;
import dorvidor.app.pureweather.util.WeatherUtils;
import dorvidor.app.pureweather.entity.WeatherDetail;
import dorvidor.app.pureweather.ui.HomeActivity;

/**
 * 快速设置Tile
 */
public class WeatherTileService extends TileService {

    /**
     * Tapping the tile opens the main screen in a task of its own, since a service starts it, and
     * collapses the quick settings panel.
     */
    @Override
    public void onClick() {
        super.onClick();
        Intent app = new Intent(this, HomeActivity.class);
        app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityAndCollapse(app);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        CityCache weatherCache = CityCache.getInstance(this);
        // These defaults stay when a city is set but has no cached weather yet.
        Icon icon = Icon.createWithResource(this, R.drawable.ic_sun);
        String text = getString(R.string.label_tile);
        String cityId = weatherCache.getCurrentCityId();
        // An empty city id switches the label to the no-city text, while the icon stays the
        // default sun.
        if (!TextUtils.isEmpty(cityId)) {
            if (weatherCache.hasWeatherData(cityId)) {
                WeatherDetail weatherNow = weatherCache.getWeatherDetail(cityId);
                String weatherCode = weatherNow.getCondition();
                String temp = weatherNow.getTemperature();
                icon = Icon.createWithResource(this, WeatherUtils.getWeatherIcon(this, weatherCode, true, false));
                text = weatherCache.getCurrentCityName() + " " + temp + "°C";
            }
        } else {
            text = getString(R.string.not_add_city);
        }
        // updateTile pushes the new icon and label; each onStartListening call redraws the tile
        // from the cache.
        getQsTile().setIcon(icon);
        getQsTile().setLabel(text);
        getQsTile().updateTile();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }
}
