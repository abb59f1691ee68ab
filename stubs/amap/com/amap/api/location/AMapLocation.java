// Stand-in for the AMap location SDK (a device and a remote service): the members LocationHelper calls.
package com.amap.api.location;

/**
 * 一次定位结果: 错误码为 0 时地址有效
 */
public class AMapLocation {
    private final int errorCode;
    private final String province;
    private final String city;
    private final String district;

    public AMapLocation(int errorCode, String province, String city, String district) {
        this.errorCode = errorCode;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
