/*
 * Resolves NotificaionService through its INTENT_ACTION within the app's own package, then creates
 * and starts it with a "pushObjectId" extra, binds and posts a second id, and restarts it with no
 * intent; apart from the resolve check, the test passes as long as no call throws.
 */
package dd.watchdesigner.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificaionServiceTest {

    @Test
    public void bindsAndTakesPost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(NotificaionService.INTENT_ACTION).setPackage(app.getPackageName());
        assertEquals(NotificaionService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        NotificaionService service = Robolectric.buildService(NotificaionService.class, intent.putExtra("pushObjectId", "p1"))
                .create().startCommand(0, 1).get();
        // For a binder from the same process, asInterface returns the stub itself, so post("p2")
        // runs directly on this thread.
        IPushAidlInterface.Stub.asInterface(service.onBind(intent)).post("p2");
        // the system restarts a sticky service with no intent
        service.onStartCommand(null, 0, 2);
    }
}
