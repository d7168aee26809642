/*
 * Declares two weatherlib provider types, each naming by its fully qualified class name a provider
 * that builds the request URLs and parses the answers, and the code provider that goes with it.
 * Using class literals keeps the names in step with the classes.
 */
package dd.watchmaster.common.mobile.weather;

import com.survivingwithandroid.weather.lib.provider.IProviderType;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapCodeProvider;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProvider;
import com.survivingwithandroid.weather.lib.provider.wunderground.WeatherUndergroundCodeProvider;
import com.survivingwithandroid.weather.lib.provider.wunderground.WeatherUndergroundProvider;

/**
 * The weatherlib provider types WeatherManager builds its clients with. weatherlib instantiates
 * the named classes by reflection.
 */
public class WeatherProviderTypeFactory {

	public static class WunderGroundProviderType implements IProviderType {

		@Override
		public String getProviderClass() {
			// getName gives the binary class name, the form that loading a class by name expects.
			return WeatherUndergroundProvider.class.getName();
		}

		@Override
		public String getCodeProviderClass() {
			return WeatherUndergroundCodeProvider.class.getName();
		}
	}

	public static class OpenWeatherMapProviderType implements IProviderType {

		@Override
		public String getProviderClass() {
			// Same pairing for OpenWeatherMap: its provider and its code provider.
			return OpenweathermapProvider.class.getName();
		}

		@Override
		public String getCodeProviderClass() {
			return OpenweathermapCodeProvider.class.getName();
		}
	}
}
