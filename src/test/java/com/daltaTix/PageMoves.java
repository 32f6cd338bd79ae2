package com.daltaTix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sybenia.R;

import org.robolectric.shadows.ShadowDialog;

import testing.AppTest;

/** The user's moves on the main screen's pages: open a page, swipe, drag a bar, pick in a dialog. */
public abstract class PageMoves extends AppTest {
    /**
     * Set by openPage; the helpers below act on it.
     */
    protected MainActivity main;
    private long downTime;
    private float lastX, lastY;

    /** Launches connected with the serial and GPIO pages switched on and shows the given page. */
    protected void openPage(int page) {
        // With both pages on, page 1 is video settings, 2 serial and 3 GPIO, as the tests use
        // them.
        app().mConf.setSerialPageShow(true);
        app().mConf.setGpioPageShow(true);
        main = launchConnected();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page);
        // Lets the page switch settle.
        idle(200);
    }

    protected <V extends View> V view(int id) {
        return main.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The drawable resource that the view's background was made from. */
    protected int bg(int id) {
        // The resource id Robolectric noted when the drawable was loaded.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Puts a finger down on the view at fromX (a share of its width) and moves it to toX. */
    protected void press(View v, float fromX, float toX) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates. The finger moves along the view's middle row.
        float x0 = at[0] + v.getWidth() * fromX, x1 = at[0] + v.getWidth() * toX;
        lastY = at[1] + v.getHeight() / 2f;
        // One downTime serves the whole gesture, from down to up.
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x0);
        // At most 10 px a step, e.g. 300 px makes 31 moves. Equal from and to still makes one
        // move.
        int n = (int) Math.ceil(Math.abs(x1 - x0) / 10) + 1; // a finger's small steps
        // The finger stays down until release() ends the gesture.
        for (int i = 1; i <= n; i++) touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / n);
    }

    protected void release() {
        // Lifts where the last move ended.
        touch(MotionEvent.ACTION_UP, lastX);
        idle(200);
    }

    private void touch(int action, float x) {
        lastX = x;
        main.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, lastY, 0));
    }

    /** Drags the bar's thumb to the given progress and holds it there. */
    protected void drag(int id, int progress) {
        SeekBar s = view(id);
        // Scrolled into view first, so the touches land on the bar.
        s.requestRectangleOnScreen(new Rect(0, 0, s.getWidth(), s.getHeight()), true); // scrolled to
        idle(100);
        // Assumes equal left and right padding. E.g. width 400 and padding 20 give pad 0.05 and
        // span 0.9, so progress 25 of 100 lands 110 px in. The press starts at the current thumb
        // so it catches it.
        float pad = s.getPaddingLeft() / (float) s.getWidth(), span = 1 - 2 * pad;
        press(s, pad + span * s.getProgress() / s.getMax(), pad + span * progress / s.getMax());
    }

    /** Swipes the pages on to the next (or back to the previous) one. */
    protected void swipe(boolean next) {
        // From 90% to 10% of the width to go on.
        press(view(R.id.viewpager), next ? 0.9f : 0.1f, next ? 0.1f : 0.9f);
        release();
    }

    /** Taps the option in the option dialog on show; returns its title and options ("title:a,b,"). */
    protected String pick(String option) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The options are the siblings of ContentTextView0, and each child must be a TextView.
        ViewGroup list = (ViewGroup) d.findViewById(R.id.ContentTextView0).getParent();
        String shown = ((TextView) d.findViewById(R.id.TitleTextView)).getText() + ":";
        TextView hit = null;
        // Hidden options are neither listed nor picked. With a repeated text, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i);
            if (t.getVisibility() != View.VISIBLE) continue;
            shown += t.getText() + ",";
            if (t.getText().toString().equals(option)) hit = t;
        }
        if (hit == null) throw new AssertionError(option + " not in " + shown);
        tap(hit);
        return shown;
    }
}
