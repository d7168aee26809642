/*
 * Covers the phone's main screen: the face preview, the buttons that send the face to the watch
 * and open customize, the install prompt driven by capability events on the Cons bus, and the
 * monthly promo dialog. Started services are read in order from the shadow application's queue
 * through nextService, which also checks that each goes to WatchService. Each expected intent must
 * therefore be taken in the order the activity started it.
 */
package dd.watchdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.Pref;
import dd.watchdesigner.event.BusEvent;
import dd.watchdesigner.oranje.R;
import dd.watchdesigner.service.WatchService;
import dd.watchdesigner.ui.dialog.DialogWatchMaster;
import dd.watchmaster.common.util.CapabilityUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextService() {
        // Takes the oldest unread started service; a null here would fail on getComponent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(WatchService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void showsFaceAppliesItAndOpensCustomize() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView preview = activity.findViewById(R.id.preview);
        // The preview's drawable becomes a RoundImage once the face has loaded in the background;
        // this waits up to 200 × 50 ms, about 10 seconds.
        for (int i = 0; i < 200 && !(preview.getDrawable() instanceof RoundImage); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(320, preview.getDrawable().getIntrinsicWidth());
        // the face's default choice shows: the orange dial, not the blue one
        Bitmap face = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        preview.getDrawable().draw(new Canvas(face));
        // Counts exact pixel matches of the two dial colours over all 320 × 320 = 102,400 pixels;
        // the first colour must cover more than 10,000 of them, the second none.
        int[] pixels = new int[320 * 320], count = new int[2];
        face.getPixels(pixels, 0, 320, 0, 0, 320, 320);
        for (int pixel : pixels) {
            if (pixel == 0xFFFF8C00) count[0]++;
            if (pixel == 0xFF1E3A8A) count[1]++;
        }
        assertTrue(count[0] > 10000);
        assertEquals(0, count[1]);
        // Setup itself asks the service to check whether the wear app is installed.
        assertEquals("check_installed_on_wear", nextService().getAction());

        activity.findViewById(R.id.apply).performClick();
        // Apply starts two services in order: weather first, then send with the face's file and
        // project names.
        assertEquals("weather", nextService().getAction());
        Intent send = nextService();
        assertEquals("send", send.getAction());
        assertEquals("oranje.ldw", send.getStringExtra("fileName"));
        assertEquals("oranje", send.getStringExtra("projectName"));

        activity.findViewById(R.id.customize).performClick();
        assertEquals(CustomizeListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offersInstallWhenTheWatchLacksTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View install = activity.findViewById(R.id.wear_install);
        Cons.getBusInstance().post(new BusEvent.OnCapabilityEvent(CapabilityUtil.CapabilityState.NEED_INSTALL));
        assertEquals(View.VISIBLE, install.getVisibility());
        // Drops the check_installed_on_wear request from setup, so the next read is the install
        // tap's.
        nextService();
        install.performClick();
        assertEquals("wear_install", nextService().getAction());

        Cons.getBusInstance().post(new BusEvent.OnCapabilityEvent(CapabilityUtil.CapabilityState.INSTALLED_ALL_DEVICE));
        assertEquals(View.GONE, install.getVisibility());
    }

    @Test
    public void promoDialogShowsOnceAMonth() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, Pref.getMonth(first));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Moves the stored month one step on, wrapping 12 to 1 (5 becomes 6), so the next launch
        // sees a new month and shows the promo again.
        Pref.setMonth(first, Pref.getMonth(first) % 12 + 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        DialogWatchMaster promo = new DialogWatchMaster(first);
        promo.show();
        // Showing the same dialog object twice must not add its rows a second time, so the child
        // count is compared across the two shows.
        int rows = ((ViewGroup) promo.getView()).getChildCount();
        promo.getDialog().dismiss();
        promo.show();
        assertTrue("shown again", promo.getDialog().isShowing());
        assertEquals("with its text once", rows, ((ViewGroup) promo.getView()).getChildCount());
    }
}
