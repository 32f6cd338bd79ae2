/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers. */
package ChirdSdk;

/** Sends a router's SSID and password to a board waiting for them; the board then joins it (STA mode). */
public class CHD_SmartConf {
	private boolean mOpen;

	/** key: the caller passes "0". */
	public int openSmartConfig(String ssid, String passwd, String key) {
		mOpen = true;
		StandInDevice.get().joinNetwork(ssid, passwd);
		return 0;
	}

	public int closeSmartConfig() {
		mOpen = false;
		return 0;
	}

	public boolean isOpen() {
		return mOpen;
	}
}
