// Stand-in for the AMap location SDK (a device and a remote service): the members LocationHelper calls.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
