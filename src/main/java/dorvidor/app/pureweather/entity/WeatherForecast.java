/*
 * Mutable bean for one day of a multi-day forecast. It holds date and weekday labels, start and
 * end weather, minimum and maximum temperature, wind and precipitation chance. Temperatures and
 * probability are Strings kept exactly as set, so they need parsing for any arithmetic.
 * NotificationService treats the first element of a city's forecast list as today and reads its
 * tempMin and tempMax. The order of that list therefore matters to callers.
 */
package dorvidor.app.pureweather.entity;

/**
 * 一天的预报
 */
public class WeatherForecast {

    /**
     * The only int field, kept beside the formatted date text and set and read unchanged.
     */
    private int dateId;
    private String date; // MM/dd
    private String week; // 周X
    /**
     * weatherStart and weatherEnd are independent strings. Nothing here requires them to match or
     * differ.
     */
    private String weatherStart;
    private String weatherEnd;
    private String tempMin;
    private String tempMax;
    private String windDirection;
    private String windPower;
    private String precipitationProbability;

    public int getDateId() {
        return dateId;
    }

    public void setDateId(int dateId) {
        this.dateId = dateId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getWeatherStart() {
        return weatherStart;
    }

    public void setWeatherStart(String weatherStart) {
        this.weatherStart = weatherStart;
    }

    public String getWeatherEnd() {
        return weatherEnd;
    }

    public void setWeatherEnd(String weatherEnd) {
        this.weatherEnd = weatherEnd;
    }

    public String getTempMin() {
        return tempMin;
    }

    public void setTempMin(String tempMin) {
        this.tempMin = tempMin;
    }

    public String getTempMax() {
        return tempMax;
    }

    public void setTempMax(String tempMax) {
        this.tempMax = tempMax;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public String getPrecipitationProbability() {
        return precipitationProbability;
    }

    public void setPrecipitationProbability(String precipitationProbability) {
        this.precipitationProbability = precipitationProbability;
    }
}
