/*
 * Fetches a remote configuration JSON over HTTP on a background thread and hands the first element
 * of its "result" array to the shared ConfigManager. loadConfigIfNeed starts loadConfig, whose
 * AsyncTask runs loadJsonConfig off the main thread. Back on the main thread, it stores a non-null
 * result and records the load time in preferences. Any failure yields null, so the previous
 * configuration and timestamp stay in place.
 */
package dd.watchdesigner;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import dd.watchmaster.common.ContextProvider;
import dd.watchmaster.common.mobile.ConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHelper {
    /**
     * Default endpoint; loadJsonConfig uses it only when the config.url system property is not
     * set.
     */
    private static final String CONFIG_URL = "https://api.config-host.example/v1/activity/config/list?type=INDIVIDUAL_FIRST";

    /**
     * Preference key under which onPostExecute records the wall-clock time of the last successful
     * load.
     */
    private static String PREF_LAST_DATA_LOAD_TIME = "app_prefLastDataLoadTime";
    /**
     * Twelve hours in milliseconds: 60 * 60 * 1000 * 12 = 43,200,000. The product stays within int
     * range before it widens to long.
     */
    public static long DATA_LOAD_DELAY_TIME = 60 * 60 * 1000 * 12;

    /**
     * ConfigManager 사용 (로드 여부와 관계없이 설정을 다시 읽어온다)
     */
    public static void loadConfigIfNeed() {
        // Both branches call loadConfig, so a fetch starts on every call whether or not a
        // configuration is already loaded.
        if (!ConfigManager.getInsatnce().isLoaded()) {
            loadConfig();
        } else {
            long currentTime = System.currentTimeMillis();
            long lastLoadTime = Cons.getPref(ContextProvider.getContext()).getLong(PREF_LAST_DATA_LOAD_TIME, 0);

            loadConfig();
        }
    }

    private static void loadConfig() {
        // THREAD_POOL_EXECUTOR lets this fetch run in parallel with other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return loadJsonConfig();
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                // A null result means the request or parsing failed, and the current configuration
                // and stored load time are then left as they were.
                if (jsonObject != null) {
                    ConfigManager.getInsatnce().setConfig(jsonObject);

                    SharedPreferences pref = Cons.getPref(ContextProvider.getContext());
                    pref.edit().putLong(PREF_LAST_DATA_LOAD_TIME, System.currentTimeMillis()).apply();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static JSONObject loadJsonConfig() {
        JSONObject jsonObject;
        try {
            URL url = new URL(System.getProperty("config.url", CONFIG_URL));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            // Any status other than 200 skips parsing and falls through to return null.
            if (conn.getResponseCode() == 200) {
                // 서버에서 설정 JSON 을 읽어오는 과정.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null; ) {
                    // readLine strips line endings, so a newline is added back after each line;
                    // JSON treats it as whitespace.
                    builder.append(line + "\n");
                }
                reader.close();
                String data = builder.toString();

                jsonObject = new JSONObject(data);

                if (jsonObject != null) {
                    if (jsonObject.has("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");

                        if (jsonArray != null) {
                            // Only index 0 is returned; an empty array makes getJSONObject throw
                            // JSONException, which is caught below and becomes a null result.
                            JSONObject firstResult = jsonArray.getJSONObject(0);

                            if (firstResult != null) {
                                return firstResult;
                            }
                        }
                    }
                }

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
