/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics), which cannot be used here:
 * its settings are accepted and nothing is tracked or sent. Written from its caller (WatchApp).
 */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }

    /**
     * Unlike the library's, these three settings change nothing here.
     */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
