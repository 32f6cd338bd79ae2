/*
 * Robolectric tests of the connection flows behind the main screen's connect button: the LAN list
 * with its password dialog, the saved-device list with a swipe menu, the add-device screen with QR
 * output and a camera scan, and smart config sending router details to the device. Helpers turn
 * user steps into view calls. clickRow and swipeMenu drive the lists, dlg and enterPasswd act in
 * the latest dialog, back delivers a finished child's result, and qr decodes an ImageView with
 * ZXing. Results are read from the app's configuration and client and from the test device.
 */
package com.valsaVel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltaTix.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sybenia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import testing.AppTest;

public class LoginTest extends AppTest {
    /**
     * Launches the main screen without a connection and follows its connect button to the login
     * screen.
     */
    private LoginActivity openLogin() {
        MainActivity main = launch();
        tap(main, R.id.ConnectTextView);
        return follow(main, LoginActivity.class);
    }

    private void clickRow(ListView list, int pos) {
        // Fires the list's item click for a row already laid out, since getChildAt reaches only
        // visible rows; idle lets posted work run.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        idle(100);
    }

    /** Swipes a saved-device row left and taps its menu item (0 edit, 1 delete). */
    private void swipeMenu(ListView list, int pos, int item) {
        ViewGroup row = (ViewGroup) list.getChildAt(pos);
        // The gesture starts 10 px from the right edge at the row's middle.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and its leftward offset from the start, ending 600 px to the
        // left, which opens the row's menu.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], x - e[1], y, 0));
        idle(100);
        // The menu items follow the row's first child, so item 0 is child 1 and item 1 is child 2.
        tap(row.getChildAt(1 + item));
    }

