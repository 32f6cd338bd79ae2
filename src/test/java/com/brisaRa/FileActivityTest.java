/*
 * Robolectric tests that drive the file manager from the main activity, using files written into
 * the app's snapshot and record folders with controlled modification times. The first test covers
 * listing, the tabs, swipe-to-delete, opening a picture, zoom and reset, sharing through a content
 * uri, deleting in the viewer and the list reloading from the viewer's result. The second test
 * covers size formatting, which folder entries are listed and in what order, type codes, and
 * playing a recording.
 */
package com.brisaRa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaTix.MainActivity;
import com.sybenia.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import testing.AppTest;
import utils.FileUtils;

public class FileActivityTest extends AppTest {
    private File snap, rec;

    /** Launches with storage allowed and the given files (name, age in minutes) in the app's folders. */
    private MainActivity launchWith(Object... files) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = launch();
        snap = new File(app().mDir.getPicturePath());
        rec = new File(app().mDir.getRecordPath());
        for (File dir : new File[]{snap, rec})
            for (File f : dir.listFiles()) f.delete();
        for (int i = 0; i < files.length; i += 2) {
            String name = (String) files[i];
            File f = new File(name.endsWith(".avi") ? rec : snap, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                b.eraseColor(0xFF000000 | name.hashCode());
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            f.setLastModified(System.currentTimeMillis() - (Integer) files[i + 1] * 60000L);
        }
        return main;
    }

    private FileActivity openFiles(MainActivity main) {
        tap(main, R.id.FileTextView);
        return follow(main, FileActivity.class);
    }

    private String count(FileActivity a) {
        return ((TextView) a.findViewById(R.id.NumberTv)).getText().toString();
    }

    private String name(ListView lv, int i) {
        return ((FileBean) lv.getItemAtPosition(i)).getFileName();
    }

