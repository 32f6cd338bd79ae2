/*
 * Robolectric tests for the system settings screen reached from the main screen. Its switches are
 * stored in the app configuration, and returning from it rebuilds the main screen, whose pager
 * pages and indicator dots follow those switches. The test holds its own ActivityController for
 * the main screen because back() must destroy the old instance and build a new one from the
 * CLEAR_TOP intent, as Android does, while the client link stays up. dots() renders the indicator
 * as a short string for comparison.
 */
package com.galneVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.daltaTix.MainActivity;
import com.daltaTix.PageMoves;
import com.sybenia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import utils.ConfUtils;

public class SystemSettingActivityTest extends PageMoves {
    private static final int[] DOTS = {R.id.DotButton0, R.id.DotButton1, R.id.DotButton2, R.id.DotButton3, R.id.DotButton4};
    /**
     * Controller of the main screen now on top; back() replaces it.
     */
    private ActivityController<MainActivity> shown;

    private void launchMain() {
        // A stored address, password and connected status make the main screen connect on start;
        // the method then waits for the link.
        app().mConf.setConnectAddress(device.address);
        app().mConf.setConnectPasswd("chird");
        app().mConf.setConnectStatue(true);
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        main = shown.get();
        waitFor(() -> app().mClient.isConnect());
    }

    /** From the main page's button; the main screen goes to the background. */
    private SystemSettingActivity openSettings() {
        tap(main, R.id.SystemSettingTextView);
        SystemSettingActivity s = follow(main, SystemSettingActivity.class);
        // Pauses and stops the main screen, as being covered would on a device.
        shown.pause().stop();
        return s;
    }

    /** Back starts MainActivity with CLEAR_TOP: Android ends the old main screen and builds a new one. */
    private void back(SystemSettingActivity s) {
        tap(s, R.id.BackTv);
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Destroying the old main screen must leave the client connected, as the next line checks.
        shown.destroy();
        assertTrue(app().mClient.isConnect());
        // Building from next gives the new main screen the same intent that Back started.
        shown = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = shown.get();
        idle(200);
    }

    /** Dots shown, and the index of the lit one. */
    private String dots() {
        String s = "";
        for (int i = 0; i < DOTS.length; i++) {
            // One character per visible dot, "*" for the lit one: two visible dots with the first
            // lit give "*o", and hidden dots add nothing.
            if (view(DOTS[i]).getVisibility() == View.VISIBLE) s += bg(DOTS[i]) == R.drawable.shape_dot_select ? "*" : "o";
        }
        return s;
    }

    private int bgOf(SystemSettingActivity s, int id) {
        // The resource a view's background was made from, which tells which button of a switch
        // pair is selected.
        return shadowOf(s.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Switching the serial and GPIO pages on gives 4 pages and 4 dots,
     *  the link stays; swiping moves the lit dot. */
    @Test
    public void switchesRebuildTheMainScreen() {
        launchMain();
        // Two pages at first.
        assertEquals("*o", dots());
        SystemSettingActivity s = openSettings();
        tap(s, R.id.ShowSerialTextView);
        tap(s, R.id.ShowGpioTextView);
        back(s);
        // Showing serial and GPIO gives four pages.
        assertEquals("*ooo", dots());
        assertTrue(app().mClient.isConnect());

        swipe(true);
        assertEquals("o*oo", dots());
        // From page 1, two forward swipes reach page 3, the last; the third finds no page beyond,
        // so the fourth dot stays lit.
        swipe(true);
        swipe(true);
        swipe(true);
        assertEquals("ooo*", dots());
        // The last page is the one holding DirIn_0.
        assertTrue(view(R.id.DirIn_0).isShown());
        swipe(false);
        assertEquals("oo*o", dots());
        // The pager's current item agrees with the lit dot, index 2.
        assertEquals(2, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
    }

    /** The switches show what is stored, are kept in the configuration and applied to the main screen. */
    @Test
    public void switchesPersistAndApply() {
        launchMain();
        SystemSettingActivity s = openSettings();
        assertEquals("v1.0", text(s, R.id.VersionTextView));
        // The stored defaults, read from which button of each pair has a select shape: video
        // settings shown, serial hidden.
        assertEquals(R.drawable.shape_button_right_select, bgOf(s, R.id.ShowVideoSettingTextView));
        assertEquals(R.drawable.shape_button_left_select, bgOf(s, R.id.HideSerialTextView));
        tap(s, R.id.HideVideoSettingTextView);
        tap(s, R.id.ShowVideoBallTextView);
        tap(s, R.id.CloseSnapMusicTextView);
        tap(s, R.id.hometodisconnctTextView);
        // A new ConfUtils reads back what the taps stored, not what the screen holds in memory.
        ConfUtils stored = new ConfUtils(app());
        assertFalse(stored.getVideoParamSetPageShow());
        assertTrue(stored.getVideoBallShow());
        assertFalse(stored.getOpenSnapMusic());
        assertEquals(1, stored.getTouchHomeKeyProcess());

        back(s);
        // With the video settings page hidden, only one dot remains.
        assertEquals("*", dots());
        assertEquals(View.VISIBLE, view(R.id.VideoBallLayout).getVisibility());
        // Reopening the screen shows the stored switch states.
        s = openSettings();
        assertEquals(R.drawable.shape_button_left_select, bgOf(s, R.id.HideVideoSettingTextView));
        assertEquals(R.drawable.shape_button_right_select, bgOf(s, R.id.ShowVideoBallTextView));
        assertEquals(R.drawable.shape_button_left_select, bgOf(s, R.id.hometodisconnctTextView));
    }
}
