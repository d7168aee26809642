/*
 * Checks how LdwManager handles downloaded face files in the app's files directory, each named by
 * LdwManager.getProjectFileName from a watch id and a file id. The helper creates an empty file
 * and fails if that file already exists. Tests cover when an update is needed, which file counts
 * as the old one, and that removing one watch's files leaves other watches alone.
 */
package dd.watchmaster.common.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LdwManagerTest {

    private Context context;
    private LdwManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = new LdwManager(context);
    }

    private File file(String wid, String fid) throws Exception {
        File f = new File(context.getFilesDir(), LdwManager.getProjectFileName(wid, fid));
        assertTrue(f.createNewFile());
        return f;
    }

    @Test
    public void onlyAnOlderFileOfTheSameWatchNeedsAnUpdate() throws Exception {
        assertFalse("nothing downloaded yet", manager.needUpdate("w1", "f2"));

        File old = file("w1", "f1");
        // An f1 file of w1 alone makes f2 an update, and that f1 file is the old file.
        assertTrue(manager.needUpdate("w1", "f2"));
        assertEquals(old, manager.getOldFile("w1", "f2"));

        file("w1", "f2");
        assertFalse("current file present", manager.needUpdate("w1", "f2"));
        // Once f2 exists no update is needed, but f1 is still reported as the old file.
        assertEquals(old, manager.getOldFile("w1", "f2"));
    }

    @Test
    public void anotherWatchWhoseIdStartsAlikeIsNotAnOldFile() throws Exception {
        file("w10", "f1");
        // w10 begins with w1, yet its files must not be matched as w1's.
        assertNull(manager.getOldFile("w1", "f2"));
        assertFalse(manager.needUpdate("w1", "f2"));
    }

    @Test
    public void removeOldFileDeletesEveryFileAndSettingOfThatWatchOnly() throws Exception {
        file("w1", "f1");
        file("w1", "f2");
        File other = file("w10", "f1");
        // A preferences file named after the watch id is expected to be cleared by removeOldFile
        // too.
        context.getSharedPreferences("w1", Context.MODE_PRIVATE).edit().putString("k", "v").commit();

        manager.removeOldFile("w1");

        assertEquals(Arrays.asList(other.getName()), Arrays.asList(context.getFilesDir().list()));
        assertNull(manager.getLdwFile("w1", "f2"));
        assertFalse(context.getSharedPreferences("w1", Context.MODE_PRIVATE).contains("k"));
    }
}
