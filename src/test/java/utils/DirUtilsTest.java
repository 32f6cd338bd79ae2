/*
 * Checks where DirUtils puts files: a sybenia folder on external storage with snap and record
 * under it, and timestamped file names. It also checks that both subfolders are made on
 * construction and made again by getPicturePath after deletion.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import testing.AppTest;

public class DirUtilsTest extends AppTest {
    @Test
    public void namesAndFolders() throws Exception {
        DirUtils dir = app().mDir;
        // The stamp is year-month-day, then hour-minute-second, then a two- or three-digit tail.
        String root = dir.mRootPath, stamp = "\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d-\\d{2,3}";
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/sybenia", root);
        assertEquals(root + "/snap", dir.getPicturePath());
        assertEquals(root + "/record", dir.getRecordPath());
        assertTrue(dir.getPictureSaveFileName().matches(Pattern.quote(root + "/snap/") + stamp + "\\.jpg"));
        // Recording names carry no extension here; the client's startRecord adds .avi itself.
        assertTrue(dir.getRecordSaveFileName().matches(Pattern.quote(root + "/record/") + stamp));

        File top = Files.createTempDirectory("dirs").toFile(), own = new File(top, "app");
        dir = new DirUtils(own.getPath());
        assertTrue(new File(own, "snap").isDirectory() && new File(own, "record").isDirectory());
        // Children go first because File.delete fails on a folder that is not empty, and the next
        // call must then recreate them.
        new File(own, "snap").delete();
        new File(own, "record").delete();
        own.delete();
        dir.getPicturePath();
        assertTrue(new File(own, "snap").isDirectory() && new File(own, "record").isDirectory());
    }
}
