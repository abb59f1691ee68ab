/*
 * Mutable bean for one hourly forecast slot: an int id, the slot time as text, a weather string
 * and a temperature string. Each is returned exactly as set, with no parsing.
 */
package dorvidor.app.pureweather.entity;

/**
 * 逐小时预报
 */
public class WeatherHourForecast {

    private int hourId;
    private String hour; // HH:mm
    private String weather;
    private String temp;

    public int getHourId() {
        return hourId;
    }

    public void setHourId(int hourId) {
        this.hourId = hourId;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }
}
