package dd.watchdesigner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import dd.watchdesigner.Cons;
import dd.watchdesigner.oranje.R;
import dd.watchdesigner.service.WatchService;
import dd.watchmaster.common.watchface.watchdata.Custom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(list).populateItems();
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheFaceOptionsWithTheirChoice() {
        assertEquals(3, list.getCount());
        assertEquals("Dial colour", ((Custom) list.getItemAtPosition(1)).getDescription());
        assertEquals("Orange", text(shadowOf(list).findItemContainingText("Color"), R.id.description));
        assertEquals("12 hour", text(shadowOf(list).findItemContainingText("Time Format"), R.id.description));
        assertNotNull(shadowOf(list).findItemContainingText("Ambient"));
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
        assertEquals("blue", Custom.getCustomizationData(app, "Oranje").getValue("color", null));
        shadowOf(choices).populateItems();
        assertTrue(((CheckBox) shadowOf(choices).findItemContainingText("Blue").findViewById(R.id.checkbox)).isChecked());
        Intent configure = shadowOf(app).getNextStartedService();
        assertEquals(WatchService.class.getName(), configure.getComponent().getClassName());
        assertEquals("configure", configure.getAction());
        Custom sent = new com.google.gson.Gson().fromJson(configure.getStringExtra("configure"), Custom.class);
        assertEquals("blue", sent.getValue("color", null));
        assertEquals("12", sent.getValue("format", null));
    }
}
