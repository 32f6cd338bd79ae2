/*
 * Robolectric tests that drive the device settings screen and its sub-screens against the test
 * device from AppTest. Each test checks what the screens show and what ends up stored on the
 * device. settings() reaches the screen from a connected main screen, and open, confirm, choose
 * and back each wrap one user step. back hands a finished sub-screen's return to the settings
 * screen so that it refreshes. Within a test, each step relies on the device state left by the
 * step before, so the order of steps matters.
 */
package com.galneVik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galneVik.deviceSettings.*;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sybenia.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import testing.AppTest;

public class DeviceSettingActivityTest extends AppTest {
    /**
     * Launches a connected main screen, taps its device-settings entry and follows to the settings
     * activity that tap started.
     */
    private DeviceSettingActivity settings() {
        com.daltaTix.MainActivity main = launchConnected();
        tap(main, R.id.DevSettingTextView);
        return follow(main, DeviceSettingActivity.class);
    }

    /**
     * Taps a row of the settings screen and follows to the sub-screen it started, typed as the
     * caller asks.
     */
    private <T extends Activity> T open(DeviceSettingActivity set, int row, Class<T> type) {
        tap(set, row);
        return follow(set, type);
    }

    /** The texts of those views, trimmed and joined by "|". */
    private String text(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // The separator goes in only before the second and later texts, so texts "a" and " b "
        // give "a|b".
        for (int id : ids) b.append(b.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText().toString().trim());
        return b.toString();
    }

