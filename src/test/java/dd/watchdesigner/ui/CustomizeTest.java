/*
 * Exercises the phone-side customize screens, CustomizeListActivity and CustomizePreviewActivity,
 * against the bundled face. openList clears the static Cons.customItemParent so each test loads
 * the face again, waits for the list's adapter, and builds its rows. Tests then find rows by text
 * and click them. They inspect the stored customization, the started activities and the service
 * intents queued on the shadow application.
 */
package dd.watchdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.oranje.R;
import dd.watchdesigner.service.WatchService;
import dd.watchmaster.common.watchface.watchdata.Custom;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CustomizeListActivity listActivity;
    private ListView list;

    @Before
    public void openList() throws Exception {
        Cons.customItemParent = null; // a fresh process: the list loads the face
        listActivity = Robolectric.buildActivity(CustomizeListActivity.class).setup().get();
        list = listActivity.findViewById(R.id.list);
        // The face loads off the main thread; this polls up to 200 times at 50 ms, about 10
        // seconds, until an adapter is set.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // populateItems asks the adapter for each row view, so findItemContainingText has rows to
        // search.
        shadowOf(list).populateItems();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheFaceOptionsWithTheirChoice() {
        assertEquals(3, list.getCount());
        // Position 1 holds the colour option: its Custom carries this description, while the row's
        // description view shows the current choice's name.
        assertEquals("Dial colour", ((Custom) list.getItemAtPosition(1)).getDescription());
        assertEquals("Orange", text(shadowOf(list).findItemContainingText("Color"), R.id.description));
        assertEquals("12 hour", text(shadowOf(list).findItemContainingText("Time Format"), R.id.description));
        assertNotNull(shadowOf(list).findItemContainingText("Ambient"));
    }

    @Test
    public void leavingAndReturningWhileTheFaceLoadsShowsTheListOnceLoaded() {
        Cons.customItemParent = null;
        List<Runnable> loads = new ArrayList<>();
        // Collecting the AsyncTask runnables instead of running them keeps the load pending until
        // after the pause and resume, so the result reaches a screen that has been left and
        // returned to.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<CustomizeListActivity> screen = Robolectric.buildActivity(CustomizeListActivity.class).setup();
        screen.pause().resume();
        loads.forEach(Runnable::run);
        // Idling delivers the finished load to the main thread, where the adapter is then expected
        // to hold the three options.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) screen.get().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void choosingInThePreviewSavesAndConfiguresTheWatch() {
        shadowOf(list).clickFirstItemContainingText("Color");
        Intent intent = shadowOf(listActivity).getNextStartedActivity();
        CustomizePreviewActivity preview = Robolectric.buildActivity(CustomizePreviewActivity.class, intent).setup().get();
        ListView choices = preview.findViewById(R.id.list);
        shadowOf(choices).populateItems();
        assertTrue(((CheckBox) shadowOf(choices).findItemContainingText("Orange").findViewById(R.id.checkbox)).isChecked());

        shadowOf(choices).clickFirstItemContainingText("Blue");
        // A tap on a choice saves it immediately, with no confirm step, under the face's title.
        assertEquals("blue", Custom.getCustomizationData(app, "Oranje").getValue("color", null));
        shadowOf(choices).populateItems();
        assertTrue(((CheckBox) shadowOf(choices).findItemContainingText("Blue").findViewById(R.id.checkbox)).isChecked());
        // The save also starts WatchService with action configure. Its extra is the whole Custom
        // as JSON, carrying the untouched format value 12 along with the new colour.
        Intent configure = shadowOf(app).getNextStartedService();
        assertEquals(WatchService.class.getName(), configure.getComponent().getClassName());
        assertEquals("configure", configure.getAction());
        Custom sent = new com.google.gson.Gson().fromJson(configure.getStringExtra("configure"), Custom.class);
        assertEquals("blue", sent.getValue("color", null));
        assertEquals("12", sent.getValue("format", null));
    }

    @Test
    public void tapOnThePreviewRunsTheFaceFunction() {
        shadowOf(list).clickFirstItemContainingText("Color");
        Intent intent = shadowOf(listActivity).getNextStartedActivity();
        View face = Robolectric.buildActivity(CustomizePreviewActivity.class, intent).setup().get().findViewById(R.id.preview);
        // Gives the preview 100 ms of main-looper time so the work it has scheduled has run before
        // the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the face's logo (70,104 60x16 on the 320 face) changes the colour to blue
        float x = 100 * face.getWidth() / 320f, y = 112 * face.getWidth() / 320f;
        long now = SystemClock.uptimeMillis();
        face.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down, then up 50 ms later at the same point, makes a tap; the face's function is
        // expected to set Cons.customItem's value.
        face.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("blue", Cons.customItem.getValue());
    }
}
