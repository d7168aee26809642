/*
 * Stand-in for the watch side of android-wear-crash-report (CrashReporter), which no registry
 * serves: it would send the watch's exceptions to the phone; here it logs them, with the data
 * last given to setData. Written from its callers (WatchMasterWearApp, CommonWatchFaceService).
 */
package fr.nicolaspomepuy.androidwearcrashreport.wear;

import android.content.Context;
import android.util.Log;

public class CrashReporter {

    private static final String TAG = "CrashReporter";

    private static CrashReporter instance;

    private String data;

    private CrashReporter() {
    }

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void start() {
        Log.i(TAG, "started");
    }

    public void setData(String data) {
        this.data = data;
    }

    public void sendException(Throwable throwable, String message) {
        Log.e(TAG, "exception (data: " + data + "): " + message, throwable);
    }
}
