/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers. */
package ChirdSdk.Apis;

/** Filled by CHD_Client.getRecordParam (record_*, segmenttime) and getSdCardInfo (the rest). */
public class st_StorageInfo {
	/** 0 none, 1 continuous, 2 on condition. */
	public int record_type;
	/** 0 static, 1 motion. */
	public int record_cond;
	/** Minutes per recording file. */
	public int segmenttime;
	/** 1 when the card is in. */
	public int isexist;
	public String totalspace = "";
	public String availablespace = "";
}
