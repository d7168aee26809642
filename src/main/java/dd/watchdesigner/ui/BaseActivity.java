/*
 * Tints the status bar on Lollipop and newer, plays a slide animation whenever an activity
 * finishes, and on each stop may stop WatchService. The stop check runs only on Android O and
 * newer. It walks this app's tasks and stops the service when a task rooted in a dd.watchdesigner
 * package has this activity on top, or when a task reports no base, no top and no activities.
 */
package dd.watchdesigner.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import java.util.List;

import dd.watchdesigner.oranje.R;
import dd.watchdesigner.service.WatchService;

public class BaseActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The system-bar-backgrounds flag is needed for setStatusBarColor to have any effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override public void finish() {
        super.finish();
        // This pairs with the slide_in_right/slide_out_left used when the preview opens, so
        // leaving slides the screen back out to the right.
        overridePendingTransition(dd.watchmaster.common.R.anim.slide_in_left,
                dd.watchmaster.common.R.anim.slide_out_right);
    }

    @Override protected void onStop() {
        super.onStop();
        // Every stop runs the check, including a stop caused by opening another screen of this
        // app; clearService decides whether the service actually stops.
        clearService();
    }

    // Stops the watch service when this activity was the top of its own task or the task is empty.
    private void clearService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasks) {
                ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                try {
                    // The package test is a substring match, so any package name containing that
                    // text counts as this app's task.
                    if (taskInfo != null && taskInfo.baseActivity != null && taskInfo.baseActivity.getPackageName()
                            .contains("dd.watchdesigner")) {
                        // This is also a substring match: the service stops only when the top
                        // activity's short class name contains this activity's local class name.
                        if (taskInfo.topActivity.getShortClassName().contains(getLocalClassName())) {
                            Intent service = new Intent(this, WatchService.class);
                            stopService(service);
                        }
                    } else if (taskInfo != null &&
                            taskInfo.baseActivity == null &&
                            taskInfo.topActivity == null &&
                            taskInfo.numActivities <= 0) {

                        // A task that reports no base, no top and a count of zero or less is
                        // treated as empty.
                        Intent service = new Intent(this, WatchService.class);
                        stopService(service);
                    }
                } catch (Exception e) {
                    // A failure while checking one task is printed, and the loop goes on to the
                    // next task.
                    e.printStackTrace();
                }
            }
        }
    }
}
