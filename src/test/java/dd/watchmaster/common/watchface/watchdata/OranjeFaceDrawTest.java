/*
 * Installs the Oranje face, pins the InstantData inputs, and sets the painter to 2024-03-14
 * 09:00:15 on a round screen. It then draws a 320x320 frame. Pixels sampled at known spots check
 * each object type: fill, hands, arc, image with shadow, and text-image. The text each object
 * computes is checked against the pinned battery, heart rate and step values, and white-pixel
 * counts show that each info object actually drew something in its own bounds.
 */
package dd.watchmaster.common.watchface.watchdata;

import static dd.watchmaster.common.watchface.watchdata.OranjeFace.assertPixel;
import static dd.watchmaster.common.watchface.watchdata.OranjeFace.object;
import static dd.watchmaster.common.watchface.watchdata.OranjeFace.whitePixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import dd.watchdesigner.WatchMasterWearApp;
import dd.watchmaster.common.watchface.ClockWidgetPainter;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The bundled face, installed and loaded as the watch does, drawn by ClockWidgetPainter at 09:00:15. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchMasterWearApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OranjeFaceDrawTest {
    /**
     * Expected colours in ARGB form; assertPixel compares only the RGB part, within its tolerance.
     */
    private static final int ORANGE = 0xFFFF8C00, BLACK = 0xFF000000, RED_HOUR = 0xFFD50000,
            YELLOW_MIN = 0xFFFFD600, CYAN_SEC = 0xFF00E5FF, GREEN_ARC = 0xFF00C853, PINK_AM = 0xFFFF4081,
            PURPLE_LOGO = 0xFFAA00FF;

    private WatchData data;
    private ClockWidgetPainter painter;

    @Before
    public void setUp() {
        data = OranjeFace.install();
        InstantData live = InstantData.getInstance();
        live.setCurrentScreenShape(InstantData.ScreenShape.round);
        // The watch's 50 shows as the half arc below, and the phone's 80 shows as the "80%" text.
        live.setBattery(50, 80);
        live.weatherCurrent = null;
        live.sensorHeartRate = 72;
        live.sensorStepCounter = 1234;
        painter = new ClockWidgetPainter(OranjeFace.app(), data, false);
        Calendar at = Calendar.getInstance();
        at.set(2024, Calendar.MARCH, 14, 9, 0, 15);
        // Calendar.getInstance carries the current milliseconds; zeroing them puts the second hand
        // exactly on 15 s.
        at.set(Calendar.MILLISECOND, 0);
        // WatchData.setCalendarMillis skips a default calendar it creates itself: make it exist first
        data.getCalendar();
        painter.setCalendar(at);
    }

    @Test
    public void everyObjectTypeShowsInTheFrame() throws Exception {
        // The customs are replaced by the full customization tree, and visibility is applied with
        // the painter's own AmbientManager, as in normal drawing.
        data.customs = Custom.getCustomizationFull(OranjeFace.app(), data, "").getChildList();
        Custom.updateCustomVisibility(data, painter.getAmbientManager());
        Bitmap frame = painter.getWidgetImage(new Rect(0, 0, 320, 320));

        assertEquals(320, frame.getWidth());
        assertPixel(frame, 40, 160, ORANGE);          // colorfill background chosen by Color: orange
        // The frame's centre is (160,160). At 9:00 the hour hand points left, to x 120, and the
        // minute hand points up, to y 100. At 15 s the second hand points right, to x 240.
        assertPixel(frame, 120, 160, RED_HOUR);       // hour hand at 9 points left
        assertPixel(frame, 161, 100, YELLOW_MIN);     // minute hand points up
        assertPixel(frame, 240, 160, CYAN_SEC);       // second hand at 15 s points right
        assertPixel(frame, 160, 160, 0xFFFFFFFF);     // circle colorfill cap
        // (261,59) is upper right and (59,59) is its mirror in the upper left, so a half-covered
        // arc shows green on one side and the orange background on the other.
        assertPixel(frame, 261, 59, GREEN_ARC);       // watch battery 50%: the arc covers the right half
        assertPixel(frame, 59, 59, ORANGE);           // ... and not the left
        assertPixel(frame, 100, 112, PURPLE_LOGO);    // image
        assertPixel(frame, 100, 122, BLACK);          // its shadow, 4 px below
        assertPixel(frame, 220, 120, PINK_AM);        // text-image "[a]" = AM

        assertTrue("12 h time", whitePixels(frame, 100, 182, 120, 40) > 100);
        assertTrue("date", whitePixels(frame, 90, 226, 140, 20) > 30);
        assertEquals("9:00", object(data, "time_12").drawProcess().text);
        assertEquals("Thu 14 - 20%", object(data, "date").drawProcess().text);
        assertEquals("80%", object(data, "phone_battery").drawProcess().text);
        assertEquals("20\u00b0", object(data, "weather").drawProcess().text);
        assertEquals("72 bpm", object(data, "heart").drawProcess().text);
        assertEquals("1234 st", object(data, "steps").drawProcess().text);
        for (String name : new String[] {"phone_battery", "weather", "heart", "steps"}) {
            BaseWatchObject o = object(data, name);
            Rect r = new Rect();
            // The object's float bounds are rounded to a Rect; each info object must have more
            // than 10 near-white pixels inside its own area.
            o.getRect().round(r);
            assertTrue(name, whitePixels(frame, r.left, r.top, r.width(), r.height()) > 10);
        }
        // The face declares that it needs the battery, the current weather and the heart-rate
        // sensor.
        assertTrue(data.needBattery() && data.needCurrentWeahter() && data.needHeartRateSensor());
    }
}
