/*
 * Turns an AMap location fix into an Area from the local area database and reports it through a
 * caller-supplied callback. locate stores the callback, replaces any previous client with a
 * freshly configured one and starts it. The shared listener handles the next result, resolves a
 * successful fix with findArea, and then stops and destroys the client, so each client ends after
 * its first handled result. findArea matches first on the district name and then on the city name,
 * each time retrying with the last character dropped.
 */
package dorvidor.app.pureweather.task;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import dorvidor.app.pureweather.storage.AreaUtils;
import dorvidor.app.pureweather.entity.Area;
import dorvidor.app.pureweather.util.AnalyticsHelper;

import java.util.ArrayList;

public class LocationHelper {
    public interface LocationCallback {
        void onLocated(AMapLocation location, Area area);

        void onLocateFailed(AMapLocation location, String errReason);
    }

    private Context context;
    /**
     * Read by the listener when a result arrives; locate is the only place that sets it, so locate
     * must run before any result is handled.
     */
    private LocationCallback callback;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Rebuilt by configureClient on every locate; the listener always stops whichever client is
     * current when it runs.
     */
    public AMapLocationClient client = null;
    public AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 means success, and only then is an area looked up; a fix that
                // matches no area still goes to onLocateFailed with a fixed reason rather than to
                // onLocated.
                if (amapLocation.getErrorCode() == 0) {
                    AnalyticsHelper.reportEvent(context, "locationSuccess");
                    Area area = findArea(amapLocation);
                    if (area != null) {
                        callback.onLocated(amapLocation, area);
                    } else {
                        callback.onLocateFailed(amapLocation, "数据库匹配失败");
                    }

                    client.stopLocation();
                    client.onDestroy();
                    // Returns early because the client has just been stopped and destroyed; the
                    // shared stop at the end serves the error and null paths.
                    return;
                } else {
                    String reason = "定位失败";
                    int errorCode = amapLocation.getErrorCode();
                    // Code 4 gets a network hint and code 12 a location-permission hint; any other
                    // code keeps the generic reason. The numeric code is appended in every case.
                    switch (errorCode) {
                        case 4:
                            reason = "请检查网络环境配置";
                            break;
                        case 12:
                            reason = "缺少定位权限，请在设备的设置中开启app的定位权限";
                            break;
                    }

                    callback.onLocateFailed(amapLocation, reason + " 错误码:" + errorCode);
                    AnalyticsHelper.reportEvent(context, "locationFailed");
                }
            }

            // A null result produces no callback at all, yet it still ends the client.
            client.stopLocation();
            client.onDestroy();
        }
    };

    private Area findArea(AMapLocation amapLocation) {
        if (amapLocation == null)
            return null;

        //第一步 尝试直接用区县级名查找
        ArrayList<Area> areas = AreaUtils.queryByName(amapLocation.getDistrict());
        // An empty match list falls back to the name minus its last character, so a
        // three-character district name ABC is searched again as AB.
        if (areas.size() == 0) {
            areas = AreaUtils.queryByName(trimSuffix(amapLocation.getDistrict()));
        }

        if (areas.size() != 0) {
            //优中选出是否是自己所在的区县 看地市能否对上
            for (int i = 0; i < areas.size(); i++) {
                Area area = areas.get(i);
                String cityName = amapLocation.getCity();
                // A district name can occur under several cities, so the first candidate whose
                // city is contained in the fix's city wins; for example, a fix city "Foo City"
                // accepts an area whose city is "Foo".
                if (cityName.contains(area.getCity())) {
                    return area;
                }
            }
        }

        //第二步 尝试直接用地市级名查找
        areas = AreaUtils.queryByName(amapLocation.getCity());
        if (areas.size() == 0) {
            areas = AreaUtils.queryByName(trimSuffix(amapLocation.getCity()));
        }

        if (areas.size() != 0) {
            //优中选出是否是自己所在的地市
            for (int i = 0; i < areas.size(); i++) {
                Area area = areas.get(i);
                String cityName = amapLocation.getCity();
                // The city step uses the same containment test, so an area found by city name is
                // accepted only when its city field appears in the fix's city.
                if (cityName.contains(area.getCity())) {
                    return area;
                }
            }
        }

        // The listener turns this null into a match-failure report.
        return null;
    }

    private String trimSuffix(String s) {
        // Empty or one-character names are returned unchanged, so substring never receives a
        // negative end index.
        if (s.length() > 1) {
            return s.substring(0, s.length() - 1);
        } else {
            return s;
        }
    }

    private void configureClient() {
        client = new AMapLocationClient(context);
        client.setLocationListener(listener);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setNeedAddress(true);
        // Continuous updates every 2000 ms with address fields, which findArea needs; the listener
        // ends the client after its first handled result regardless.
        option.setOnceLocation(false);
        option.setWifiActiveScan(false);
        option.setMockEnable(false);
        option.setInterval(2000);
        client.setLocationOption(option);
    }

    /**
     * The callback is replaced on each call. A previous client still waiting for its result is
     * stopped and destroyed before a new one is made.
     */
    public void locate(LocationCallback callback) {
        AnalyticsHelper.reportEvent(context, "location");
        this.callback = callback;
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
        }
        configureClient();
        client.startLocation();
    }
}
