/*
 * A singleton over CityCache that keeps a copy of the saved city list and changes which city is
 * the main one. The list is read once on construction and again by reload, so callers must reload
 * after adding or removing cities before they rely on positions.
 */
package dorvidor.app.pureweather.util;

import android.content.Context;

import java.util.ArrayList;

import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.storage.CityCache;

/**
 * 保存的城市列表 (CityCache 的顺序) 与主城市 (CityCache 的当前城市)
 */
public class AreaManager {
    private static AreaManager instance;

    private CityCache cityCache;
    private ArrayList<Area> areas;

    private AreaManager(Context context) {
        cityCache = CityCache.getInstance(context);
        reload();
    }

    public static synchronized AreaManager getInstance(Context context) {
        if (instance == null) {
            instance = new AreaManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 城市增删后重新读取列表
     */
    public void reload() {
        areas = cityCache.getCities();
    }

    /**
     * 把列表中 position 处的城市设为主城市
     */
    public void setMainPosition(int position) {
        // Reloads first so that position indexes the current list. The old current city gets order
        // 0 and the chosen one gets 1, and a position outside the list throws from ArrayList.get.
        reload();
        String oldId = cityCache.getCurrentCityId();
        if (oldId != null) cityCache.setCityOrder(oldId, 0);
        cityCache.setCityOrder(areas.get(position).getId(), 1);
    }

    /**
     * 没有城市时返回 null
     */
    public Area getMainArea() {
        return cityCache.getCurrentArea();
    }
}
