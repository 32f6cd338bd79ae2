/*
 * Tests the video settings page, page 1. Format and resolution are picked from option dialogs, and
 * fps, QP and GOP are set by dragging bars. The page also has image controls with an auto switch
 * and a reset. Labels are checked while the finger still holds a bar, and the device and client
 * are checked after release, to see what reached them and how out-of-range values are handled.
 */
package com.daltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybenia.R;

import org.junit.Test;

public class VideoSettingFragmentTest extends PageMoves {
    /** Format, resolution, fps, H264 QP and GOP, an image control's value and auto, reset. */
    @Test
    public void setsTheVideoOnTheDevice() {
        openPage(1);
        tap(main, R.id.FormatRely);
        // The dialog offers YUYV, JPEG and H264, and H264 reaches the device as format 3.
        assertEquals("格式:YUYV,JPEG,H264,", pick("H264"));
        assertEquals("H264", text(R.id.FormatTextView));
        assertEquals(3, device.getInt("format"));
        tap(main, R.id.ResoluRely);
        pick("1280x720");
        assertEquals("1280x720", text(R.id.ResoluTextView));
        assertEquals(1280, device.getInt("width"));

        drag(R.id.FpsSeekBar, 25);
        assertEquals("25", text(R.id.FpsTextView));
        release();
        assertEquals(25, device.getInt("fps"));
        drag(R.id.QpValueSeekBar, 50);
        release();
        drag(R.id.GopValueSeekBar, 100);
        // The GOP bar is offset by 10, so progress 100 shows 110.
        assertEquals("110", text(R.id.GopValueTextView));
        release();
        // QP and GOP reached the device after their releases.
        assertEquals(50, device.getInt("qp"));
        assertEquals(110, device.getInt("gop"));

        // Brightness runs from -64 to 64 on the bar, so progress 84 gives 84 - 64 = 20.
        drag(R.id.BriSeekBar, 84); // brightness -64..64
        assertEquals("20", text(R.id.BriValueTextView));
        release();
        assertEquals(20, app().mClient.VCtrl_getCurValue(0));
        assertEquals("20", text(R.id.BriValueTextView));

        // Turning hue auto on, control 3 in the client, disables the hue bar; turning it off
        // enables the bar again.
        tap(main, R.id.HueAutoRight);
        assertTrue(app().mClient.VCtrl_isAutoCtrl(3));
        assertFalse(view(R.id.HueSeekBar).isEnabled());
        tap(main, R.id.HueAutoLeft);
        assertFalse(app().mClient.VCtrl_isAutoCtrl(3));
        assertTrue(view(R.id.HueSeekBar).isEnabled());

        // Reset brings brightness back to 0, both in the client and on the label.
        tap(main, R.id.VCtrlResetButton);
        assertEquals(0, app().mClient.VCtrl_getCurValue(0));
        assertEquals("0", text(R.id.BriValueTextView));
    }

    /** The bars stay within what the device takes: fps 0 is refused, QP/GOP only with H264, GOP from 10,
     *  an image control whose minimum is above 0 reaches its maximum. */
    @Test
    public void barsKeepToTheDeviceBounds() {
        openPage(1);
        // At the start, the fps bar's maximum label reads 30.
        assertEquals("30", text(R.id.FpsMaxTextView));
        drag(R.id.FpsSeekBar, 0);
        assertEquals("0", text(R.id.FpsTextView));
        release();
        // Fps 0 shows while the bar is held but is refused on release: the device keeps 15 and the
        // label returns to it.
        assertEquals(15, device.getInt("fps"));
        assertEquals("15", text(R.id.FpsTextView));

        // Under JPEG the QP and GOP bars are disabled, so a drag leaves the device's QP at 30.
        assertFalse(view(R.id.QpValueSeekBar).isEnabled()); // JPEG
        assertFalse(view(R.id.GopValueSeekBar).isEnabled());
        drag(R.id.QpValueSeekBar, 40);
        release();
        assertEquals(30, device.getInt("qp"));

        tap(main, R.id.FormatRely);
        pick("H264");
        assertTrue(view(R.id.GopValueSeekBar).isEnabled());
        drag(R.id.GopValueSeekBar, 0);
        release();
        // GOP progress 0 maps to 10, the lowest value the device takes.
        assertEquals(10, device.getInt("gop"));
        assertEquals("10", text(R.id.GopValueTextView));

        // Gamma runs from 72 to 500, so progress 428 gives 72 + 428 = 500, its maximum.
        drag(R.id.GammaSeekBar, 428); // gamma 72..500
        assertEquals("500", text(R.id.GammaValueTextView));
        release();
        assertEquals(500, app().mClient.VCtrl_getCurValue(5));
    }
}
