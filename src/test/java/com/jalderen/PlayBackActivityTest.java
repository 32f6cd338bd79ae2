/*
 * Robolectric tests of the playback screen and its month calendar. The screen is opened from
 * device settings after a connected main screen is paused behind it. onCard lists the .avi names
 * on the test device's SD card for a month, and the calendar's month label and marked days are
 * compared with it. Seen is a Canvas that a view draws itself onto; it keeps the texts and the
 * last bitmap it is asked to draw, so the tests read the time scale's labels and see that a frame
 * arrived. drag sends a horizontal touch gesture to move the time scale.
 */
package com.jalderen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltaTix.MainActivity;
import com.galneVik.DeviceSettingActivity;
import com.sybenia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import testing.AppTest;

public class PlayBackActivityTest extends AppTest {
    /** Keeps what a view draws: its texts and its last bitmap. */
    private static class Seen extends Canvas {
        final List<String> texts = new ArrayList<>();
        Bitmap bitmap;

        Seen(View v) {
            // A bitmap-backed canvas of the view's size, at least 1x1 so a view with no size still
            // draws; draw runs in the constructor, so the fields are filled once the object is
            // built.
            super(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
            v.draw(this);
        }

        /**
         * These overloads record instead of painting; other draw calls go through as usual.
         */
        @Override public void drawText(String text, float x, float y, Paint paint) { texts.add(text); }
        @Override public void drawBitmap(Bitmap b, Matrix matrix, Paint paint) { bitmap = b; }
    }

    private PlayBackActivity playback() {
        MainActivity main = launchConnected();
        tap(main, R.id.DevSettingTextView);
        DeviceSettingActivity set = follow(main, DeviceSettingActivity.class);
        new Instrumentation().callActivityOnPause(main); // covered now, as on a device
        tap(set, R.id.playbackReLayout);
        PlayBackActivity pb = follow(set, PlayBackActivity.class);
        // Waits for the client to enter playback and idles 1000 ms before opening the calendar.
        waitFor(() -> app().mClient.isPlayback());
        idle(1000);
        tap(pb, R.id.calendarTextView);
        return pb;
    }

    private TextView day(PlayBackActivity pb, int d) {
        // Finds a day cell by its resource name: calendarTextView followed by the day number.
        return pb.findViewById(pb.getResources().getIdentifier("calendarTextView" + d, "id", pb.getPackageName()));
    }

    private TreeSet<Integer> marked(PlayBackActivity pb) {
        TreeSet<Integer> days = new TreeSet<>();
        // A day counts as marked only when its cell is visible and its background was made from
        // the has-data drawable.
        for (int d = 1; d <= 31; d++)
            if (day(pb, d).getVisibility() == View.VISIBLE
                    && shadowOf(day(pb, d).getBackground()).getCreatedFromResId() == R.drawable.bg_calendar_havedata)
                days.add(d);
        return days;
    }

    /** The month shown: "yyyy-M", then the days marked as having recordings. */
    private String shown(PlayBackActivity pb) {
        return ((TextView) pb.findViewById(R.id.dateTextView)).getText() + " " + marked(pb);
    }

    /** The month monthsBack before this one and its days that the SD card has recordings of. */
    private String onCard(int monthsBack) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        // Four-digit year, then two-digit month, so characters 6 and 7 of a matching file name are
        // the day.
        String prefix = String.format("%tY%<tm", c);
        TreeSet<Integer> days = new TreeSet<>();
        for (String name : device.sdcard.list())
            if (name.startsWith(prefix) && name.endsWith(".avi"))
                days.add(Integer.parseInt(name.substring(6, 8)));
        // Month without padding, matching the format of the calendar's label.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + " " + days;
    }

    private void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        // Starts at the view's centre; ten equal ACTION_MOVE steps, then ACTION_UP at x + dx, all
        // with the same event time.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void playbackFromCalendarAndTimeScale() {
        PlayBackActivity pb = playback();
        View video = ((ViewGroup) pb.findViewById(R.id.VideoLayout)).getChildAt(0);
        View scale = pb.findViewById(R.id.PlaybackTimeScalePanel);
        // The video view drew some bitmap, so a frame arrived.
        assertNotNull(new Seen(video).bitmap);
        String today = String.format("%tF", Calendar.getInstance());
        // The time scale starts at today, 12:00:01.
        assertTrue(new Seen(scale).texts.contains(today + " 12:00:01"));
        assertEquals(onCard(0), shown(pb));

        int empty = 1;
        while (marked(pb).contains(empty)) empty++;
        tap(day(pb, empty));
        Calendar c = Calendar.getInstance();
        assertEquals(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + empty + "无录像", ShadowToast.getTextOfLatestToast());

        // to 18:29:01 on the scale (60 dp an hour): the next recording, of 18:30, plays from its start
        drag(scale, -389 * pb.getResources().getDisplayMetrics().density);
        idle(2000);
        // On failure the message lists every drawn text; after 2000 ms the scale has jumped to the
        // recording's start.
        assertTrue(new Seen(scale).texts.toString(), new Seen(scale).texts.contains(today + " 18:30:01"));

        // The first tap turns playback audio on and shows the open icon; the second shows the
        // close icon.
        tap(pb, R.id.audioTextView);
        assertTrue(app().mClient.getPlaybackAudioPlay());
        assertEquals(R.drawable.selector_btn_openaudio, shadowOf(pb.findViewById(R.id.audioTextView).getBackground()).getCreatedFromResId());
        tap(pb, R.id.audioTextView);
        assertEquals(R.drawable.selector_btn_closeaudio, shadowOf(pb.findViewById(R.id.audioTextView).getBackground()).getCreatedFromResId());
    }

    @Test
    public void calendarGoesBackSixMonthsAtMost() {
        PlayBackActivity pb = playback();
        // Each prev tap shows one month further back.
        tap(pb, R.id.prevTextView);
        assertEquals(onCard(1), shown(pb));
        for (int i = 2; i <= 5; i++) tap(pb, R.id.prevTextView);
        assertEquals(onCard(5), shown(pb));
        // A sixth step back is refused with a toast, and the calendar stays at the fifth month
        // back.
        tap(pb, R.id.prevTextView);
        assertEquals("只允许查询最近6个月内的录像情况", ShadowToast.getTextOfLatestToast());
        assertEquals(onCard(5), shown(pb));
        // Five forward steps return to the current month, and one more is refused with a toast.
        for (int i = 1; i <= 5; i++) tap(pb, R.id.lastTextView);
        assertEquals(onCard(0), shown(pb));
        tap(pb, R.id.lastTextView);
        assertEquals("已查询到最新录像", ShadowToast.getTextOfLatestToast());
    }
}
