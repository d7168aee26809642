package dd.watchmaster.common.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of weather as the phone sends it to the watch: Gson writes it on the phone and reads it
 * back on the watch, so it stays a plain bean with a no-argument constructor.
 */
public class WeatherInfo {

    /**
     * Gson matches fields by name, so renaming any field breaks reading on the side that was not
     * updated.
     */
    private WeatherCode weatherCode;
    // WeatherManager leaves the icon unset when sunrise or sunset is missing; 1 is the clear-sky
    // day icon, the same fallback as WeatherManager.getIconCode for unknown codes.
    private int iconCode = 1;

    /**
     * Whole degrees; isCelsius tells which scale.
     */
    private int temp;
    private int minTemp;
    private int maxTemp;

    /**
     * May be NaN when read from the provider; call refreshForNan before Gson writes them.
     */
    private float humidity;
    private float windSpeed;
    private float windDir;
    private float pressure;
    private float rain;
    private float snow;

    private boolean isCelsius;

    // The provider's forecast time (DayForecast.timestamp, seconds since epoch); 0 for current
    // weather.
    private long targetDate;

    /**
     * Preview weather for the phone: a clear day at 20 degrees.
     */
    public static WeatherInfo getDummyCurrent() {
        // Rain, snow and targetDate stay 0; a targetDate of 0 marks current weather.
        WeatherInfo info = new WeatherInfo();
        info.setWeatherCode(WeatherCode.CLEAR_SKY);
        info.setIconCode(WeatherCode.CLEAR_SKY.getDayIcon());
        info.setTemp(20);
        info.setMinTemp(15);
        info.setMaxTemp(25);
        info.setHumidity(50);
        info.setWindSpeed(3);
        info.setWindDir(180);
        info.setPressure(1013);
        info.setIsCelsius(true);
        return info;
    }

    /**
     * Preview forecast for the phone: three days from today, one a day apart.
     */
    public static List<WeatherInfo> getDummyForecast() {
        WeatherCode[] codes = {WeatherCode.CLEAR_SKY, WeatherCode.FEW_CLOUDS, WeatherCode.RAIN};
        // Seconds, like the provider's forecast time, not milliseconds.
        long today = System.currentTimeMillis() / 1000;

        List<WeatherInfo> list = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            // Each day starts from a fresh getDummyCurrent, so humidity, wind and pressure are the
            // same on every day.
            WeatherInfo info = getDummyCurrent();
            info.setWeatherCode(codes[i]);
            info.setIconCode(codes[i].getDayIcon());
            // Each day is 2 degrees cooler: 20 (15..25), then 18 (13..23), then 16 (11..21).
            info.setTemp(20 - i * 2);
            info.setMinTemp(15 - i * 2);
            info.setMaxTemp(25 - i * 2);
            // 86400 seconds a day: the third day is today + 172800.
            info.setTargetDate(today + i * 24 * 60 * 60);
            list.add(info);
        }
        return list;
    }

    /**
     * Gson refuses to write NaN, so NaN float values read from the provider become 0.
     */
    public WeatherInfo refreshForNan() {
        // Only these six floats are checked; the int and long fields cannot hold NaN.
        if (Float.isNaN(humidity)) humidity = 0;
        if (Float.isNaN(windSpeed)) windSpeed = 0;
        if (Float.isNaN(windDir)) windDir = 0;
        if (Float.isNaN(pressure)) pressure = 0;
        if (Float.isNaN(rain)) rain = 0;
        if (Float.isNaN(snow)) snow = 0;
        // Returns this so the call can be chained where the info is built.
        return this;
    }

    public WeatherCode getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(WeatherCode weatherCode) {
        this.weatherCode = weatherCode;
    }

    public int getIconCode() {
        return iconCode;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDir(float windDir) {
        this.windDir = windDir;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setRain(float rain) {
        this.rain = rain;
    }

    public void setSnow(float snow) {
        this.snow = snow;
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    public void setIsCelsius(boolean isCelsius) {
        this.isCelsius = isCelsius;
    }

    public void setTargetDate(long targetDate) {
        this.targetDate = targetDate;
    }

    // WeatherManager logs the info it built.
    @Override
    public String toString() {
        return "WeatherInfo{" +
                "weatherCode=" + weatherCode +
                ", iconCode=" + iconCode +
                ", temp=" + temp +
                ", minTemp=" + minTemp +
                ", maxTemp=" + maxTemp +
                ", humidity=" + humidity +
                ", windSpeed=" + windSpeed +
                ", windDir=" + windDir +
                ", pressure=" + pressure +
                ", rain=" + rain +
                ", snow=" + snow +
                ", isCelsius=" + isCelsius +
                ", targetDate=" + targetDate +
                '}';
    }
}
