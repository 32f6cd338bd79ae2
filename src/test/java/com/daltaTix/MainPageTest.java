/*
 * Tests the main screen's connection controls, its error dialogs, the stream pausing on the home
 * key, and exit on a double back press, with the device played by the test base. While connected,
 * the connect button disconnects; while disconnected, it opens the login screen. Tapping the
 * address bar reconnects to the saved address directly. The helpers read the decor view of the
 * latest dialog and check that the client is both connected and streaming video.
 */
package com.daltaTix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sybenia.R;
import com.valsaVel.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import testing.AppTest;

public class MainPageTest extends AppTest {
    /**
     * The decor view lets the shared text helper look up ids inside the latest dialog.
     */
    private View dlg() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private boolean streaming() {
        // Both must hold: a connection without an open stream does not count.
        return app().mClient.isConnect() && app().mClient.isOpenVideoStream();
    }

    @Test
    public void connectButtonAddressBarAndReconnect() {
        MainActivity main = launchConnected();
        assertEquals("断开连接", text(main.getWindow().getDecorView(), R.id.ConnectTextView));
        assertEquals(device.address, text(main.getWindow().getDecorView(), R.id.ConnectStateTextView));
        tap(main, R.id.ConnectTextView);
        // Tapping while connected both drops the link and clears the saved connect status.
        assertFalse(app().mClient.isConnect() || app().mConf.getConnectSatue());
        assertEquals("连接设备", text(main.getWindow().getDecorView(), R.id.ConnectTextView));
        // Once disconnected, the address turns pure red, rgb 255,0,0.
        assertEquals(Color.rgb(255, 0, 0), ((TextView) main.findViewById(R.id.ConnectStateTextView)).getCurrentTextColor());
        assertEquals(View.GONE, ((android.view.ViewGroup) main.findViewById(R.id.VideoLayout)).getChildAt(0).getVisibility());
        // Five seconds pass with no reconnect, so a manual disconnect is not undone.
        idle(5000);
        assertFalse(app().mClient.isConnect());
        // With no connection, the same button leads to the login screen instead.
        tap(main, R.id.ConnectTextView);
        follow(main, LoginActivity.class);

        // The address bar reconnects straight to the saved address, without going through login.
        tap(main, R.id.ConnectStateTextView);
        waitFor(this::streaming);
        assertEquals("断开连接", text(main.getWindow().getDecorView(), R.id.ConnectTextView));
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) main.findViewById(R.id.VideoLayout)).getChildAt(0).getVisibility());

        // After the link drops, the client streams again without any tap.
        device.dropLink();
        idle(100);
        waitFor(this::streaming);
    }

    @Test
    public void addressBarConnectErrors() {
        MainActivity main = launchConnected();
        // With the device offline, five seconds pass without an error dialog being raised.
        device.setOnline(false);
        idle(5000);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.TitleTextView));

        tap(main, R.id.ConnectStateTextView);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TitleTextView) != null);
        // The offline error shows code -12 in its title and no back button, and it closes itself
        // within a second.
        assertEquals("设备不在线[-12]", text(dlg(), R.id.TitleTextView));
        assertEquals(View.GONE, dlg().findViewById(R.id.BackTextView).getVisibility());
        idle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        device.setOnline(true);
        app().mConf.setConnectStatue(false);
        app().mConf.setConnectPasswd("bad");
        tap(main, R.id.ConnectStateTextView);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.TitleTextView) != null);
        // A wrong password gives a title and a hint line. Unlike the offline error, it is still
        // open after 3 s, and no connection is made.
        assertEquals("密码错误", text(dlg(), R.id.TitleTextView));
        assertEquals("请输入正确的连接密码", text(dlg(), R.id.ContentTextView0));
        idle(3000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(app().mClient.isConnect());
    }

    @Test
    public void homeKeyStopsStreamUntilReturn() {
        // Address and status are saved before the activity is built, so it connects on its own
        // during setup.
        app().mConf.setConnectAddress(device.address);
        app().mConf.setConnectStatue(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(this::streaming);
        // The broadcast with reason "homekey" is sent before pause and stop, in the order a home
        // press gives.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(100);
        c.pause().stop();
        idle(5000);
        // Five seconds after stop, the connection remains but the stream is closed; resuming
        // reopens it within 500 ms.
        assertTrue(app().mClient.isConnect());
        assertFalse(app().mClient.isOpenVideoStream());
        c.restart().resume();
        idle(500);
        assertTrue(streaming());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = launchConnected();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press shows the exit hint as a toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms lets the hint lapse, so this press counts as a first one again and does
        // not finish the activity.
        idle(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // The exit path calls System.exit(0), and this manager turns that into a SecurityException
        // carrying the status. checkPermission allows everything else, including removing the
        // manager in finally.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if no exit was attempted.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Before exiting, the activity was finished and the client disconnected.
        assertTrue(main.isFinishing());
        assertFalse(app().mClient.isConnect());
        idle(2100);
    }
}