    private void touch(View v, int action, float... xy) {
        // xy holds one x,y pair per pointer, and pointer ids run 0..n−1 in that order.
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pc[i] = new PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private float scale(ZoomImageView z) {
        float[] v = new float[9];
        z.getImageMatrix().getValues(v);
        // The viewer scales uniformly, so the X entry gives the zoom.
        return v[Matrix.MSCALE_X];
    }

    /** The uri the intent hands on opens through the app's FileProvider and gives the file. */
    private void assertServes(Uri uri, File file) throws Exception {
        assertEquals("content", uri.getScheme());
        try (InputStream in = app().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void fileManagerListsDeletesSharesAndOpensPictures() throws Exception {
        FileActivity files = openFiles(launchWith("old.jpg", 30, "new.jpg", 10, "mid.jpg", 20, "clip.avi", 5));
        ListView lv = files.findViewById(R.id.listView);
        // There are three snapshots because the .avi went to the record folder. Newest first puts
        // new.jpg, 10 minutes old, at the top.
        assertEquals("3", count(files));
        assertEquals("new.jpg", name(lv, 0));
        tap(files, R.id.RecordTv);
        assertEquals("1", count(files));
        tap(files, R.id.SnapTv);

        // swipe the oldest row left and tap its delete button
        View row = lv.getChildAt(2);
        float y = row.getTop() + row.getHeight() / 2f;
        for (float x = 300; x >= 100; x -= 40) touch(lv, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        touch(lv, MotionEvent.ACTION_UP, 100, y);
        touch(lv, MotionEvent.ACTION_DOWN, 300, y);
        touch(lv, MotionEvent.ACTION_UP, 300, y);
        idle(100);
        assertEquals("2", count(files));
        assertFalse(new File(snap, "old.jpg").exists());

        // After the delete, row 0 is new.jpg.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        PhotoAlbum album = follow(files, PhotoAlbum.class);
        ZoomImageView z = album.findViewById(R.id.zoom_image_view);
        float fit = scale(z);
        touch(z, MotionEvent.ACTION_DOWN, 140, 200);
        // The second finger goes down at 180, 40 px from the first.
        touch(z, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 140, 200, 180, 200);
        // The fingers spread from 120 to 280 px apart around x 160. Zoom is capped at 4× fit, so
        // the check asks only for more than 1.2×.
        for (int d = 60; d <= 140; d += 20) touch(z, MotionEvent.ACTION_MOVE, 160 - d, 200, 160 + d, 200);
        assertTrue(scale(z) > fit * 1.2f);
        tap(album, R.id.refreshButton);
        assertEquals(fit, scale(z), 0.01f);

        tap(album, R.id.shareButton);
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND, chooser.getAction() + " " + send.getAction());
        assertServes(send.getParcelableExtra(Intent.EXTRA_STREAM), new File(snap, "new.jpg"));

        tap(album, R.id.delectButton);
        assertFalse(new File(snap, "new.jpg").exists());
        // Hands the viewer's result to the file list, which reloads; only mid.jpg remains.
        shadowOf(files).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), null);
        idle(100);
        assertEquals("mid.jpg", name(lv, 0));
        assertEquals(1, lv.getCount());
        assertEquals("1", count(files));

        // the last picture deleted in the viewer leaves an empty list
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        album = follow(files, PhotoAlbum.class);
        tap(album, R.id.delectButton);
        shadowOf(files).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), null);
        idle(100);
        assertEquals("0 0", lv.getCount() + " " + count(files));
    }

    @Test
    public void sizesListingAndCounting() throws Exception {
        FileUtils fu = new FileUtils();
        // The inputs work out as 1536 = 1.5 × 1024, 5<<19 = 2.5 × 2^20 and 3<<30 = 3 × 2^30.
        assertEquals("0B 500.00B 1.50KB 2.50MB 3.00GB", fu.FormetFileSize(0) + " " + fu.FormetFileSize(500) + " "
                + fu.FormetFileSize(1536) + " " + fu.FormetFileSize(5L << 19) + " " + fu.FormetFileSize(3L << 30));
        MainActivity main = launchWith("a.png", 3, "notes.txt", 2, "b.jpg", 1);
        // The count of 3 below shows the subdirectory isn't listed. A missing file reports size 0.
        new File(snap, "sub").mkdir();
        assertEquals(0, fu.getFileSize(new File(snap, "none.jpg").getPath()));
        FileActivity files = openFiles(main);
        ListView lv = files.findViewById(R.id.listView);
        assertEquals("3", count(files));
        // Ages of 1, 2 and 3 minutes give the order b, notes, a. The .txt is listed too, with type
        // 0.
        assertEquals("b.jpg notes.txt a.png", name(lv, 0) + " " + name(lv, 1) + " " + name(lv, 2));
        FileBean b = (FileBean) lv.getItemAtPosition(0);
        assertEquals(fu.FormetFileSize(new File(snap, "b.jpg").length()), b.getSize());
        assertEquals("1 0", b.getType() + " " + ((FileBean) lv.getItemAtPosition(1)).getType());

        // no pictures at all: the recording is still counted and played through the FileProvider
        files.finish();
        // Starts again with only a recording, so the snapshot tab is empty.
        main = launchWith("clip.avi", 1);
        new File(rec, "clip.avi").setLastModified(new GregorianCalendar(2026, 11, 12, 23, 13, 5).getTimeInMillis());
        files = openFiles(main);
        lv = files.findViewById(R.id.listView);
        assertEquals("0", count(files));
        tap(files, R.id.RecordTv);
        assertEquals("1", count(files));
        // The creation time is shown as year.month.day, then two spaces, then 24-hour time.
        assertEquals("2026.12.12  23:13:05", ((FileBean) lv.getItemAtPosition(0)).getCreateTime());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " video/*", play.getAction() + " " + play.getType());
        assertServes(play.getData(), new File(rec, "clip.avi"));
    }
}
