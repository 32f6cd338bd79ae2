/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers. */
package ChirdSdk;

import android.graphics.Bitmap;

import ChirdSdk.Apis.st_DateInfo;

/** What CHD_Client reports; every call arrives on the main thread. */
public interface ClientCallBack {
	void videoStreamDataCallBack(int format, int width, int height, int datalen, byte[] data);
	void videoStreamBitmapCallBack(Bitmap bitmap);
	/** Time recorded so far, "HH:mm:ss", once a second while recording. */
	void recordTimeCountCallBack(String times);
	void serialDataCallBack(int datalen, byte[] data);
	/** The device dropped the link (reboot, reset, gone). */
	void disConnectCallBack();
	void audioDataCallBack(int datalen, byte[] data);
	/** A setting changed on the device (0..6), or its snap key (32) / record key (33) was pressed. */
	void paramChangeCallBack(int changeType);
	void playbackStreamBitmapCallBack(st_DateInfo date, Bitmap bitmap);
	void snapBitmapCallBack(String url, Bitmap bitmap, int width, int height);
	void recordStopBitmapCallBack(String url, Bitmap bitmap);
}
