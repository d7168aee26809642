/*
 * Sets up the wear process at start: it registers the application with ContextProvider, then
 * starts the crash reporter.
 */
package dd.watchdesigner;

import android.app.Application;

import dd.watchmaster.common.ContextProvider;

import fr.nicolaspomepuy.androidwearcrashreport.wear.CrashReporter;

public class WatchMasterWearApp extends Application {

    @Override
    public void onCreate()
    {
        super.onCreate();

        ContextProvider.intialize(this);

        CrashReporter.getInstance(this).start();
    }

}
