/*
 * Wear helpers: a weather action name, the private "pref" file that holds the current face name,
 * and a long toast shown on the main thread.
 */
package dd.watchmaster.common.wear;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import dd.watchmaster.common.wear.service.CommonWatchFaceService;

public class Cons extends dd.watchmaster.common.Cons {
	public static String ACTION_CURRENT_WEATHER_RECEIVED = "action_current_weather_received";

	public static SharedPreferences getPref(Context c) {
		return c.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	/**
	 * Posting to the main looper lets callers on background threads show it.
	 */
	public static void toast(final CommonWatchFaceService watchFaceService, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				Toast.makeText(watchFaceService, msg, Toast.LENGTH_LONG).show();
			}
		});
	}
}
