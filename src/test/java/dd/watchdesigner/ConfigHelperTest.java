/*
 * Checks under Robolectric that app start fetches the remote config from a local HTTP server and
 * keeps it. Class setup records the time, starts the server and points config.url at it before the
 * app starts. The test then waits for the stored load time to reach that recorded time and asserts
 * that the config holds the Wunderground flag and both API keys, and that both keys appear in the
 * kept preference string.
 */
package dd.watchdesigner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import dd.watchmaster.common.ContextProvider;
import dd.watchmaster.common.mobile.ConfigManager;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {

    private static long beforeAppStart;

    /** The host's part, before the app starts: the config URL points at the stand-in server. */
    @BeforeClass
    public static void pointAppAtStandIn() throws IOException {
        beforeAppStart = System.currentTimeMillis();
        // Port 0 is passed, and the returned port is the one the URL uses.
        int port = StandInServer.start(0);
        System.setProperty("config.url", "http://127.0.0.1:" + port + "/v1/activity/config/list?type=INDIVIDUAL_FIRST");
    }

    @AfterClass
    public static void settingCleared() {
        // Cleared so later test classes do not inherit the URL.
        System.clearProperty("config.url");
    }

    @Test
    public void appStartFetchesTheConfigAndKeepsIt() throws InterruptedException {
        // WatchApp.onCreate has started the fetch; it records the time of a successful load in the
        // preferences of the process's context.
        SharedPreferences pref = Cons.getPref(ContextProvider.getContext());
        // Polls up to 200 times, 25 ms apart (about 5 seconds), idling the main looper each round
        // so main-thread work from the fetch can run.
        for (int i = 0; i < 200 && pref.getLong("app_prefLastDataLoadTime", 0) < beforeAppStart; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(pref.getLong("app_prefLastDataLoadTime", 0) >= beforeAppStart);

        ConfigManager config = ConfigManager.getInsatnce();
        assertTrue(config.getBoolean("useApiWunderground"));
        String openWeatherKey = config.getString("keyApiOpenweather");
        String wundergroundKey = config.getString("keyApiWunderground");
        // Both keys must be non-empty, or the contains check below would pass on an empty key.
        assertFalse(openWeatherKey == null || openWeatherKey.isEmpty() || wundergroundKey == null || wundergroundKey.isEmpty());
        String kept = dd.watchmaster.common.Cons.getPref().getString("pref_config_manager", "");
        assertTrue(kept.contains(openWeatherKey) && kept.contains(wundergroundKey));
    }
}
