/*
 * Tests the main screen's function bar against the test device: live view, snapshot, recording
 * with its free-space limit, warnings when no device is connected, and the device's own key
 * events. The static helpers are also imported by other test classes. They set the phone's free
 * space, grant storage access, list the files an action added to a folder, read the visible lines
 * of the latest dialog, sample a live-view pixel and compare a view's background with a drawable.
 * File checks take a list of names before an action and compare it afterwards, so each test
 * records the folder before it taps.
 */
package com.daltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppTest;

/** On the main screen: live view, snapshot, record, the device's keys. */
public class FunctionBarTest extends AppTest {

    /** Sets the phone's free space in MB (the data partition, blocks of 4096 bytes). */
    public static void freeSpace(int mb) {
        // The total is 1<<20 blocks, 4 GiB at 4096 bytes. Free and available are both mb*256
        // blocks, because 256 blocks of 4096 bytes make one MiB: for mb = 50 that is 12800 blocks,
        // or 52,428,800 bytes. Each call replaces the stats for the data directory, so a later
        // call can lower or raise the space in the middle of a test.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, mb * 256, mb * 256);
    }

    /** The user allows the storage access that the app asked for at its start. */
    public static MainActivity allowStorage(MainActivity main) {
        // The app must already have asked for permission with request code 124; any other code
        // fails the test.
        assertEquals(124, shadowOf(main).getLastRequestedPermission().requestCode);
        // The grant is made in the shadow application first, so when the callback is then called
        // directly with 124 and empty arrays, both permissions already read as granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(124, new String[0], new int[0]);
        return main;
    }

    /** Files in dir that are not in before. */
    public static List<File> added(String dir, List<String> before) {
        List<File> out = new ArrayList<>();
        // Files are matched by name only, so a file that existed before and was rewritten is not
        // counted. The directory must exist, since File.listFiles returns null for a missing one.
        for (File f : new File(dir).listFiles())
            if (!before.contains(f.getName())) out.add(f);
        return out;
    }

    /**
     * Returns the names in dir as a fixed-size list, taken before an action so that added can tell
     * which files are new. Like added, it needs dir to exist.
     */
    public static List<String> names(String dir) {
        return Arrays.asList(new File(dir).list());
    }

    /** The lines of the dialog on screen. */
    public static String dialog() {
        // This is the latest dialog created in the test, and it must still be showing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        String s = "";
        // Checks the title and then the first two content lines, appending each visible one with a
        // trailing bar. A title plus one content line gives "T|C|", and a dialog with none visible
        // gives "". All three ids must exist in the dialog.
        for (int id : new int[] {R.id.TitleTextView, R.id.ContentTextView0, R.id.ContentTextView1})
            if (d.findViewById(id).getVisibility() == View.VISIBLE)
                s += ((TextView) d.findViewById(id)).getText() + "|";
        return s;
    }

    /** A pixel of the live view's picture. */
    public static int streamPixel(Activity a) {
        View stream = ((ViewGroup) a.findViewById(R.id.VideoLayout)).getChildAt(0);
        assertEquals(View.VISIBLE, stream.getVisibility());
        // The stream view is the first child of the video layout. A zero width or height makes
        // Bitmap.createBitmap throw.
        Bitmap b = Bitmap.createBitmap(stream.getWidth(), stream.getHeight(), Bitmap.Config.ARGB_8888);
        stream.draw(new Canvas(b));
        // Samples the point a quarter across and a quarter down, for example (160, 120) in a
        // 640x480 view; callers compare it with black to see that a frame was drawn.
        return b.getPixel(b.getWidth() / 4, b.getHeight() / 4);
    }

    /** Whether the view's background looks like that drawable. */
    public static boolean shows(View v, int drawable) {
        // The background is copied through its constant state, so setting bounds while rendering
        // does not move the view's own background. Bitmap.sameAs then needs equal size, equal
        // config and every pixel equal.
        return pixels(v.getBackground().getConstantState().newDrawable()).sameAs(pixels(v.getContext().getDrawable(drawable)));
    }

