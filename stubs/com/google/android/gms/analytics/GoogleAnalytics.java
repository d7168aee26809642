/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics), which cannot be used
 * here: it hands out plain Trackers and sends nothing. Written from its caller (WatchApp).
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * The id is ignored here, whereas the library's tracker reports under it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
