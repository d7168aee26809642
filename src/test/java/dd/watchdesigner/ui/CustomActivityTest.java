/*
 * Drives the wear customize flow on a round screen: the list of options, the list of values for
 * one option, and the preview with its OK and Cancel buttons. The helpers launch a screen and
 * drain the main looper, read the rows' titles, tap a row by title, and look up a value by key in
 * WatchData's customs. Tests start the face with WatchFaceStart so its engine can pick up a saved
 * choice. They then check both the stored customization and the data in the shared
 * WatchDataHolder.
 */
package dd.watchdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import dd.watchdesigner.WatchDataHolder;
import dd.watchdesigner.WatchFaceStart;
import dd.watchdesigner.WatchMasterWearApp;
import dd.watchdesigner.oranje.R;
import dd.watchmaster.common.watchface.watchdata.Custom;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.wear.service.CommonWatchFaceService;

/** The watch's customize screens: CustomActivity → CustomDetailActivity → PreviewActivity, with the face running. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchMasterWearApp.class, qualifiers = "round")
public class CustomActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the holder lives as long as the process: each test's app loads its own face
        ReflectionHelpers.setField(WatchDataHolder.getInstance(), "watchData", null);
        // a thread for each task: the face's messages wait 5 s for nodes and would starve AsyncTask's shared pool
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        }));
    }

    /**
     * Builds the activity through create, start and resume, then idles the main looper so anything
     * posted to the main thread during setup has run before the caller reads views.
     */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Only the rows the list has laid out as children are read, in screen order, so a row outside
     * the visible area would not appear in titles or be found by pick.
     */
    private static List<TextView> items(Activity activity) {
        WearableListView list = activity.findViewById(R.id.wearable_list);
        List<TextView> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) items.add((TextView) list.getChildAt(i).findViewById(R.id.name));
        return items;
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (TextView item : items(activity)) titles.add(item.getText().toString());
        return titles;
    }

    /** Taps the list item with this title and returns the screen it starts. */
    private static Intent pick(Activity activity, String title) {
        // The click goes to the name view's parent, the row itself. With no matching title nothing
        // is clicked, and getNextStartedActivity returns null unless an earlier start is still
        // queued.
        for (TextView item : items(activity))
            if (item.getText().toString().equals(title)) ((View) item.getParent()).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String value(WatchData data, String key) {
        // Returns the value of the first custom with this key, or null when none has it.
        for (Custom custom : data.customs) if (custom.getKey().equals(key)) return custom.getValue();
        return null;
    }

    @Test
    public void okSavesAndTheFaceAppliesItCancelRestores() throws Exception {
        CommonWatchFaceService.Engine face = WatchFaceStart.start();
        CustomActivity options = launch(CustomActivity.class, null);
        assertEquals(Arrays.asList("Ambient Mode", "Color", "Time Format"), titles(options));

        Intent detailIntent = pick(options, "Color");
        CustomDetailActivity detail = launch(CustomDetailActivity.class, detailIntent);
        assertEquals(Arrays.asList("Orange", "Blue"), titles(detail));
        Intent previewIntent = pick(detail, "Blue");
        assertEquals(PreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        launch(PreviewActivity.class, previewIntent).findViewById(R.id.ok).performClick();
        // OK stores the choice synchronously under the face's title, so it can be read straight
        // after the click.
        assertEquals("saved under the face's title", "blue", Custom.getCustomizationData(app, "Oranje").getValue("color", null));
        // The face picks up the change off the main thread, so this polls up to 100 times at 50
        // ms, about 5 seconds, idling the main looper each round to deliver posted work.
        for (int i = 0; i < 100 && !"blue".equals(value(face.getWidgetData(), "color")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the face applies it (update_custom)", "blue", value(face.getWidgetData(), "color"));
        // Feeding the preview's OK result back to the detail screen must finish that screen.
        shadowOf(detail).receiveResult(previewIntent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());

        // Reopened with the saved value blue as its extra; picking Orange changes the holder's
        // shown data at once, before any OK.
        detail = launch(CustomDetailActivity.class, detailIntent.putExtra("value", "blue"));
        previewIntent = pick(detail, "Orange");
        WatchData shown = WatchDataHolder.getInstance().getWatchData(app);
        assertEquals("orange", value(shown, "color"));
        launch(PreviewActivity.class, previewIntent).findViewById(R.id.cancel).performClick();
        // shown is the holder's own object, so Cancel must write the old value back into it, and
        // the stored choice stays blue.
        assertEquals("cancel restores", "blue", value(shown, "color"));
        assertEquals("blue", Custom.getCustomizationData(app, "Oranje").getValue("color", null));
    }

    @Test
    public void okAfterLeavingAndComingBackSavesTheNewChoice() {
        WatchFaceStart.start();
        CustomDetailActivity detail = launch(CustomDetailActivity.class, pick(launch(CustomActivity.class, null), "Color"));
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, pick(detail, "Blue")).setup();
        preview.pause().stop();
        assertEquals("home rolls the preview back", "orange", value(WatchDataHolder.getInstance().getWatchData(app), "color"));
        // OK after restart must still save the value picked before the stop, even though the stop
        // rolled the shown data back.
        preview.restart().resume().get().findViewById(R.id.ok).performClick();
        assertEquals("blue", Custom.getCustomizationData(app, "Oranje").getValue("color", null));
    }

    @Test
    public void previewOutlineIsCenteredInTheViewWhereverItSits() {
        OutlineImageView view = new OutlineImageView(app, null);
        // The view is laid out 100 px from its parent's left edge, 320 wide and 320 tall. Drawing
        // uses view-local coordinates, so a centred outline touches x 0 and x 319 on row 160 of
        // the 320 px frame, not x 100.
        view.layout(100, 0, 420, 320);
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        assertEquals("the outline's left edge", 0xFFD5D5D5, frame.getPixel(0, 160));
        assertEquals("the outline's right edge", 0xFFD5D5D5, frame.getPixel(319, 160));
    }
}
