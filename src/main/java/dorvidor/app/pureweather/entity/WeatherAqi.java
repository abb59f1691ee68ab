/*
 * Mutable bean for one air-quality reading. It holds the index, a quality label, the reading time,
 * the PM10, PM2.5, NO2 and SO2 values, a source and a rank. Every value, numeric ones included, is
 * stored as a String exactly as set. Callers must parse before doing arithmetic and should expect
 * null for fields never filled.
 */
package dorvidor.app.pureweather.entity;

/**
 * 空气质量
 */
public class WeatherAqi {

    /**
     * Kept as a String rather than a number, so an unset or non-numeric value passes through
     * untouched.
     */
    private String aqi;
    private String quality;
    private String time;
    private String pm10;
    private String pm25;
    private String no2;
    private String so2;
    private String src;
    private String rank;

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPm10() {
        return pm10;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public String getNo2() {
        return no2;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public String getSo2() {
        return so2;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