    private String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            devicebean d = (devicebean) list.getItemAtPosition(i);
            s.append(d.getAddress()).append(',').append(d.getAlias()).append(';');
        }
        return s.toString();
    }

    /** The window of the dialog shown last. */
    private View dlg() {
        // The decor view lets findViewById search the dialog's whole window.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    /** Enters the password in the dialog that a LAN row opens, and confirms. */
    private void enterPasswd(String s) {
        type(dlg(), R.id.ContentEditText, s);
        tap(dlg().findViewById(R.id.ConfirmTextView));
    }

    /** Gives the parent the result that the finished child set, as Android does. */
    private void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Passes the child's own result code and data, which the add and scan flows need.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(100);
    }

    private static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Decodes the pixels as a QR code and throws when no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    @Test
    public void lanTabConnects() {
        LoginActivity login = openLogin();
        ListView list = login.findViewById(R.id.DevListView);
        // The LAN tab lists the test device at its address with its default alias.
        assertEquals(device.address + ",chird_device;", rows(list));
        clickRow(list, 0);
        assertEquals("请输入密码", text(dlg(), R.id.TitleTextView));
        enterPasswd("chird");
        // A correct password finishes login and stores the address, the password and a connected
        // status.
        waitFor(login::isFinishing);
        assertEquals(device.address, app().mConf.getConnectAddress());
        assertEquals("chird", app().mConf.getConnectPasswd());
        assertTrue(app().mConf.getConnectSatue() && app().mClient.isConnect());
    }

    @Test
    public void passwordEntryRules() {
        LoginActivity login = openLogin();
        ListView list = login.findViewById(R.id.DevListView);
        clickRow(list, 0);
        enterPasswd("wrong");
        // A wrong password turns the dialog into an error with one message line and the second
        // hidden.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ContentTextView0) != null);
        View w = dlg();
        assertEquals("密码错误", text(w, R.id.TitleTextView));
        assertEquals("请输入正确的连接密码", text(w, R.id.ContentTextView0));
        assertEquals(View.GONE, w.findViewById(R.id.ContentTextView1).getVisibility());
        // It is still up after 3000 ms, so only its back button closes it; login neither finishes
        // nor records a connection.
        idle(3000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(w.findViewById(R.id.BackTextView));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing() || app().mConf.getConnectSatue());

        clickRow(list, 0);
        // With the device offline the error title carries -12, and login stays open.
        device.setOnline(false);
        enterPasswd("chird");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ContentTextView0) != null);
        assertEquals("设备不在线[-12]", text(dlg(), R.id.TitleTextView));
        assertFalse(login.isFinishing());

        device.setOnline(true);
        // Back online, 2000 ms pass before the retry.
        idle(2000);
        clickRow(list, 0);
        // An empty entry still connects, and the stored password is the device's password.
        enterPasswd("");
        waitFor(login::isFinishing);
        assertEquals("chird", app().mConf.getConnectPasswd());
    }

    @Test
    public void savedTabEditsDeletesConnects() {
        // Two saved entries in insertion order; the second is the test device.
        app().mConf.addSaveDeviceInfo("10.9.9.9", "far", "pw");
        app().mConf.addSaveDeviceInfo(device.address, "cam", "chird");
        LoginActivity login = openLogin();
        tap(login, R.id.NetworkTextView);
        ListView list = login.findViewById(R.id.NetworkSwipeMenuLv);
        assertEquals("10.9.9.9,far;" + device.address + ",cam;", rows(list));

        // The edit item of row 1 opens the add screen prefilled with that row's address.
        swipeMenu(list, 1, 0);
        addDeviceActivity edit = follow(login, addDeviceActivity.class);
        assertEquals(device.address, text(edit.getWindow().getDecorView(), R.id.AddressEditText));
        type(edit.getWindow().getDecorView(), R.id.AliasEditText, "porch");
        tap(edit, R.id.AddDeviceButton);
        // An existing address is overwritten only after the dialog is confirmed; the screen then
        // finishes and back() delivers its result.
        tap(dlg().findViewById(R.id.ConfirmTextView));
        back(login, edit);
        // Only the presence of the renamed row is checked.
        assertTrue(rows(list).contains(device.address + ",porch;"));

        // Deleting row 0 leaves one saved device in both the list and the config.
        swipeMenu(list, 0, 1);
        assertEquals(device.address + ",porch;", rows(list));
        assertEquals(1, app().mConf.getSaveDeviceNumber());

        // Clicking a saved row connects with its stored details.
        clickRow(list, 0);
        waitFor(login::isFinishing);
        assertTrue(app().mClient.isConnect());
    }

    /**
     * Switches to the saved tab and opens the add screen from it.
     */
    private addDeviceActivity openAdd(LoginActivity login) {
        tap(login, R.id.NetworkTextView);
        tap(login, R.id.AddDevTextView);
        return follow(login, addDeviceActivity.class);
    }

    @Test
    public void addDeviceFromScanWithQr() throws Exception {
        LoginActivity login = openLogin();
        addDeviceActivity add = openAdd(login);
        View v = add.getWindow().getDecorView();
        // Opening the add screen finds the test device: its alias is filled in, and a dialog
        // titled with its did offers to fetch its info.
        assertEquals("chird_device", text(v, R.id.AliasEditText));
        assertEquals(device.did, text(dlg(), R.id.TitleTextView));
        assertEquals("发现新设备，是否获取设备信息", text(dlg(), R.id.ContentTextView0));
        tap(dlg().findViewById(R.id.ConfirmTextView));
        // Confirming fills the address field with the did.
        assertEquals(device.did, text(v, R.id.AddressEditText));
        tap(add, R.id.QrCodeButton);
        // The QR text is address;alias;password; with a trailing separator.
        assertEquals(device.did + ";chird_device;chird;", qr(add.findViewById(R.id.DeviceImageView)));
        tap(add, R.id.AddDeviceButton);
        back(login, add);
        ListView list = login.findViewById(R.id.NetworkSwipeMenuLv);
        assertEquals(device.did + ",chird_device;", rows(list));
        clickRow(list, 0);
        waitFor(login::isFinishing);
        // A did-addressed entry connects in transfer mode 2.
        assertEquals(2, app().mClient.getTransMode());
    }

    @Test
    public void qrScanFillsDevice() throws Exception {
        LoginActivity login = openLogin();
        addDeviceActivity add = openAdd(login);
        tap(add, R.id.QrCodeTextView);
        // The host plays the phone: camera permission, a back camera, the preview surface and a frame.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MipcaActivityCapture cap = follow(add, MipcaActivityCapture.class);
        ViewGroup screen = (ViewGroup) ((ViewGroup) cap.findViewById(android.R.id.content)).getChildAt(0);
        // The capture screen's root is black, and its first child is the preview surface.
        assertEquals(Color.BLACK, ((ColorDrawable) screen.getBackground()).getColor());
        SurfaceView sv = (SurfaceView) screen.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
        // Calling surfaceCreated makes the capture screen open its camera and start the preview,
        // as the check below shows.
        for (SurfaceHolder.Callback cb : holder.getCallbacks())
            cb.surfaceCreated(holder);
        // Reads the screen's private mCamera field by reflection.
        Camera cam = ReflectionHelpers.getField(cap, "mCamera");
        assertTrue(shadowOf(cam).isPreviewing());
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The code is size.height square so it fits the frame; its modules set the luma values.
        BitMatrix m = new QRCodeWriter().encode("10.0.0.7;gate;secret1;", BarcodeFormat.QR_CODE, size.height, size.height);
        // An NV21 frame holds width*height luma bytes and then half as many chroma bytes: a
        // 640x480 frame would be 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luma plane is overwritten below.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                nv21[y * size.width + x] = x < m.getWidth() && m.get(x, y) ? 0 : (byte) 255;
        // Hands the frame to the preview callback, which decodes it and finishes with RESULT_OK.
        shadowOf(cam).invokePreviewCallback(nv21);
        waitFor(cap::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cap).getResultCode());
        back(add, cap);
        View v = add.getWindow().getDecorView();
        // The scanned text address;alias;password; is split into the three fields.
        assertEquals("10.0.0.7|gate|secret1", text(v, R.id.AddressEditText) + "|" + text(v, R.id.AliasEditText) + "|" + text(v, R.id.PasswdEditText));
    }

    @Test
    public void addDeviceRules() {
        app().mConf.addSaveDeviceInfo(device.address, "cam", "chird");
        LoginActivity login = openLogin();
        addDeviceActivity add = openAdd(login);
        View v = add.getWindow().getDecorView();
        // Both buttons refuse an empty address with a dialog that has no back button and closes
        // itself within 1000 ms, and no QR image is made.
        for (int id : new int[] {R.id.QrCodeButton, R.id.AddDeviceButton}) {
            tap(add, id);
            assertEquals("设备地址\u05b7不能为空", text(dlg(), R.id.ContentTextView0));
            assertEquals(View.GONE, dlg().findViewById(R.id.BackTextView).getVisibility());
            idle(1000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        assertNull(((ImageView) add.findViewById(R.id.DeviceImageView)).getDrawable());

        type(v, R.id.AddressEditText, device.address);
        type(v, R.id.AliasEditText, "gate");
        type(v, R.id.PasswdEditText, "pw2");
        tap(add, R.id.AddDeviceButton);
        // An address already saved needs a confirmation: cancel keeps the entry, and confirm
        // replaces alias and password in place, keeping one entry and finishing the screen.
        assertEquals("设备已存在，是否进行修改?", text(dlg(), R.id.ContentTextView0));
        tap(dlg().findViewById(R.id.CancelTextView));
        assertEquals(device.address + ",cam,chird", app().mConf.getSaveDeviceInfoByNumber(0));
        tap(add, R.id.AddDeviceButton);
        tap(dlg().findViewById(R.id.ConfirmTextView));
        assertEquals(device.address + ",gate,pw2", app().mConf.getSaveDeviceInfoByNumber(0));
        assertEquals(1, app().mConf.getSaveDeviceNumber());
        assertTrue(add.isFinishing());

        add = openAdd(login);
        v = add.getWindow().getDecorView();
        type(v, R.id.AddressEditText, "10.1.1.1");
        type(v, R.id.AliasEditText, "");
        // An empty alias on a new address is saved as the device's default alias with the default
        // password, as a second entry.
        tap(add, R.id.AddDeviceButton);
        assertEquals("10.1.1.1,chird_device,chird", app().mConf.getSaveDeviceInfoByNumber(1));

        // confirming over an existing entry gives empty fields the same defaults
        add = openAdd(login);
        v = add.getWindow().getDecorView();
        type(v, R.id.AddressEditText, device.address);
        type(v, R.id.AliasEditText, "");
        tap(add, R.id.AddDeviceButton);
        tap(dlg().findViewById(R.id.ConfirmTextView));
        assertEquals(device.address + ",chird_device,chird", app().mConf.getSaveDeviceInfoByNumber(0));
    }

    private smartConfigActivity openSmartConfig() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        LoginActivity login = openLogin();
        tap(login, R.id.ConfigureTextView);
        tap(login, R.id.SmartConfigNextButton);
        return follow(login, smartConfigActivity.class);
    }

    @Test
    public void smartConfigJoinsDeviceToRouter() throws Exception {
        smartConfigActivity sc = openSmartConfig();
        View v = sc.getWindow().getDecorView();
        assertEquals("home", text(v, R.id.RouterNameEditText));
        type(v, R.id.RouterPasswdEditText, "12345678");
        tap(sc, R.id.QrCodeButton);
        assertEquals("sta.sh set  \"home\"   \"12345678\"", qr(sc.findViewById(R.id.qrcodeImageView)));
        type(v, R.id.RouterPasswdEditText, "say \"hi\" $5");
        tap(sc, R.id.QrCodeButton);
        assertEquals("sta.sh set  \"home\"   \"say \\\"hi\\\" \\$5\"", qr(sc.findViewById(R.id.qrcodeImageView)));
        type(v, R.id.RouterPasswdEditText, "12345678");
        tap(sc, R.id.SmartConfigButton);
        assertEquals("正在一键配置网络", text(dlg(), R.id.TitleTextView));
        assertEquals(View.VISIBLE, sc.findViewById(R.id.smartconfigTitleTextView).getVisibility());
        assertEquals(2, device.getInt("wmode"));
        assertEquals("home|12345678", device.getString("staName") + "|" + device.getString("staPasswd"));
        tap(sc, R.id.SmartConfigButton);
        assertEquals(View.GONE, sc.findViewById(R.id.smartconfigTitleTextView).getVisibility());
        assertEquals("12345678", app().mConf.getLastRouterPasswd());
    }

    @Test
    public void smartConfigShortPasswordWarns() {
        smartConfigActivity sc = openSmartConfig();
        type(sc.getWindow().getDecorView(), R.id.RouterPasswdEditText, "1234567 ");
        tap(sc, R.id.QrCodeButton);
        assertEquals("密码长度不能小于8位", text(dlg(), R.id.ContentTextView0));
        assertNull(((ImageView) sc.findViewById(R.id.qrcodeImageView)).getDrawable());
        idle(2000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(sc.getWindow().getDecorView(), R.id.RouterPasswdEditText, "1234567");
        tap(sc, R.id.SmartConfigButton);
        assertEquals("密码长度不能小于8位", text(dlg(), R.id.ContentTextView0));
        assertEquals(1, device.getInt("wmode"));
        assertEquals(View.GONE, sc.findViewById(R.id.smartconfigTitleTextView).getVisibility());
    }
}
