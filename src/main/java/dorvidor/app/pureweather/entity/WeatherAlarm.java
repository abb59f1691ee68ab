/*
 * Mutable bean for one weather warning. It holds an identifier, the city it concerns, a type, a
 * degree, short text, full details and a time. Every field is a String set through its setter with
 * no parsing or checks. Readers get exactly what was stored, or null where nothing was set.
 */
package dorvidor.app.pureweather.entity;

/**
 * 天气预警
 */
public class WeatherAlarm {

    /**
     * Kept as plain text. Nothing here compares or orders alarms by it.
     */
    private String id;
    private String cityName;
    private String alarmType;
    private String alarmDegree;
    private String alarmText;
    private String alarmDetails;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmDegree() {
        return alarmDegree;
    }

    public void setAlarmDegree(String alarmDegree) {
        this.alarmDegree = alarmDegree;
    }

    public String getAlarmText() {
        return alarmText;
    }

    public void setAlarmText(String alarmText) {
        this.alarmText = alarmText;
    }

    public String getAlarmDetails() {
        return alarmDetails;
    }

    public void setAlarmDetails(String alarmDetails) {
        this.alarmDetails = alarmDetails;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
