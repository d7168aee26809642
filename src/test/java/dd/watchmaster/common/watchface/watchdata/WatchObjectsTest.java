/*
 * Builds a small watch face per test and checks single frames of its objects under Robolectric:
 * face writes the given fields and objects as data.json beside a copy of the bundled am.png, loads
 * it with ClockWidgetUtil.getWidgetData and sets 320 by 320 bounds, then each test looks objects
 * up by name and calls drawProcess or draw.
 */
package dd.watchmaster.common.watchface.watchdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import dd.watchdesigner.WatchMasterWearApp;
import dd.watchmaster.common.watchface.ClockWidgetUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Objects of a face written for the case, read as the watch reads a face: data.json beside the bundled face's images. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchMasterWearApp.class)
public class WatchObjectsTest {

    /**
     * faceFields goes in front of "objects", so it must be empty or end with a comma. Every call
     * rewrites the same case folder, which is why the image copy replaces an existing file.
     */
    private static WatchData face(String faceFields, String objects) throws Exception {
        File bundled = new File(OranjeFace.install().getWidgetPath());
        File dir = new File(bundled.getParentFile(), "case");
        dir.mkdirs();
        Files.copy(new File(bundled, "am.png").toPath(), new File(dir, "am.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(dir, "data.json").toPath(), ("{\"title\":\"Case\",\"width\":320,\"height\":320," + faceFields
                + "\"objects\":[" + objects + "]}").getBytes("UTF-8"));
        WatchData data = ClockWidgetUtil.getWidgetData(OranjeFace.app(), dir);
        data.getCalendar();
        data.updateBoundIfNecessary(new Rect(0, 0, 320, 320));
        return data;
    }

    @Test
    public void drawProcessLeavesTheSharedCalendarZoneAndEachFrameItsOwnPosition() throws Exception {
        // Etc/GMT+5 is UTC minus five hours and Etc/GMT-5 is UTC plus five, so the dual zone lies
        // across UTC from the default zone and is at least five hours off its raw offset.
        WatchData data = face("", "{\"name\":\"dual\",\"type\":\"text\",\"text\":\"[H1][H2]\",\"option\":[\"dual_time\"],"
                + "\"timeZone\":\"" + (TimeZone.getDefault().getRawOffset() >= 0 ? "Etc/GMT+5" : "Etc/GMT-5") + "\","
                + "\"position\":[\"{battery_watch}\",\"0\",\"100\",\"20\"]},"
                + "{\"name\":\"local\",\"type\":\"text\",\"text\":\"[H1][H2]\",\"position\":[\"0\",\"40\",\"100\",\"20\"]}");
        InstantData.getInstance().globalBatteryWatch = 10;
        BaseWatchObject.DrawData first = OranjeFace.object(data, "dual").drawProcess();
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(data.getCalendar().getTimeInMillis());
        // The local object is drawn after the dual-zone one, yet it must still show the default
        // zone's two-digit hour for the same instant.
        assertEquals(String.format("%02d", local.get(Calendar.HOUR_OF_DAY)), OranjeFace.object(data, "local").drawProcess().text);

        InstantData.getInstance().globalBatteryWatch = 20;
        BaseWatchObject.DrawData second = OranjeFace.object(data, "dual").drawProcess();
        // The first frame keeps left 10 after {battery_watch} moved the object to 20, so each call
        // must return its own DrawData.
        assertEquals(10, first.position.left, 0);
        assertNotEquals("a moved object is a changed frame", first, second);
    }

    @Test
    public void textKeepsTheCustomColorAndSpacesLettersAtItsOwnSize() throws Exception {
        WatchData data = face("\"customColor\":\"#00FF00\",", "{\"name\":\"t\",\"type\":\"text\",\"text\":\"12\",\"color\":\"#FFFFFF\","
                + "\"custom\":[\"color\"],\"textSize\":40,\"letterSpacing\":10,\"position\":[\"0\",\"0\",\"200\",\"60\"]}");
        TextWatchObject text = (TextWatchObject) OranjeFace.object(data, "t");
        text.drawProcess();
        Paint paint = text.getPaint();
        // Listing "color" in custom makes the face's #00FF00 replace the object's #FFFFFF, and it
        // is read back as opaque green.
        assertEquals(0xFF00FF00, paint.getColor());
        // The expected spacing is 10 pixels divided by the width of a space in the object's paint;
        // for example, a 20 pixel space gives 0.5.
        assertEquals(10 / paint.measureText(" "), paint.getLetterSpacing(), 0.001);
    }

    @Test
    public void imagesWithoutResourcesOrWithAnEmptyKeyStillDraw() throws Exception {
        WatchData data = face("", "{\"name\":\"bare\",\"type\":\"image\",\"position\":[\"0\",\"0\",\"10\",\"10\"]},"
                + "{\"name\":\"ampm\",\"type\":\"image_text\",\"text\":\"[a]!\",\"resources\":{\"\":\"am.png\",\"AM\":\"am.png\",\"PM\":\"am.png\"},"
                + "\"position\":[\"0\",\"0\",\"40\",\"20\"]}");
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        OranjeFace.object(data, "bare").draw(canvas);
        Thread draw = new Thread(() -> OranjeFace.object(data, "ampm").draw(canvas));
        draw.setDaemon(true);
        draw.start();
        // A draw that never returns leaves this thread alive, so the 5 s join turns a hang into a
        // failed assertion, and the daemon flag lets the JVM exit anyway.
        draw.join(5000);
        assertFalse("the text-image draw ends", draw.isAlive());
    }
}
