// Stand-in for the AMap location SDK (a device and a remote service): the members LocationHelper calls.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {Battery_Saving, Device_Sensors, Hight_Accuracy}

    boolean onceLocation;
    long interval = 2000;

    /**
     * Ignored in this stub, unlike the SDK, where the mode chooses the positioning source.
     */
    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setMockEnable(boolean mockEnable) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
