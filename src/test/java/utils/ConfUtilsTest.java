/*
 * Drives the saved-device list in ConfUtils through add, modify and delete, checking the count,
 * the address,name,password entry at each index, and that no log line shows a password.
 */
package utils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testing.AppTest;

public class ConfUtilsTest extends AppTest {
    @Test
    public void savedDevicesAddModifyDelete() {
        ConfUtils conf = app().mConf;
        assertEquals(0, conf.getSaveDeviceNumber());
        assertTrue(conf.addSaveDeviceInfo("10.0.0.1", "a", "p1"));
        assertTrue(conf.addSaveDeviceInfo("10.0.0.2", "b", "p2"));
        // An add whose address is already saved is refused whatever its name and password, so the
        // count stays at 2.
        assertFalse(conf.addSaveDeviceInfo("10.0.0.1", "c", "p3"));
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains("p1"));
        assertEquals(2, conf.getSaveDeviceNumber());
        assertEquals("10.0.0.1,a,p1", conf.getSaveDeviceInfoByNumber(0));
        assertNull(conf.getSaveDeviceInfoByNumber(2));

        // Modifying the same address twice replaces its entry in place: the count stays at 2 and
        // the last values win.
        conf.modifyUserDevInfo("10.0.0.2", "b2", "q2");
        conf.modifyUserDevInfo("10.0.0.2", "b3", "q3");
        assertEquals(2, conf.getSaveDeviceNumber());
        assertEquals("10.0.0.2,b3,q3", conf.getSaveDeviceInfoByNumber(1));

        conf.deleteSaveDeviceInfo("10.0.0.1", "x", "p1");
        assertTrue(conf.isExistDeviceAddress("10.0.0.1"));
        conf.deleteSaveDeviceInfo("10.0.0.1", "a", "p1");
        assertFalse(conf.isExistDeviceAddress("10.0.0.1"));
        assertEquals(1, conf.getSaveDeviceNumber());
        assertEquals("10.0.0.2,b3,q3", conf.getSaveDeviceInfoByNumber(0));
    }
}
