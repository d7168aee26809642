/*
 * Posts the location-permission notice twice through the app's NotificationManager and inspects
 * the system NotificationManager's shadow. The first call must post exactly one notification, on a
 * channel the system knows. The second call, made after cancelAll, must post nothing.
 */
package dd.watchmaster.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import dd.watchdesigner.oranje.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationManagerTest {

    @Test
    public void locationNoticeShowsOnlyOnce() {
        Context context = RuntimeEnvironment.getApplication();
        android.app.NotificationManager system = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManager.notificationLocationPermission(context, R.drawable.ic_fab_icon, R.drawable.ic_launcher);
        assertEquals(1, shadowOf(system).size());
        String channel = shadowOf(system).getAllNotifications().get(0).getChannelId();
        // A null channel id passes null to assertNotNull and fails the test. Otherwise the system
        // must return the registered channel for that id.
        assertNotNull("posted on a channel the system has", channel == null ? null : system.getNotificationChannel(channel));
        // Emptying the shadow's list means the final zero can only come from the second call not
        // posting, not from the first notification being dropped.
        system.cancelAll();
        NotificationManager.notificationLocationPermission(context, R.drawable.ic_fab_icon, R.drawable.ic_launcher);
        assertEquals(0, shadowOf(system).size());
    }
}
