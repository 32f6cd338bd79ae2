/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers. */
package ChirdSdk;

/** Finds the boards on the local network; here the one StandInDevice, while it is online. */
public class CHD_LocalScan {
	private boolean mOn = true;

	private StandInDevice found(int i) {
		StandInDevice d = StandInDevice.get();
		return mOn && i == 0 && d.isOnline() ? d : null;
	}

	public int getLocalScanNum() {
		return found(0) == null ? 0 : 1;
	}

	public String getLocalDevAlias(int i) {
		StandInDevice d = found(i);
		return d == null ? "" : d.getString("alias");
	}

	public String getLocalDevIpAddress(int i) {
		StandInDevice d = found(i);
		return d == null ? "" : d.address;
	}

	public String getLocalDevDid(int i) {
		StandInDevice d = found(i);
		return d == null ? "" : d.did;
	}

	/** The board's connect password, as it announces it. */
	public String getLocalDevPasswd(int i) {
		StandInDevice d = found(i);
		return d == null ? "" : d.getString("passwd");
	}

	/** Stops scanning. */
	public void Destory() {
		mOn = false;
	}
}
