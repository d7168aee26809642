/*
 * Helpers shared by the face tests in this package. app() returns the Robolectric application
 * after making sure InstantData exists. install copies the assets into the current face folder and
 * loads the folder named "oranje" through getWidgetData, as the watch does. object looks up a
 * drawn object by name, and the two pixel helpers check colours in a rendered frame.
 */
package dd.watchmaster.common.watchface.watchdata;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import dd.watchmaster.common.watchface.ClockWidgetUtil;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

/** The bundled face as the program gets it: oranje.ldw installed from the assets, then read. */
final class OranjeFace {
    private OranjeFace() {}

    static Context app() {
        Context app = RuntimeEnvironment.getApplication();
        InstantData.newInstanceIfNeed(app);
        return app;
    }

    static WatchData install() {
        Context app = app();
        File face = null;
        // copyAssets returns the folders it produced; if more than one is named "oranje", the last
        // one wins.
        for (File dir : ClockWidgetUtil.copyAssets(app, ClockWidgetUtil.getCurrentDir(app)))
            if (dir.getName().equals("oranje")) face = dir;
        assertNotNull("oranje.ldw is not among the assets", face);
        WatchData data = ClockWidgetUtil.getWidgetData(app, face);
        assertNotNull("data.json did not load", data);
        return data;
    }

    static BaseWatchObject object(WatchData data, String name) {
        for (BaseWatchObject o : data.getObjectList())
            if (name.equals(o.getName())) return o;
        // Throws AssertionError so that a missing object fails the test with its name instead of
        // returning null.
        throw new AssertionError("no object " + name);
    }

    static void assertPixel(Bitmap frame, int x, int y, int expected) {
        int c = frame.getPixel(x, y);
        // Each RGB channel must be within 29 of the expected value, and alpha is ignored. For
        // example, 0xFF8C00 against 0xF08A10 differs by 15, 2 and 16, so it counts as close.
        boolean close = Math.abs(Color.red(c) - Color.red(expected)) < 30
                && Math.abs(Color.green(c) - Color.green(expected)) < 30
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 30;
        // Masking with 0xFFFFFF drops alpha, so both colours print as six hex digits.
        assertTrue(String.format("pixel (%d,%d) is #%06X, expected #%06X", x, y, c & 0xFFFFFF, expected & 0xFFFFFF), close);
    }

    /** Counts near-white pixels (the face's text colour) inside a rectangle. */
    static int whitePixels(Bitmap frame, int left, int top, int width, int height) {
        int n = 0;
        for (int y = top; y < top + height; y++)
            for (int x = left; x < left + width; x++) {
                int c = frame.getPixel(x, y);
                // Every channel must exceed 200. The scanned area covers x from left up to but not
                // including left + width, and the same for y.
                if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) n++;
            }
        return n;
    }
}
