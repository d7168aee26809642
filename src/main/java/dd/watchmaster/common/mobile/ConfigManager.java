/*
 * Process-wide key/value store for remote settings, kept as JSON in shared preferences under
 * pref_config_manager. The constructor reloads that JSON with Gson and falls back to an empty map
 * if it is missing or cannot be parsed. setConfig merges a JSONObject into the map and rewrites
 * the whole stored copy. Typed getters return sentinels instead of throwing: -100 for a missing
 * number, -200 for an unparsable one, false, or null.
 */
package dd.watchmaster.common.mobile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dd.watchmaster.common.util.WmLogger;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
	/**
	 * Created when the class loads, so the preferences returned by Cons.getPref() must be
	 * reachable by then.
	 */
	private static ConfigManager insatnce = new ConfigManager();

	public static ConfigManager getInsatnce() {
		return insatnce;
	}

	private HashMap<String, Object> configMap = new HashMap<String, Object>();

	public ConfigManager() {
		String storedJson = Cons.getPref().getString("pref_config_manager", null);
		if (storedJson != null) {

			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, Object>>() {
			}.getType();

			try {
				// Gson reads JSON numbers into an Object map as Double, so after a restart an int
				// stored earlier comes back as, for example, 3.0.
				configMap = gson.fromJson(storedJson, type);
			} catch (Exception e) {
				configMap = new HashMap<String, Object>();
			}

		} else {
			configMap = new HashMap<String, Object>();
		}
	}

	public void setConfig(JSONObject config) {

		Iterator<String> keys = config.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = null;
			try {
				value = config.get(key);
			} catch (JSONException e) {
				WmLogger.e(WmLogger.TAG.ETC, e);
			}

			// Keys in config overwrite existing entries, and keys not in config keep their old
			// values.
			if (value != null) {
				configMap.put(key, value);
			}
		}

		Gson gson = new Gson();
		String json = gson.toJson(configMap);

		// commit writes synchronously before returning.
		Cons.getPref().edit().putString("pref_config_manager", json).commit();

	}

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	public String getString(String key) {

		if (!configMap.containsKey(key)) {
			return null;
		}
		Object value = configMap.get(key);
		// A stored non-string, such as the number 5, gives null rather than "5".
		if (value instanceof String) {
			return (String) value;
		}
		return null;

	}

	/**
	 * An empty string also yields defaultValue, not just a missing key.
	 */
	public String getString(String key, String defaultValue) {

		String ret = getString(key);

		if (!StringUtils.isNotEmpty(ret)) {
			return defaultValue;
		}

		return ret;

	}

	public int getInt(String key) {
		if (!configMap.containsKey(key)) {
			return -100;
		}

		// The cast truncates toward zero, so 3.9 gives 3 and -2.7 gives -2; an unparsable value
		// becomes -200.
		return (int) getDouble(key);

	}

	public double getDouble(String key) {
		if (!configMap.containsKey(key)) {
			return -100d;
		}

		// Going through text handles both a fresh Integer ("3") and a reloaded Double ("3.0"); a
		// Boolean gives "true", which fails to parse.
		String text = String.valueOf(configMap.get(key));

		// -200 signals a value that could not be parsed
		double ret = -200;

		try {
			ret = Double.parseDouble(text);
		} catch (Exception e) {
			WmLogger.e(WmLogger.TAG.ETC, e);
		}

		return ret;

	}

	public Date getDate(String key) {
		String text = getString(key);
		if (text != null) {
			try {
				// The pattern has no offset or fraction, and the formatter uses the device's
				// default time zone.
				return sdf.parse(text);
			} catch (ParseException e) {
				WmLogger.e(WmLogger.TAG.ETC, e);
			}
		}
		return null;
	}

	public boolean getBoolean(String key) {

		if (!configMap.containsKey(key)) {
			return false;
		}
		Object value = configMap.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return false;

	}

	/**
	 * Also true when entries were restored from preferences written in an earlier run.
	 */
	public boolean isLoaded() {
		return configMap.size() > 0;
	}

}
