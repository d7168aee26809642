/*
 * Application entry point that sets up the shared context provider, Google Analytics tracking and
 * Flurry analytics, then starts the remote configuration fetch.
 */
package dd.watchdesigner;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import dd.watchmaster.common.ContextProvider;

public class WatchApp extends Application {


    /**
     * Set in onCreate; getInstance and getTracker return null before then.
     */
    private static WatchApp instance;
    public static Tracker tracker;
    public static GoogleAnalytics analytics;


    public Tracker getTracker() {
        return tracker;
    }

    public static WatchApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before ConfigHelper.loadConfigIfNeed, which reads preferences through
        // ContextProvider's context.
        ContextProvider.intialize(this);

        instance = this;
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are batched and dispatched every 1800 seconds, that is, every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        // The tracking ID is chosen by the common library's DEBUG flag.
        if (dd.watchmaster.common.Cons.DEBUG) {
            tracker = analytics.newTracker("YOUR_DEBUG_TRACKING_ID");
        } else {
            tracker = analytics.newTracker("YOUR_RELEASE_TRACKING_ID");
        }

        tracker.enableExceptionReporting(false);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withListener(new FlurryAgentListener(){
                    @Override
                    public void onSessionStarted() {
                        // Runs on every Flurry session start and tags the session with the app
                        // title.
                        FlurryAgent.addOrigin("Title", Cons.TITLE);
                        FlurryAgent.addSessionProperty("TITLE", Cons.TITLE);
                    }
                })
                .build(this, "YOUR_FLURRY_API_KEY");
        ConfigHelper.loadConfigIfNeed();
    }
}
