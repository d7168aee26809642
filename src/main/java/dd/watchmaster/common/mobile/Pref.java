/*
 * Stores whether weather uses metric units, in shared preferences under "weather_system"; an unset
 * value reads as metric.
 */
package dd.watchmaster.common.mobile;

public class Pref {

	
	public static void setWeatherSystemMetric(boolean isMetric) {
		// commit writes synchronously before returning.
		Cons.getPref().edit().putBoolean(KEY.WEATHER_SYSTEM, isMetric).commit();
	}

	public static boolean isWeatherSystemMetric() {
		return Cons.getPref().getBoolean(KEY.WEATHER_SYSTEM, true);
	}

	public static class KEY {

		private static final String WEATHER_SYSTEM = "weather_system";

	}
}
