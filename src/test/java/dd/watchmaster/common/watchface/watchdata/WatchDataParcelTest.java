/*
 * Writes the installed face into an android.os.Parcel through the generated WatchData$$Parcelable
 * and reads it back. Before writing, the face gets its full customization tree, a custom colour
 * and an option. The copy is compared as Gson JSON and spot-checked: title, object count, ambient
 * custom and a function's target. Rebuilding the copy's objects must give the same classes, names
 * and paths in the same order.
 */
package dd.watchmaster.common.watchface.watchdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Parcel;

import com.google.gson.Gson;

import dd.watchdesigner.WatchMasterWearApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The bundled face, with its customization tree, through WatchData$$Parcelable and an android.os.Parcel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchMasterWearApp.class)
public class WatchDataParcelTest {

    @Test
    public void faceSurvivesTheParcelRoundTrip() {
        WatchData data = OranjeFace.install();
        data.customs = Custom.getCustomizationFull(OranjeFace.app(), data, "").getChildList();
        data.customColor = "#123456";
        data.option = new ArrayList<>(List.of(WatchData.Option.update_realtime));

        Parcel parcel = Parcel.obtain();
        new WatchData$$Parcelable(data).writeToParcel(parcel, 0);
        // The read must start from the beginning, where writing began.
        parcel.setDataPosition(0);
        WatchData back = WatchData$$Parcelable.CREATOR.createFromParcel(parcel).getParcel();
        // Read position equal to data size means the reader consumed exactly what the writer
        // wrote, no more and no less.
        assertEquals("the whole parcel is read", parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();

        assertNotSame(data, back);
        // Everything the face file holds (objects, customs with their choices, functions, options)
        Gson gson = new Gson();
        // Equal JSON means every field that Gson serializes survived the round trip.
        assertEquals(gson.toJson(data), gson.toJson(back));
        assertEquals("Oranje", back.getTitle());
        assertEquals(17, back.rawObjects.size());
        Custom ambient = Custom.findCustom(back.customs, "ambient");
        assertEquals(Custom.Customize.ambient, ambient.getCustomize());
        assertEquals(6, ambient.getChildList().size());
        assertEquals("/color:blue", Function.find(back.functions, "logo_tap").getChangeCustom());

        // ... and it builds the same objects again
        back.convertWatchObject();
        // The loop runs over the original's size and indexes the copy, so a copy with fewer
        // objects fails with an index error.
        for (int i = 0; i < data.getObjectList().size(); i++) {
            BaseWatchObject before = data.getObjectList().get(i), after = back.getObjectList().get(i);
            assertEquals(before.getClass(), after.getClass());
            assertEquals(before.getName(), after.getName());
            assertEquals(before.getPath(), after.getPath());
        }
    }
}
