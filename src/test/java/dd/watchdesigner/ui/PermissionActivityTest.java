/*
 * Checks PermissionActivity when it is opened with the body sensors permission in the
 * WatchFaceService.PERMISSION_KEY extra. If the permission is already granted, it finishes at
 * once. Otherwise it requests the permission with its content hidden and shows the content after a
 * denial; the OK button then opens the app's settings details and finishes. The denial is
 * delivered by calling onRequestPermissionsResult directly with the activity's own request code.
 */
package dd.watchdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dd.watchdesigner.WatchMasterWearApp;
import dd.watchdesigner.oranje.R;
import dd.watchdesigner.service.WatchFaceService;

/** PermissionActivity as the face starts it for BODY_SENSORS; the user's answer is played here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchMasterWearApp.class)
public class PermissionActivityTest {
    private static final String BODY_SENSORS = Manifest.permission.BODY_SENSORS;

    private static PermissionActivity launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class)
                .putExtra(WatchFaceService.PERMISSION_KEY, BODY_SENSORS);
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    @Test
    public void closesWhenGranted() {
        // Granting before launch makes the activity finish during setup without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BODY_SENSORS);
        assertTrue(launch().isFinishing());
    }

    @Test
    public void asksThenShowsTheSettingsGuideWhenDeniedForGood() {
        PermissionActivity activity = launch();
        // The shadow records the request, so the test can see which permission was asked for
        // first.
        assertEquals(BODY_SENSORS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_content).getVisibility());

        activity.onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSION, new String[] {BODY_SENSORS},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
        // After a denial the screen stays open to show the guide rather than closing.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.button_ok).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
