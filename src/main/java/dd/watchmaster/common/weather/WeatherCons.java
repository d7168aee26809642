package dd.watchmaster.common.weather;

/**
 * Maps weatherlib's condition codes (the codes of com.survivingwithandroid.weather.lib.WeatherCode,
 * as its providers fill Weather.Condition) to the project's WeatherCode.
 */
public class WeatherCons {

    /**
     * Never returns null: a code weatherlib does not define, or its NOT_AVAILABLE, gives
     * NOAVALIABLE.
     */
    public static WeatherCode getCode(int code) {
        // Linear search; if two values shared a code, the first one in declaration order would
        // win.
        com.survivingwithandroid.weather.lib.WeatherCode libCode = null;
        for (com.survivingwithandroid.weather.lib.WeatherCode value : com.survivingwithandroid.weather.lib.WeatherCode.values()) {
            if (value.getCode() == code) {
                libCode = value;
                break;
            }
        }
        if (libCode == null) {
            return WeatherCode.NOAVALIABLE;
        }

        // Switching on the enum, not the int, ties each case to weatherlib's name rather than its
        // number.
        switch (libCode) {
            case SUNNY:
            case CLEAR_NIGHT:
            case FAIR_DAY:
            case FAIR_NIGHT:
                return WeatherCode.CLEAR_SKY;

            // Wind and temperature tell nothing about the sky; they take the clear sky, the same
            // fallback as WeatherManager.getIconCode.
            case WINDY:
            case BLUSTERY:
            case COLD:
                return WeatherCode.CLEAR_SKY;

            case PARTLY_CLOUD:
            case PARTLY_CLOUDY_DAY:
            case PARTLY_CLOUDY_NIGHT:
                return WeatherCode.FEW_CLOUDS;

            case MOSTLY_CLOUDY_DAY:
            case MOSTLY_CLOUDY_NIGHT:
                return WeatherCode.SCTTERED_CLOUDS;

            case CLOUDY:
                // Cloud cover grows down these cases: partly gives FEW_CLOUDS, mostly gives
                // SCTTERED_CLOUDS, fully gives BROKEN_CLOUDS.
                return WeatherCode.BROKEN_CLOUDS;

            // Drizzle is light rain and gives RAIN; showers give SHOWER_RAIN.
            case DRIZZLE:
            case FREEZING_DRIZZLE:
                return WeatherCode.RAIN;

            case SHOWERS:
            case HEAVY_SHOWERS:
            case SCATTERED_SHOWERS:
            case MIXED_RAIN_AND_HAIL:
                return WeatherCode.SHOWER_RAIN;

            // Tornado and hurricane have no code of their own here and count as thunderstorms.
            case TORNADO:
            case TROPICAL_STORM:
            case HURRICANE:
            case SEVERE_THUNDERSTORMS:
            case THUNDERSTORMS:
            case ISOLATED_THUNDERSTORMS:
            case SCATTERED_THUNDERSTORMS:
            case SCATTERED_THUNDERSTORMS_1:
            case THUNDERSHOWERS:
            case ISOLATED_THUDERSHOWERS:
                return WeatherCode.THUNDER_STORM;

            // Freezing rain, sleet and hail fall as ice: OpenWeatherMap gives them its snow icon.
            case FREEZING_RAIN:
            case MIXED_RAIN_SNOW:
            case MIXED_RAIN_SLEET:
            case MIXED_SNOW_SLEET:
            case SLEET:
            case HAIL:
            case SNOW_FLURRIES:
            case LIGHT_SNOW_SHOWERS:
            case BLOWING_SNOW:
            case SNOW:
            case HEAVY_SNOW:
            case SCATTERED_SNOW_SHOWERS:
            case SNOW_SHOWERS:
                return WeatherCode.SNOW;

            case DUST:
            case FOGGY:
            case HAZE:
            case SMOKY:
                return WeatherCode.MIST;

            // default also covers any enum value not listed here, so it gives NOAVALIABLE rather
            // than falling through.
            case NOT_AVAILABLE:
            default:
                return WeatherCode.NOAVALIABLE;
        }
    }
}
