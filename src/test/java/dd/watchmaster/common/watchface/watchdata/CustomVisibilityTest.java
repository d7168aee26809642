/*
 * Loads the bundled Oranje face and checks Custom.updateCustomVisibility, which sets each object's
 * visible field from the values of the customs. shown lists which of five named objects currently
 * have visible 0. The first test changes a stored value and then passes a selected path. The
 * second builds the full customization tree and checks that the ambient custom drives an
 * AmbientManager, with a fallback. The third draws a frame, taps, and checks that the logo's
 * function changes the colour custom.
 */
package dd.watchmaster.common.watchface.watchdata;

import static dd.watchmaster.common.watchface.watchdata.OranjeFace.object;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import dd.watchdesigner.WatchMasterWearApp;
import dd.watchmaster.common.watchface.AmbientManager;
import dd.watchmaster.common.watchface.ClockWidgetPainter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Choices of the bundled face's customs decide which objects are visible (0 shown, 4 hidden). */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchMasterWearApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomVisibilityTest {

    private static String shown(WatchData data) {
        StringBuilder sb = new StringBuilder();
        for (String name : new String[] {"bg_orange", "bg_blue", "time_12", "time_24", "hour"})
            if (object(data, name).visible == 0) sb.append(name).append(' ');
        // trim drops the trailing space, giving for example "bg_orange time_12 hour".
        return sb.toString().trim();
    }

    @Test
    public void choosingAChoiceShowsItsObjectsAndHidesTheOthers() {
        WatchData data = OranjeFace.install();
        // With a null AmbientManager only object visibility is updated.
        Custom.updateCustomVisibility(data, null);
        assertEquals("bg_orange time_12 hour", shown(data));          // the file's values: orange, 12

        Custom.findCustom(data.customs, "/format").setValue("24");
        Custom.updateCustomVisibility(data, null);
        assertEquals("bg_orange time_24 hour", shown(data));          // 12 h hidden, 24 h shown

        Custom.updateCustomVisibility(data, null, "/color:blue");     // a selected path beats stored values
        assertEquals("bg_blue time_24 hour", shown(data));
    }

    @Test
    public void ambientModeCustomOffersTheFaceAmbientScreens() {
        WatchData data = OranjeFace.install();
        // The full tree holds the ambient custom. Its children become data.customs so that
        // updateCustomVisibility and findCustom see the same nodes.
        Custom root = Custom.getCustomizationFull(OranjeFace.app(), data, "");
        data.customs = root.getChildList();
        Custom ambient = root.getChild("ambient");
        List<String> keys = new ArrayList<>();
        for (Custom choice : ambient.getVisibleChildList()) keys.add(choice.getKey());
        // gray: hands in amb_gray; normal: objects in amb_full; normal_hour_min: hands and time in amb_time
        assertEquals(List.of("gray", "normal", "normal_hour_min", "simple_analog", "simple_digital",
                "simple_digital_24"), keys);
        assertEquals("gray", ambient.getValue());

        AmbientManager am = new AmbientManager(OranjeFace.app());
        ambient.setValue("simple_digital");
        Custom.updateCustomVisibility(data, am);
        assertEquals(AmbientManager.Ambient.simple_digital, am.getAmbient());
        // A value that names no screen leaves the manager on the face's default.
        ambient.setValue("no_such_screen");
        Custom.updateCustomVisibility(data, am);
        assertEquals(AmbientManager.Ambient.gray, am.getAmbient());    // falls back to the face's gray
    }

    @Test
    public void tappingTheLogoRunsItsFunctionAndChangesColor() throws Exception {
        WatchData data = OranjeFace.install();
        Custom.updateCustomVisibility(data, null);
        // A 320x320 frame is drawn before any tap. The tap coordinates are pixels of this frame,
        // where (100,112) is the logo that OranjeFaceDrawTest finds in purple.
        new ClockWidgetPainter(OranjeFace.app(), data, false).getWidgetImage(new Rect(0, 0, 320, 320));

        data.onSingleTap(250, 280, 0);                                 // not on a tapable object
        assertEquals("orange", Custom.findCustom(data.customs, "/color").getValue());
        data.onSingleTap(100, 112, 0);                                 // the logo: function logo_tap
        assertEquals("blue", Custom.findCustom(data.customs, "/color").getValue());
        // Only /color changed, so the format is still the file's 12 h while the background is now
        // blue.
        assertEquals("bg_blue time_12 hour", shown(data));
        // eventX keeps the last tap's x, and tapCount counts both taps, including the one that hit
        // nothing.
        assertEquals(100, data.eventX);
        assertEquals(2, data.tapCount);
    }
}
