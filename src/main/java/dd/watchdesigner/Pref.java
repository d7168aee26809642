/*
 * Static helpers that read and write user settings in the private "pref" SharedPreferences file:
 * round or square screen shape, a month value and the weather unit system.
 */
package dd.watchdesigner;

import android.content.Context;
import android.content.SharedPreferences;

import dd.watchdesigner.ui.MainActivity;
import dd.watchmaster.common.ContextProvider;
import dd.watchmaster.common.watchface.watchdata.InstantData;

public class Pref {
    /**
     * Cached shape; isRound(Context) uses it as the default when nothing is stored and then
     * overwrites it with the stored value.
     */
    public static boolean isRound = true;

    public static boolean isRound(Context context) {
        isRound = getPref(context).getBoolean("isRound", isRound);
        return isRound;
    }
    public static void setRoundShape(Context context, boolean isRound) {
        // commit writes synchronously, then the shape is pushed to InstantData and to the cache so
        // later readers agree.
        getPref(context).edit().putBoolean("isRound", isRound).commit();
        InstantData.getInstance().setCurrentScreenShape(isRound ? InstantData.ScreenShape.round : InstantData.ScreenShape.square);
        Pref.isRound = isRound;
    }
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    public static int getMonth(MainActivity mainActivity) {
        return getPref(mainActivity).getInt("month", 0);
    }

    public static void setMonth(MainActivity mainActivity, int month) {
        getPref(mainActivity).edit().putInt("month", month).commit();
    }

    public static void setWeatherSystemMetric(boolean isMetric) {
        // Goes through ContextProvider's context, so ContextProvider must already be initialized,
        // as WatchApp.onCreate does; when unset, the reader defaults to metric.
        getPref(ContextProvider.getContext()).edit().putBoolean("weather_system", isMetric).commit();
    }
    public static boolean isWeatherSystemMetric() {
        return getPref(ContextProvider.getContext()).getBoolean("weather_system", true);
    }
}
