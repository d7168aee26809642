/*
 * Checks ConfigManager's typed getters over a config kept in the shared preferences from
 * Cons.getPref. setUp clears those preferences, stores one JSON config through one manager and
 * reads it through a new one, so each test sees only what was persisted. Missing keys give -100
 * for numbers, values of the wrong kind give -200, and both give null for strings and dates and
 * false for booleans.
 */
package dd.watchmaster.common.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;

import dd.watchmaster.common.ContextProvider;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    private ConfigManager config;

    @Before
    public void setUp() throws Exception {
        ContextProvider.intialize(RuntimeEnvironment.getApplication());
        Cons.getPref().edit().clear().commit();
        new ConfigManager().setConfig(new JSONObject("{\"version\": 3.9, \"count\": \"12\", \"word\": \"abc\","
                + " \"empty\": \"\", \"since\": \"2024-01-03T09:05:00\", \"useApi\": true, \"flagText\": \"true\"}"));
        // a fresh manager reads what setConfig stored, as the next app start does
        config = new ConfigManager();
    }

    @Test
    public void storedConfigIsReadBackTyped() throws Exception {
        assertTrue(config.isLoaded());
        // 3.9 is read as 3, truncated, and the string 12 is read as the number 12.
        assertEquals(3, config.getInt("version"));
        assertEquals(12d, config.getDouble("count"), 0);
        assertEquals("abc", config.getString("word", "def"));
        // The stored value, with a T separator and seconds, is expected to equal the same local
        // minute parsed with a plain pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-03 09:05"), config.getDate("since"));
        assertTrue(config.getBoolean("useApi"));
    }

    @Test
    public void missingKeysGiveTheirDefaults() {
        assertEquals(-100, config.getInt("nope"));
        assertEquals(-100d, config.getDouble("nope"), 0);
        assertNull(config.getString("nope"));
        assertEquals("def", config.getString("nope", "def"));
        assertNull(config.getDate("nope"));
        assertFalse(config.getBoolean("nope"));
    }

    @Test
    public void valuesOfTheWrongKindGiveDefaults() {
        assertEquals(-200, config.getInt("word"));
        assertEquals(-200d, config.getDouble("word"), 0);
        assertEquals("def", config.getString("empty", "def"));
        assertNull(config.getString("version"));
        assertNull(config.getDate("word"));
        assertNull(config.getDate("version"));
        // The text true is not a boolean, so it yields false.
        assertFalse(config.getBoolean("flagText"));
    }

    @Test
    public void laterConfigMergesAndUnreadableStoreStartsEmpty() throws Exception {
        // A later config adds to the stored one: word is replaced, while version from setUp
        // survives.
        config.setConfig(new JSONObject("{\"word\": \"xyz\"}"));
        ConfigManager reread = new ConfigManager();
        assertEquals("xyz", reread.getString("word"));
        assertEquals(3, reread.getInt("version"));

        // Text under the key pref_config_manager that is not JSON leaves a new manager unloaded
        // instead of throwing.
        Cons.getPref().edit().putString("pref_config_manager", "not json").commit();
        assertFalse(new ConfigManager().isLoaded());
    }
}