    /** Fills the fields (id, text, ...), taps confirm and gives the message shown, "" for none. */
    private String confirm(Activity a, Object... fields) {
        // Clearing the shadow's dialog record means a null latest dialog shows that this tap
        // opened none, not that an earlier step left one behind.
        ShadowDialog.reset();
        // fields alternates view id and text, so it must have an even length; the texts are set
        // before the tap so the screen validates them.
        for (int i = 0; i < fields.length; i += 2)
            ((TextView) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        tap(a, R.id.confirmTextView);
        Dialog d = ShadowDialog.getLatestDialog();
        // The message is read from the dialog's first content view; with no dialog the caller gets
        // an empty string.
        return d == null ? "" : ((TextView) d.findViewById(R.id.ContentTextView0)).getText().toString().trim();
    }

    /** Taps a row of the settings screen, then the dialog's button with that id. */
    private void choose(Activity a, int row, int button) {
        tap(a, row);
        // Relies on the row tap having just shown a dialog; otherwise the latest dialog is an
        // older one or null.
        tap(ShadowDialog.getLatestDialog().findViewById(button));
    }

    /** Returns from a sub-screen to the settings screen, as Android does. */
    private void back(DeviceSettingActivity set, Activity sub) {
        assertTrue(sub.isFinishing());
        // Delivers result code 0 (Activity.RESULT_CANCELED) and no data for the sub-screen's own
        // intent, so the settings screen reloads what the sub-screen changed.
        shadowOf(set).receiveResult(sub.getIntent(), 0, null);
    }

    @Test
    public void settingsShowAndChangeTheDevice() throws Exception {
        DeviceSettingActivity set = settings();
        // The test device's starting state as the settings screen shows it, in the order of the
        // ids below.
        assertEquals("1|chird_device|00:1F:C6:5A:23:01|V5.2|无线模式(AP)|3|连续录像|5分钟|8.00GB",
                text(set, R.id.DevIdTextView, R.id.DevAliasTextView, R.id.DevMacAddressTextView1, R.id.VersionTextView1,
                        R.id.WirelessModeTextView, R.id.sensitivityTextView, R.id.recordTypeTextView,
                        R.id.fileDurationTextView, R.id.sdcardtotalTextView));
        // Each choice taps a dialog option by its content view id; the check below shows the
        // stored values: sensitivity option 3 gives md 4, record option 2 gives rectype 2 with
        // reccond 0, duration option 3 gives segtime 10.
        choose(set, R.id.sensitivityLayout, R.id.ContentTextView3);
        choose(set, R.id.recordTypeLayout, R.id.ContentTextView2);
        choose(set, R.id.fileDurationLayout, R.id.ContentTextView3);
        assertEquals("4 2 0 10", device.getInt("md") + " " + device.getInt("rectype") + " "
                + device.getInt("reccond") + " " + device.getInt("segtime"));
        // The labels on the settings screen change without reopening it.
        assertEquals("4|静止录像|10分钟", text(set, R.id.sensitivityTextView, R.id.recordTypeTextView, R.id.fileDurationTextView));

        IdSettingActivity id = open(set, R.id.DeviceIdReLayout, IdSettingActivity.class);
        // The ID screen opens prefilled with the current id.
        assertEquals("1", text(id, R.id.idEditText));
        // Eight digits is the longest id accepted (nine is refused in
        // settingScreensRefuseBadInput); the device stores it as an int.
        confirm(id, R.id.idEditText, "12345678");
        back(set, id);
        AliasSettingActivity alias = open(set, R.id.DeviceAliasReLayout, AliasSettingActivity.class);
        // Exactly thirty characters, the alias limit: "garage door " three times is 36 characters,
        // cut to 30.
        String a30 = "garage door ".repeat(3).substring(0, 30);
        confirm(alias, R.id.aliasEditText, a30);
        back(set, alias);
        // The settings screen shows the new values only after back() hands it the sub-screens'
        // return.
        assertEquals("12345678|" + a30, text(set, R.id.DevIdTextView, R.id.DevAliasTextView));
        assertEquals("12345678|" + a30, device.getInt("id") + "|" + device.getString("alias"));

        ConnectPasswdSettingActivity pw = open(set, R.id.PasswdLayout, ConnectPasswdSettingActivity.class);
        // A correct old password with two matching new ones makes the screen finish itself, and
        // the new password goes both to the device and to the app's connection config.
        confirm(pw, R.id.oldPasswdEditText, "chird", R.id.newPasswdEditText1, "s3cret", R.id.newPasswdEditText2, "s3cret");
        assertTrue(pw.isFinishing());
        assertEquals("s3cret s3cret", device.getString("passwd") + " " + app().mConf.getConnectPasswd());

        DevAddressActivity addr = open(set, R.id.DevAddressLayout, DevAddressActivity.class);
        ImageView image = addr.findViewById(R.id.DeviceImageView);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Copies the QR bitmap's pixels into an ARGB array and decodes them with ZXing, so the
        // check covers what the image encodes, not just that a bitmap exists.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        // Both the shown address and the decoded QR text must equal the device's did.
        assertEquals(device.did + " " + device.did, text(addr, R.id.DevAddressTextView1) + " " + read);

        // Confirming a reboot drops the link at once, while the settings screen closes only after
        // 5000 ms of idling.
        choose(set, R.id.RebootingLayout, R.id.ConfirmTextView);
        assertFalse(app().mClient.isConnect());
        idle(5000);
        assertTrue(set.isFinishing());
    }

    @Test
    public void wirelessAndFactoryReset() {
        DeviceSettingActivity set = settings();
        StaSettingActivity sta = open(set, R.id.StasettingLayout, StaSettingActivity.class);
        // The router name is typed with spaces and stored as "home", so it is trimmed; success
        // comes as a message dialog, and after 2000 ms the screen finishes and the link is down.
        assertEquals("连接路由器设置成功", confirm(sta, R.id.staNameEditText, " home ", R.id.staPasswdEditText, "homepass1"));
        idle(2000);
        assertTrue(sta.isFinishing());
        assertFalse(app().mClient.isConnect());
        // wmode 2 is the mode that the settings screen then labels as STA.
        assertEquals("2 home homepass1", device.getInt("wmode") + " " + device.getString("staName") + " " + device.getString("staPasswd"));

        // Goes through settings() again to get a connected settings screen after the link was
        // dropped.
        set = settings();
        assertEquals("路由模式(STA)", text(set, R.id.WirelessModeTextView));
        // A factory reset drops the link and restores wmode 1 and the default alias; the settings
        // screen closes after 5000 ms.
        choose(set, R.id.ResettingLayout, R.id.ConfirmTextView);
        assertFalse(app().mClient.isConnect());
        assertEquals("1 chird_device", device.getInt("wmode") + " " + device.getString("alias"));
        idle(5000);
        assertTrue(set.isFinishing());
    }

    @Test
    public void settingScreensRefuseBadInput() {
        DeviceSettingActivity set = settings();
        IdSettingActivity id = open(set, R.id.DeviceIdReLayout, IdSettingActivity.class);
        // Each refused value leaves the same screen open, so one screen serves all of its cases.
        assertEquals("设备ID不能为空", confirm(id, R.id.idEditText, ""));
        // Nine digits, one over the eight-digit limit.
        assertEquals("设备ID号长度不能大于8位", confirm(id, R.id.idEditText, "123456789"));

        AliasSettingActivity alias = open(set, R.id.DeviceAliasReLayout, AliasSettingActivity.class);
        assertEquals("设备别名不能为空", confirm(alias, R.id.aliasEditText, ""));
        // 31 characters, one over the alias limit of 30.
        assertEquals("设备别名长度不能大于30", confirm(alias, R.id.aliasEditText, "x".repeat(31)));
        // None of the refused values reached the device.
        assertEquals("1 chird_device", device.getInt("id") + " " + device.getString("alias"));

        ConnectPasswdSettingActivity pw = open(set, R.id.PasswdLayout, ConnectPasswdSettingActivity.class);
        int o = R.id.oldPasswdEditText, n1 = R.id.newPasswdEditText1, n2 = R.id.newPasswdEditText2;
        // Each case breaks exactly one rule: an empty repeat, a wrong old password, a new password
        // equal to the old one, then two new ones that differ.
        assertEquals("输入不能为空", confirm(pw, o, "chird", n1, "newpw", n2, ""));
        assertEquals("密码输入错误", confirm(pw, o, "wrong", n1, "newpw", n2, "newpw"));
        assertEquals("新密码不能与原密码相同", confirm(pw, o, "chird", n1, "chird", n2, "chird"));
        assertEquals("新密码输入不一致，请重新设置新密码", confirm(pw, o, "chird", n1, "newpw", n2, "newpx"));
        // After all four refusals the password screen is still open, and the device password is
        // unchanged.
        assertFalse(pw.isFinishing());
        assertEquals("chird", device.getString("passwd"));

        StaSettingActivity sta = open(set, R.id.StasettingLayout, StaSettingActivity.class);
        // A password of only spaces counts as empty, so the fields are trimmed before the empty
        // check.
        assertEquals("连接的路由器名称和密码都不能为空", confirm(sta, R.id.staNameEditText, "home", R.id.staPasswdEditText, "   "));
        // Only the password is refilled, and the name keeps "home"; seven characters is one short
        // of the minimum of eight.
        assertEquals("路由器密码长度不能小于8位", confirm(sta, R.id.staPasswdEditText, "1234567"));

        ApSettingActivity ap = open(set, R.id.ApsettingLayout, ApSettingActivity.class);
        // The AP screen opens with the stored AP name and the password 12345678.
        assertEquals(device.getString("apName") + "|12345678", text(ap, R.id.apNameEditText, R.id.apPasswdEditText));
        // A name of one space counts as empty; the password keeps its prefilled value.
        assertEquals("WIFI名称和密码都不能为空", confirm(ap, R.id.apNameEditText, " "));
        // "1234567 " fails the length rule, so the password is trimmed before its length is
        // counted.
        assertEquals("WIFI密码长度不能小于8位", confirm(ap, R.id.apNameEditText, "myap", R.id.apPasswdEditText, "1234567 "));
        // The refused entries leave the device in wmode 1 with its AP name unchanged.
        assertEquals("1 CHD-XMQRT", device.getInt("wmode") + " " + device.getString("apName"));
        // Eight characters pass, and both the new name and the password are stored.
        assertEquals("热点设置成功，请重新连接设备热点", confirm(ap, R.id.apPasswdEditText, "12345678"));
        assertEquals("myap 12345678", device.getString("apName") + " " + device.getString("apPasswd"));
    }
}
