/*
 * Exercises two file helpers of ClockWidgetUtil inside a TemporaryFolder. readFile must return the
 * exact text of a UTF-8 file, and unzip must recreate nested entries even when an archive lacks
 * the entry for their folder.
 */
package dd.watchmaster.common.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClockWidgetUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readFileGivesTheTextOfAFileWithMultiByteCharacters() throws Exception {
        File file = folder.newFile("data.json");
        // The text holds two-byte and three-byte UTF-8 characters, so decoding in another charset,
        // or splitting a character across read buffers, would change the result.
        Files.write(file.toPath(), "{\"title\":\"Oranje \u00e9t\u00e9 \u2600\"}".getBytes("UTF-8"));
        assertEquals("{\"title\":\"Oranje \u00e9t\u00e9 \u2600\"}", ClockWidgetUtil.readFile(file));
    }

    @Test
    public void unzipMakesTheArchiveFolders() throws Exception {
        File archive = folder.newFile("face.ldw");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // "img/" gets its own directory entry, but "fonts/" below gets none, so unzip has to
            // create the "fonts" folder itself for a.ttf.
            zip.putNextEntry(new ZipEntry("img/"));
            zip.putNextEntry(new ZipEntry("img/hand.png"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry("fonts/a.ttf"));
            zip.write(2);
        }
        File target = folder.newFolder("face");
        assertTrue(ClockWidgetUtil.unzip(archive, target));
        assertTrue(new File(target, "img/hand.png").isFile());
        assertTrue(new File(target, "fonts/a.ttf").isFile());
    }
}
