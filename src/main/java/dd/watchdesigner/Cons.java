package dd.watchdesigner;

import dd.watchdesigner.oranje.R;
import dd.watchmaster.common.ContextProvider;
import dd.watchmaster.common.mobile.AppBus;
import dd.watchmaster.common.watchface.ClockWidgetPainter;
import dd.watchmaster.common.watchface.watchdata.Custom;

/**
 * The app's constants: the bundled face's names, the "pref" preferences that hold current_watchface
 * (inherited), the bus, and the phone's customize state shared by its screens.
 */
public class Cons extends dd.watchmaster.common.wear.Cons {
    public static final String TITLE = "Oranje";
    public static final int REQUEST_CODE_SUCCESS = 100;
    private static final String FILE_NAME = "oranje.ldw";

    /**
     * Static, so they outlive any one activity and start as null; a screen that reads them cannot
     * assume another screen has already set them.
     */
    public static Custom customItem;
    public static Custom customItemParent;
    public static ClockWidgetPainter painter;

    public static AppBus getBusInstance() {
        return dd.watchmaster.common.mobile.Cons.getBusInstance();
    }

    public static String getFileName() {
        return FILE_NAME;
    }

    public static String getProjectName() {
        // Needs ContextProvider's context to be set before the first call.
        return ContextProvider.getContext().getString(R.string.project_name);
    }
}
