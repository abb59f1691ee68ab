/*
 * Mutable bean for one city's current conditions. NotificationService reads it through
 * getCondition, getTemperature and getUpdateTime, and LiveWallpaperService reads it through
 * getCondition. All fields are Strings kept exactly as set, with no parsing or units added.
 * NotificationService appends the degree sign to the temperature itself. Times are preformatted
 * text rather than timestamps, so comparing them requires parsing first. Fields never set stay
 * null.
 */
package dorvidor.app.pureweather.entity;

/**
 * 实时天气
 */
public class WeatherDetail {

    private String updateTime; // 更新时间 HH:mm
    private String temperature; // 当前温度
    private String windPower; // 风力
    private String windDirection; // 风向
    private String humidity; // 湿度
    /**
     * The notification passes this value to WeatherUtils.getWeatherIcon, and the live wallpaper
     * passes it to getWeatherLayer. There it picks both the notification icon and the wallpaper
     * animation.
     */
    private String condition; // 天气状况
    private String feelsLike; // 体感温度
    private String sunrise; // 日出 HH:mm
    private String sunset; // 日落 HH:mm

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getFeelsLike() {
        return feelsLike;
    }

    public void setFeelsLike(String feelsLike) {
        this.feelsLike = feelsLike;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }
}