    private static Bitmap pixels(Drawable d) {
        // Drawing at 16x16 means drawables that differ only in detail lost at that size count as
        // the same.
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 16, 16);
        d.draw(new Canvas(b));
        return b;
    }

    @Test
    public void liveViewShowsFramesAndVideoBall() {
        // Set before launch so the screen is built with the ball shown.
        app().mConf.setVideoBallShow(true);
        MainActivity main = launchConnected();
        // A pixel that is not black means a frame reached the live view.
        assertNotEquals(Color.BLACK, streamPixel(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.VideoBallLayout).getVisibility());
        // The fps count starts at "0" and changes once frames are counted; waiting for that avoids
        // racing the first reading.
        waitFor(() -> !text(main, R.id.VideoBallFpsTextView).equals("0"));
        assertTrue(Integer.parseInt(text(main, R.id.VideoBallFpsTextView)) > 0);
        // The rate reads as digits and dots with an optional K, for example "12.5KB/s" or
        // "900B/s".
        assertTrue(text(main, R.id.VideoBallBpsTextView).matches("[0-9.]+K?B/s"));
    }

    @Test
    public void snapshotSavesJpegThumbnailAndShutter() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // The listener is installed before launch, so every media player created afterwards is
        // captured, the shutter sound included.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MainActivity main = allowStorage(launchConnected());
        String dir = app().mDir.getPicturePath();
        // Names are taken before the tap, so added returns only the new shot.
        List<String> before = names(dir);
        tap(main, R.id.SnapTextView);
        List<File> shots = added(dir, before);
        assertEquals(1, shots.size());
        assertTrue(shots.get(0).getName().endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(shots.get(0).getPath()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ThumbnailImageView).getVisibility());
        assertEquals(1, sounds.size());
        idle(500);
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState()); // released once played
        assertEquals(View.VISIBLE, main.findViewById(R.id.ThumbnailImageView).getVisibility());
        // Exactly one player was made for the shot. At 500 ms it has played and been released
        // while the thumbnail still shows; by 1200 ms in all the thumbnail is gone, so it hides
        // somewhere between the two.
        idle(700);
        assertEquals(View.GONE, main.findViewById(R.id.ThumbnailImageView).getVisibility());
    }

    @Test
    public void recordWritesVideoCountsTimeAndStops() {
        // 1000 MB keeps recording above its free-space limit for the whole test.
        freeSpace(1000);
        MainActivity main = allowStorage(launchConnected());
        String dir = app().mDir.getRecordPath();
        List<String> before = names(dir);
        tap(main, R.id.RecordTextView);
        assertEquals(View.VISIBLE, main.findViewById(R.id.RecordTimeTextView).getVisibility());
        // The pressed look is compared by pixels through shows, not by resource id.
        assertTrue(shows(main.findViewById(R.id.RecordTextView), R.drawable.record_pressed));
        idle(2000);
        // After 2000 ms of looper time, the clock reads two whole seconds in hh:mm:ss.
        assertEquals("00:00:02", text(main, R.id.RecordTimeTextView));
        tap(main, R.id.RecordTextView);
        List<File> videos = added(dir, before);
        assertEquals(1, videos.size());
        // More than 10000 bytes shows that video data was written, not just an empty file.
        assertTrue(videos.get(0).length() > 10000);
        assertEquals(View.GONE, main.findViewById(R.id.RecordTimeTextView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ThumbnailImageView).getVisibility());
        assertTrue(shows(main.findViewById(R.id.RecordTextView), R.drawable.record_normal));
    }

    @Test
    public void recordNeedsFiftyMegabytesFree() {
        // 50 MB still lets recording start. At 49 MB a running recording stops within a second and
        // a new one is refused, both with the same two-line dialog.
        freeSpace(50);
        MainActivity main = allowStorage(launchConnected());
        tap(main, R.id.RecordTextView);
        assertTrue(app().mClient.isRecord());
        freeSpace(49);
        // Within 1000 ms the app has checked the space again and stopped recording.
        idle(1000);
        assertFalse(app().mClient.isRecord());
        assertEquals("无法录像|存储空间不足|", dialog());
        // Dismissed so that the next dialog() call reads the new dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        tap(main, R.id.RecordTextView);
        assertFalse(app().mClient.isRecord());
        assertEquals("无法录像|存储空间不足|", dialog());
    }

    @Test
    public void functionBarWarnsWhenNotConnected() {
        // launch() starts without a connection, unlike launchConnected.
        MainActivity main = launch();
        // Each of the four buttons shows the same one-line warning, which is dismissed before the
        // next tap.
        for (int id : new int[] {R.id.SnapTextView, R.id.RecordTextView, R.id.AudioTextView, R.id.FullScreenTextView}) {
            tap(main, id);
            assertEquals("设备未连接，请先连接设备|", dialog());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the taps switched on recording or listening.
        assertFalse(app().mClient.isRecord() || app().mClient.isOpenAudio());
        // Drains every started intent; none may name VideoActivity, so the fullscreen button
        // opened nothing.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(i.getComponent()).contains("VideoActivity"));
    }

    @Test
    public void deviceKeysSnapRecordAndRefreshPages() {
        freeSpace(1000);
        MainActivity main = allowStorage(launchConnected());
        String pics = app().mDir.getPicturePath(), recs = app().mDir.getRecordPath();
        List<String> picsBefore = names(pics), recsBefore = names(recs);
        // A parameter change of 32 from the device ends in one new picture.
        device.sendParamChange(32);
        idle(100);
        assertEquals(1, added(pics, picsBefore).size());
        // A change of 33 starts recording and the clock reads one second after 1100 ms. A second
        // 33 stops it and leaves one new video.
        device.sendParamChange(33);
        idle(1100);
        assertEquals("00:00:01", text(main, R.id.RecordTimeTextView));
        device.sendParamChange(33);
        idle(100);
        assertFalse(app().mClient.isRecord());
        assertEquals(1, added(recs, recsBefore).size());
        // The fps is changed in the client only; change 1 then makes the page show the client's 7.
        app().mClient.Video_setFps(7);
        device.sendParamChange(1);
        idle(100);
        assertEquals("7", text(main, R.id.FpsTextView));
    }

    @Test
    public void byte2HexStr() {
        // 0xFF as a byte is -1, yet it prints as "FF". Digits are upper case, and pairs are joined
        // by single spaces with none at the end. The count limits how many bytes are printed, and
        // 0 gives an empty string.
        byte[] b = {0x0A, (byte) 0xFF, 0x00, 0x7F};
        assertEquals("0A FF 00 7F", MainActivity.byte2HexStr(b, 4));
        assertEquals("0A FF", MainActivity.byte2HexStr(b, 2));
        assertEquals("", MainActivity.byte2HexStr(b, 0));
    }
}
