/*
 * Checks WeatherManager.createInfo, which turns a weather library Weather into the app's
 * WeatherInfo, and getIconCode, which maps an icon name to a number. cloudy builds a cloudy
 * reading with sunrise and sunset given in seconds from now. setUp shifts the default time zone so
 * those times stay within the local day, and tearDown puts the old zone back.
 */
package dd.watchmaster.common.mobile.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.survivingwithandroid.weather.lib.WeatherCode;
import com.survivingwithandroid.weather.lib.model.Weather;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

import dd.watchmaster.common.ContextProvider;
import dd.watchmaster.common.weather.WeatherInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherManagerTest {

    /**
     * In seconds, to match the seconds-based sunrise and sunset set in cloudy.
     */
    private static final long HOUR = 3600;
    private TimeZone savedZone;

    /** Puts the default zone where the local clock reads about noon, so "now ± a few hours" stays within today. */
    @Before
    public void setUp() {
        ContextProvider.intialize(RuntimeEnvironment.getApplication());
        savedZone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = 12 - utcHour;
        // At 20:00 UTC, for example, the offset is -8, formatted as GMT-08:00, where the clock
        // reads noon; offsets run from -11 to +12, all valid zones.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private static Weather cloudy(long sunriseFromNow, long sunsetFromNow) {
        // Current time in seconds since the epoch, the unit the sun times are given in.
        long now = System.currentTimeMillis() / 1000;
        Weather weather = new Weather();
        weather.currentCondition.setWeatherCode(WeatherCode.CLOUDY);
        weather.location.setSunrise(now + sunriseFromNow);
        weather.location.setSunset(now + sunsetFromNow);
        weather.temperature.setTemp(21.9f);
        weather.temperature.setMinTemp(-2.7f);
        weather.temperature.setMaxTemp(25.5f);
        weather.currentCondition.setHumidity(Float.NaN);
        return weather;
    }

    @Test
    public void daytimeWeatherGetsTheDayIconAndTruncatedTemperatures() {
        WeatherInfo info = WeatherManager.createInfo(cloudy(-3 * HOUR, 3 * HOUR));

        assertEquals(dd.watchmaster.common.weather.WeatherCode.BROKEN_CLOUDS, info.getWeatherCode());
        assertEquals(4, info.getIconCode());
        // Temperatures are truncated toward zero, not floored: 21.9 gives 21 and -2.7 gives -2,
        // not -3.
        assertEquals(21, info.getTemp());
        assertEquals(-2, info.getMinTemp());
        assertEquals(25, info.getMaxTemp());
        assertTrue(info.isCelsius());
        // NaN cannot go through Gson to the watch: the info must be serializable
        assertTrue(new Gson().toJson(info).contains("\"humidity\":0.0"));
    }

    @Test
    public void nightIconOutsideDaylightAndNoDayNightChoiceWithoutSunTimes() {
        // Sunrise two hours ahead and sunset four hours ahead, or both already past, count as
        // night and give the negative code.
        assertEquals(-4, WeatherManager.createInfo(cloudy(2 * HOUR, 4 * HOUR)).getIconCode());
        assertEquals(-4, WeatherManager.createInfo(cloudy(-4 * HOUR, -2 * HOUR)).getIconCode());

        Weather noSunTimes = cloudy(0, 0);
        // A zero sunrise stands for missing sun times, and the code falls back to 1 rather than a
        // day or night value.
        noSunTimes.location.setSunrise(0);
        assertEquals(1, WeatherManager.createInfo(noSunTimes).getIconCode());
    }

    @Test
    public void iconCodesMapDayToPositiveNightToNegativeUnknownToClear() {
        assertEquals(10, WeatherManager.getIconCode("10d"));
        assertEquals(-50, WeatherManager.getIconCode("50n"));
        // An icon name the mapping does not know gives 1, the same as clear.
        assertEquals(1, WeatherManager.getIconCode("99x"));
    }
}
