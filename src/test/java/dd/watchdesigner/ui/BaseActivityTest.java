/*
 * Checks that CustomizeListActivity stops WatchService on stop only when the system's task list
 * shows that screen on top. The task helper replaces the shadow ActivityManager's app tasks with a
 * single task, so each call must come before the pause and stop it is meant to steer.
 */
package dd.watchdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import dd.watchdesigner.service.WatchService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system's task list: this app's task with the given activity on top. */
    private void task(Class<?> top) {
        // Only baseActivity and topActivity are filled; the base is always MainActivity, and the
        // top is the screen under test.
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = new ComponentName(app, MainActivity.class);
        info.topActivity = new ComponentName(app, top);
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
    }

    @Test
    public void stopsWatchServiceWhenItsScreenIsTheTop() {
        ActivityController<CustomizeListActivity> list = Robolectric.buildActivity(CustomizeListActivity.class).setup();
        task(CustomizeListActivity.class);
        list.pause().stop();
        // getNextStoppedService takes this stop request off the shadow's queue, so the null check
        // below sees only stops made after it.
        assertEquals(WatchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // another screen of the app on top: the service keeps running
        list.start().resume();
        task(CustomizePreviewActivity.class);
        list.pause().stop();
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
