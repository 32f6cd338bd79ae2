package com.daltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.sybenia.R;

import org.junit.Test;

public class GpioFragFragmentTest extends PageMoves {
    /**
     * The chosen half of a pair gets its side's shape: LEFT marks In or Low, RIGHT marks Out or
     * High.
     */
    private static final int LEFT = R.drawable.shape_button_left_select, RIGHT = R.drawable.shape_button_right_select;

    /** The pins as the device has them, direction and level set, changes on the board seen. */
    @Test
    public void drivesThePins() {
        openPage(3);
        // Page 3 is the GPIO page. Pin 5 showing its state means the device's values have reached
        // the screen.
        waitFor(() -> bg(R.id.DirIn_5) == LEFT);
        assertEquals(RIGHT, bg(R.id.DirOut_0)); // pins 0..2 outputs, low
        assertEquals(LEFT, bg(R.id.StateLow_2));
        assertEquals(RIGHT, bg(R.id.StateHigh_3)); // 3..5 inputs, high
        // Timed from here: the change event must show the new level well before the 5 s poll.
        long t = SystemClock.uptimeMillis();
        device.setGpioInput(3, 0);
        device.sendParamChange(5); // told at once, before the next poll
        waitFor(() -> bg(R.id.StateLow_3) == LEFT);
        assertTrue(SystemClock.uptimeMillis() - t < 1000);

        tap(main, R.id.StateHigh_1);
        // getGpio(pin, true) is the direction (1 in, 0 out); false gives the level (1 high).
        assertEquals(1, device.getGpio(1, false));
        assertEquals(RIGHT, bg(R.id.StateHigh_1));
        tap(main, R.id.DirOut_4);
        tap(main, R.id.StateLow_4);
        assertEquals(0, device.getGpio(4, true));
        assertEquals(0, device.getGpio(4, false));
        assertEquals(LEFT, bg(R.id.StateLow_4));

        device.setGpioInput(5, 0); // seen at the next 5 s poll
        // No change event is sent, so only the poll brings this level.
        idle(5000);
        waitFor(() -> bg(R.id.StateLow_5) == LEFT);
        tap(main, R.id.DirIn_0);
        assertEquals(1, device.getGpio(0, true));
        assertEquals(LEFT, bg(R.id.DirIn_0));
    }

    /** The level of an input pin cannot be set: the device refuses and the screen keeps its level. */
    @Test
    public void inputLevelIsRefused() {
        openPage(3);
        waitFor(() -> bg(R.id.DirIn_5) == LEFT);
        tap(main, R.id.StateLow_3);
        assertEquals(1, device.getGpio(3, false));
        assertEquals(RIGHT, bg(R.id.StateHigh_3));
        tap(main, R.id.DirIn_2);
        tap(main, R.id.StateHigh_2);
        assertEquals(0, device.getGpio(2, false));
        assertEquals(LEFT, bg(R.id.StateLow_2));
    }
}
