/*
 * Tests the serial page against the test device, which echoes what it is sent. The tests cover
 * opening and closing the port, port settings chosen through option dialogs, sending as text or
 * hex, byte counters, clearing, and timed auto-send. Each test opens page 2 through PageMoves and
 * opens the port by tapping its button. It then sends by typing into whichever send field the mode
 * shows and tapping send. Warnings are read from the first content line of the latest dialog.
 */
package com.daltaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.sybenia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SerialFragmentTest extends PageMoves {
    /**
     * Sets the text in one step rather than by key events.
     */
    private void type(int id, String s) {
        ((EditText) view(id)).setText(s);
    }

    private void send(String s) {
        // Text mode shows SendEditText and hex mode shows the hex field; whichever is shown gets
        // the input.
        type(view(R.id.SendEditText).isShown() ? R.id.SendEditText : R.id.SendHexEditText, s);
        tap(main, R.id.SendButton);
    }

    private String warning() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ContentTextView0)).getText().toString();
    }

    /** Open, port settings, send, the board's echo received, auto-send, close. */
    @Test
    public void talksToTheSerialPort() {
        openPage(2);
        // The tap opens the port, and the button's label switches to the close label.
        tap(main, R.id.SerialTextView);
        assertEquals("关闭串口", text(R.id.SerialTextView));
        tap(main, R.id.SpeedTextView);
        pick("9600");
        tap(main, R.id.ParityBitTextView);
        pick("EVEN");
        tap(main, R.id.DataBitTextView);
        // pick returns the title and every visible option, so this checks that only 7 and 8 data
        // bits are offered.
        assertEquals("数据位:7,8,", pick("7"));
        tap(main, R.id.StopBitTextView);
        // Likewise, only 1 and 2 stop bits are offered.
        assertEquals("停止位:1,2,", pick("2"));
        // The labels change after the pick, so the test waits for the last one before reading them
        // all.
        waitFor(() -> text(R.id.StopBitTextView).equals("2位"));
        assertEquals("9600", text(R.id.SpeedTextView));
        assertEquals("EVEN", text(R.id.ParityBitTextView));
        assertEquals("7位", text(R.id.DataBitTextView));
        // Speed and stop bits reached the device, not just the labels.
        assertEquals(9600, device.getInt("speed"));
        assertEquals(2, device.getInt("stopbit"));

        send("hello");
        // Five bytes went out and, as the board echoes them, five came in.
        assertEquals("5", text(R.id.SendNumberTextView));
        assertEquals("5", text(R.id.RecvNumberTextView));
        assertEquals("hello", text(R.id.RecvTextView));
        tap(main, R.id.RecvModeHexTextView);
        // Each byte shows in upper-case hex followed by a space: "h" is 68 and "o" is 6F.
        assertEquals("68 65 6C 6C 6F ", text(R.id.RecvHexTextView));

        type(R.id.AutoSendTimeEditText, "500");
        tap(main, R.id.AutoSendOpenTextView);
        idle(1000);
        // 5 bytes from the first send plus three auto-sends of 5, at 0, 500 and 1000 ms, make 20.
        assertEquals("20", text(R.id.SendNumberTextView)); // sent at 0, 500 and 1000 ms
        tap(main, R.id.AutoSendCloseTextView);
        idle(2000);
        // After stopping, two more seconds bring no further sends, and all 20 echoed bytes have
        // arrived.
        assertEquals("20", text(R.id.RecvNumberTextView));

        tap(main, R.id.SerialTextView);
        assertEquals("打开串口", text(R.id.SerialTextView));
        // With the port closed, sending shows the open-port warning instead.
        send("x");
        assertEquals("请先打开串口", warning());
    }

    /** Hex input is read two digits a byte (an odd last digit alone); what comes in shows as text or hex. */
    @Test
    public void hexSendAndReceiveDisplay() {
        openPage(2);
        tap(main, R.id.SerialTextView);
        tap(main, R.id.SendModeHexTextView);
        tap(main, R.id.RecvModeHexTextView);
        // Spaces are dropped and the digits read in pairs: 12, then the odd 3 alone as 03, so two
        // bytes.
        send("1 2 3");
        assertEquals("2", text(R.id.SendNumberTextView));
        // "0a Ff" gives 0A and FF, with letters accepted in either case; the count reaches 4.
        send("0a Ff");
        send(" ");
        // Neither the blank input nor this one adds to the count, which stays at 4.
        send("0x41"); // not read as hex: nothing is sent
        assertEquals("4", text(R.id.SendNumberTextView));
        // The echo shows the four bytes in hex.
        assertEquals("12 03 0A FF ", text(R.id.RecvHexTextView));

        tap(main, R.id.RecvModeHexTextView);
        // Clearing the receive side also empties the hex view, so only the new bytes show below.
        tap(main, R.id.RecvNumClearTextView);
        device.sendSerial("ok".getBytes());
        idle(100);
        // The device's 2 bytes show as text and as hex at the same time.
        assertEquals("2", text(R.id.RecvNumberTextView));
        assertEquals("ok", text(R.id.RecvTextView));
        assertEquals("6F 6B ", text(R.id.RecvHexTextView));
    }

    /** Auto-send ends with the main screen, even when the board stays connected. */
    @Test
    public void autoSendEndsWithTheScreen() {
        openPage(2);
        tap(main, R.id.SerialTextView);
        type(R.id.SendEditText, "a");
        tap(main, R.id.AutoSendOpenTextView);
        TextView sent = view(R.id.SendNumberTextView);
        app().isSystemPageBack = true;
        // The activity is torn down right after auto-send starts.
        controller.pause().stop().destroy();
        idle(3000);
        // The counter view kept from before shows only the send at 0 ms, so no timed send ran
        // after destroy.
        assertEquals("1", sent.getText().toString());
    }

    /** With the serial page hidden, data from a port left open earlier is dropped (no crash). */
    @Test
    public void serialDataWithThePageHidden() {
        // Launched without switching the serial page on, so its views do not exist.
        main = launchConnected();
        app().mClient.openSerial();
        device.sendSerial("ok".getBytes());
        idle(100);
        // The counter view is absent, and the incoming data caused no crash.
        assertNull(view(R.id.RecvNumberTextView));
    }

    /** The counters count bytes; clearing empties them (receive also its text), reopening the port zeroes both. */
    @Test
    public void countersAndClear() {
        openPage(2);
        tap(main, R.id.SerialTextView);
        send("abc");
        // Clearing the send count leaves the receive count at 3.
        tap(main, R.id.SendNumClearTextView);
        assertEquals("0", text(R.id.SendNumberTextView));
        assertEquals("3", text(R.id.RecvNumberTextView));
        tap(main, R.id.RecvNumClearTextView);
        assertEquals("0", text(R.id.RecvNumberTextView));
        // Clearing receive also empties the received text.
        assertEquals("", text(R.id.RecvTextView));
        send("de");
        // Closing and reopening the port zeroes both counters.
        tap(main, R.id.SerialTextView);
        tap(main, R.id.SerialTextView);
        assertEquals("0", text(R.id.SendNumberTextView));
        assertEquals("0", text(R.id.RecvNumberTextView));
    }

    /** Auto-send: an empty time becomes 1000 ms; it needs the device and an open port. */
    @Test
    public void autoSendTimeChecks() {
        openPage(2);
        // Starting auto-send before the port is open gives the open-port warning.
        tap(main, R.id.AutoSendOpenTextView);
        assertEquals("请先打开串口", warning());
        tap(main, R.id.SerialTextView);
        send("a");
        tap(main, R.id.AutoSendOpenTextView);
        // The empty interval field is filled with 1000.
        assertEquals("1000", text(R.id.AutoSendTimeEditText));
        idle(2000);
        // 1 from the manual send plus sends at 0, 1000 and 2000 ms make 4.
        assertEquals("4", text(R.id.SendNumberTextView));
        tap(main, R.id.AutoSendCloseTextView);

        // With the link dropped and the saved status cleared, auto-send gives the connect warning
        // instead.
        device.dropLink();
        app().mConf.setConnectStatue(false);
        idle(100);
        tap(main, R.id.AutoSendOpenTextView);
        assertEquals("请先连接设备", warning());
    }
}
