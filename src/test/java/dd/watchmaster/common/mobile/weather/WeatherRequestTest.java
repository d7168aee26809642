/*
 * Runs WatchService and WeatherManager inside Robolectric against StandInServer and checks the
 * weather they produce at a fixed device location. Before each test the config must finish
 * loading, fine-location permission is granted, and the shadow LocationManager reports one fixed
 * last-known location. Results are read in one of two ways: from the WATCH_COMMUNICATE log line
 * that SendMessageTask writes (sent), or from the result field that the shared callback sets. Both
 * ways are polled through await, which idles the main looper between tries. Expected temperatures
 * come from StandInServer.day for the same coordinates and day number, so the test and the server
 * agree on the data without hard-coded values.
 */
package dd.watchmaster.common.mobile.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.wearable.MessageEvent;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import dd.watchdesigner.PhoneAppStart;
import dd.watchdesigner.service.WatchService;
import dd.watchmaster.common.mobile.ConfigManager;
import dd.watchmaster.common.util.MessageKey;
import dd.watchmaster.common.util.SendMsg;
import dd.watchmaster.common.util.WmLogger;
import dd.watchmaster.common.weather.WeatherInfo;
import standin.StandInServer;

/**
 * Weather from the device's location through weatherlib to the stand-in server and back to the
 * message WatchService sends (the send itself fails: no Play services, no watch).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRequestTest {

    /**
     * These coordinates go both to the shadow location and to StandInServer.day, so the expected
     * values match the place the app asks about.
     */
    private static final double LAT = 37.56;
    private static final double LON = 126.97;

    private Application app;
    /**
     * Holds either the List of WeatherInfo or the Throwable passed to the callback. It is null
     * until a callback fires, and await treats null as "not yet", so a test that calls twice must
     * reset it first.
     */
    private Object result;

    /** The host's part, before the app starts: config URL and http proxy point at the stand-in. */
    @BeforeClass
    public static void pointAppAtStandIn() throws IOException {
        PhoneAppStart.standInServer();
    }

    @AfterClass
    public static void settingsCleared() {
        // System properties live for the whole JVM, so clearing them keeps later test classes from
        // still routing HTTP through the proxy and config URL.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("config.url");
    }

    @Before
    public void appStartedWithLocation() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // Logging is switched on because sent finds the outgoing message only in the
        // SendMessageTask log line that ShadowLog captures.
        WmLogger.setDebug(true);
        // WatchApp.onCreate fetches the config; weather needs its keys.
        await(() -> ConfigManager.getInsatnce().isLoaded() ? true : null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LON);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Each test is a new app process, but WeatherManager is a static singleton that keeps the
        // LocationManager of the one it first ran in.
        WeatherManager.getInstance().locationManager = null;
    }

    /**
     * Tries up to 400 times, sleeping 25 ms after each miss, which is about 10 s plus idle time.
     * Each try first idles the main looper so that posted callbacks get to run. The first non-null
     * value ends the loop; if every try stays null, assertNotNull fails with "timed out".
     */
    private <T> T await(Supplier<T> poll) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 400 && value == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            value = poll.get();
            if (value == null) Thread.sleep(25);
        }
        assertNotNull("timed out", value);
        return value;
    }

    /** The JSON of the one extra in the message WatchService handed to SendMessageTask. */
    private String sent(MessageKey key, String extra) throws InterruptedException {
        // For example, key MSG_DATA_WEATHER_CUR with extra "weather" gives "...
        // MessageKey:MSG_DATA_WEATHER_CUR / Extras:{weather:", and the value's JSON follows right
        // after it.
        final String prefix = "[SMT] doInBackgroundCanThrowable : MessageKey:" + key.name() + " / Extras:{" + extra + ":";
        String message = await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WmLogger.TAG.WATCH_COMMUNICATE.name())) {
                if (item.msg.startsWith(prefix)) return item.msg;
            }
            return null;
        });
        // Cuts off the prefix and the last character, which is the closing brace of the Extras
        // map, leaving only the extra's JSON. This holds only while the map has this one entry.
        return message.substring(prefix.length(), message.length() - 1);
    }

    private static StandInServer.Day standInDay(int fromToday) {
        // Floor of epoch seconds divided by 86400 is the UTC day number since 1970, so fromToday 0
        // is today and 6 is the seventh forecast day.
        return StandInServer.day(LAT, LON, Math.floorDiv(System.currentTimeMillis() / 1000, 86400) + fromToday);
    }

    /**
     * Shared by the two tests that call WeatherManager directly instead of going through
     * WatchService.
     */
    private final WeatherManager.WeatherCallbck callback = new WeatherManager.WeatherCallbck() {
        @Override
        public void onSuccess(List<WeatherInfo> list) {
            result = list;
        }

        @Override
        public void onError(Throwable throwable) {
            result = throwable;
        }
    };

    @Test
    public void weatherActionSendsTheCurrentWeatherAtTheDeviceLocation() throws InterruptedException {
        // The intent's action "weather" is what makes the service fetch and send the current
        // weather; startCommand passes flags 0 and start id 1.
        Robolectric.buildService(WatchService.class, new Intent("weather")).create().startCommand(0, 1);

        WeatherInfo info = new Gson().fromJson(sent(MessageKey.MSG_DATA_WEATHER_CUR, "weather"), WeatherInfo.class);
        StandInServer.Day today = standInDay(0);
        // WeatherInfo holds whole degrees, so the expected values are the server's doubles
        // truncated by the cast: 21.7 becomes 21, and -3.4 becomes -3.
        assertEquals((int) today.temp, info.getTemp());
        assertEquals((int) today.minTemp, info.getMinTemp());
        assertEquals((int) today.maxTemp, info.getMaxTemp());
        assertTrue(info.isCelsius());
    }

    @Test
    public void watchForecastRequestIsAnsweredWithTheForecastDays() throws InterruptedException {
        // The service is only created, not started; the request reaches it as a message from the
        // watch instead.
        WatchService service = Robolectric.buildService(WatchService.class).create().get();
        SendMsg request = new SendMsg(MessageKey.MSG_REQUEST_WEATHER_FORE);
        request.put("watch_title", "Oranje");
        final byte[] data = request.getData();
        // Only the four MessageEvent getters are implemented. The path selects the forecast
        // handler, and the data is the serialized SendMsg that carries watch_title.
        service.onMessageReceived(new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return MessageKey.MSG_REQUEST_WEATHER_FORE.getPath(); }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "watch"; }
        });

        WeatherInfo[] days = new Gson().fromJson(sent(MessageKey.MSG_DATA_WEATHER_FORE, "weatherList"), WeatherInfo[].class);
        // OpenWeatherMap's daily forecast gives 7 days when the request names no count.
        assertEquals(7, days.length);
        // List position i is compared with StandInServer day today plus i, so the order of the
        // days matters as well as their values.
        for (int i = 0; i < days.length; i++) {
            assertEquals((int) standInDay(i).minTemp, days[i].getMinTemp());
            assertEquals((int) standInDay(i).maxTemp, days[i].getMaxTemp());
        }
    }

    @Test
    public void withoutLocationPermissionTheCallbackGetsThePermissionError() throws InterruptedException {
        // Overrides the grant made in the @Before method, so the location step fails before any
        // network request.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        WeatherManager.getInstance().updateCurrentWeather(app, callback);

        // The cast also asserts the error type: any other Throwable fails the test with a
        // ClassCastException.
        WeatherManager.WeatherException error = (WeatherManager.WeatherException) await(() -> result);
        assertEquals(WeatherManager.ERROR_LOCATION_PERMISSION, error.getErrorCode());
    }

    @Test
    public void aRevokedOpenWeatherMapKeyReachesTheCallerAsAConnectionError() throws Exception {
        ConfigManager config = ConfigManager.getInsatnce();
        String key = config.getString("keyApiOpenweather");
        // The key is replaced by a revoked one, and the weather client is rebuilt from the config
        // so that it picks up the new key. The client does not reread the config on each request.
        config.setConfig(new JSONObject().put("keyApiOpenweather", "revoked-" + key));
        WeatherManager.getInstance().initWeatherClient(app);
        try {
            WeatherManager.getInstance().updateCurrentWeather(app, callback);

            // OpenWeatherMap answers HTTP 401; only provider errors fall back to Wunderground.
            IOException error = (IOException) await(() -> result);
            assertTrue(error.getMessage(), error.getMessage().startsWith("HTTP 401"));

            // the same with clients built from given keys, Wunderground enabled beside
            result = null;
            // Builds the clients directly from keys: the real Wunderground key from config and the
            // same revoked OpenWeatherMap key. The 401 must still reach the callback rather than
            // be replaced by a Wunderground result.
            WeatherManager.getInstance().initWeatherClientLib(app, true, true, config.getString("keyApiWunderground"), "revoked-" + key);
            WeatherManager.getInstance().updateCurrentWeather(app, callback);
            error = (IOException) await(() -> result);
            assertTrue(error.getMessage(), error.getMessage().startsWith("HTTP 401"));
        } finally {
            // Puts the original key back and rebuilds the client. WeatherManager is a static
            // singleton, so a revoked key left in place would break later tests.
            config.setConfig(new JSONObject().put("keyApiOpenweather", key));
            WeatherManager.getInstance().initWeatherClient(app);
        }
    }
}
