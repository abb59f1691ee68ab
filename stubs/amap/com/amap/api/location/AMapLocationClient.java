// Stand-in for the AMap location SDK (a device and a remote service): the members LocationHelper calls.
// The place it reports is the one named by the system properties amap.province, amap.city and
// amap.district; with no city set it reports error code 6 (no location).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final int ERROR_NO_LOCATION = 6;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started || listener == null) return;
            String city = System.getProperty("amap.city");
            AMapLocation location = city == null
                    ? new AMapLocation(ERROR_NO_LOCATION, null, null, null)
                    : new AMapLocation(0, System.getProperty("amap.province", ""), city,
                    System.getProperty("amap.district", ""));
            listener.onLocationChanged(location);
            if (started && !option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    /**
     * The context is ignored in this stub. The SDK uses it to reach the device's location
     * services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
