/*
 * Holds one application-wide Context in a static singleton so code without a Context of its own
 * can reach it; every public method is synchronized on the class.
 */
package dd.watchmaster.common;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class ContextProvider {
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private Context context;

    private static ContextProvider getInstance() {
        return instance;
    }

    private static ContextProvider instance = new ContextProvider();

    /**
     * The first call stores its context; later calls return at once unless the stored context is
     * null, in which case the new one is stored.
     */
    public static synchronized void intialize(Context context) {
        if (getInstance().initialized.get() && getInstance().context != null)
            return;

        getInstance().initialized.set(false);

        if (getInstance().context == null) {
            getInstance().context = context;
            getInstance().initialized.set(true);
        }
    }

    public static synchronized boolean isInitialize() {
        return getInstance().initialized.get();
    }

    public static synchronized Context getContext() {
        try {
            if (!getInstance().initialized.get())
                return null;

            return getInstance().context;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cast throws ClassCastException unless the stored context is an Application; before
     * initialization this returns null.
     */
    public static synchronized Application getApplication() {
        return (Application) getContext();
    }
}
