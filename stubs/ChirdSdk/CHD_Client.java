/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers.
 * The client talks to the StandInDevice in this process (never to the network) and does the
 * client's own work: stream timing and fps/bps counts, snapshots, MJPEG/AVI recording, playback. */
package ChirdSdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.Consumer;

import ChirdSdk.Apis.st_DateInfo;
import ChirdSdk.Apis.st_StorageInfo;

public class CHD_Client {
	public static final int VIDEO_FORMAT_YUYV = 1, VIDEO_FORMAT_MJPEG = 2, VIDEO_FORMAT_H264 = 3;
	public static final int STORAGE_RECORD_TYPE_CONDITIONS = 2;
	public static final int STORAGE_MDCOND_STATIC = 0, STORAGE_MDCOND_DYNAMIC = 1;
	/** Highest rate at which frames are fetched, whatever the device's fps setting. */
	private static final int MAX_FETCH_FPS = 15;

	/** Whether the live stream is open; the same as isOpenVideoStream(). */
	public volatile boolean isOpenVideoStream;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile ClientCallBack mCallBack;
	/** The device while linked. */
	private volatile StandInDevice mDev;
	private volatile int mTransMode;
	private volatile boolean mAudio, mTalk, mPlaybackAudio;
	/** Main thread only from here on. */
	private StandInDevice.Frame mFrame;
	/** {time, bytes} of the frames sent during the last second. */
	private final ArrayDeque<long[]> mSent = new ArrayDeque<>();
	private volatile MjpegAvi mAvi;
	private String mRecordFile;
	private long mRecordStart;
	private volatile MjpegAvi.Clip mClip;

	public void setClientCallBack(ClientCallBack callBack) {
		mCallBack = callBack;
	}

	/** The app's save folder; the paths it gives snapShot/startRecord already lie in it. */
	public int setStoragePath(String path) {
		new File(path).mkdirs();
		return 0;
	}

	// ---- link ----

	/** May be called off the main thread. ≥ 0 when linked, -12 nothing answers, -13 wrong password. */
	public int connectDevice(String address, String passwd) {
		if (mDev != null)
			disconnectDevice();
		StandInDevice d = StandInDevice.get();
		int mode = d.link(this, address, passwd);
		if (mode < 0)
			return mode;
		mTransMode = mode;
		mDev = d;
		return 0;
	}

	public int disconnectDevice() {
		StandInDevice d = mDev;
		if (d == null)
			return -1;
		d.unlink(this);
		drop();
		return 0;
	}

	public boolean isConnect() {
		return mDev != null;
	}

	/** 1 over the LAN address, 2 by DID, 0 when not linked. */
	public int getTransMode() {
		return mDev == null ? 0 : mTransMode;
	}

	/** The device dropped the link. */
	void lost() {
		drop();
		post(ClientCallBack::disConnectCallBack);
	}

	/** Everything stops at once; files and timers are closed on the main thread. */
	private void drop() {
		mDev = null;
		isOpenVideoStream = false;
		mAudio = mTalk = false;
		mClip = null;
		onMain(() -> {
			mHandler.removeCallbacks(mFrameTick);
			mHandler.removeCallbacks(mPlayTick);
			mHandler.removeCallbacks(mAudioTick);
			finishRecord();
			synchronized (mSent) {
				mSent.clear();
			}
		});
	}

	/** Calls the callback on the main thread. */
	void post(Consumer<ClientCallBack> call) {
		mHandler.post(() -> {
			ClientCallBack cb = mCallBack;
			if (cb != null)
				call.accept(cb);
		});
	}

	private void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			mHandler.post(r);
	}

	private File file(String path) {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		return f;
	}

	// ---- live video ----

	public int openVideoStream() {
		if (mDev == null)
			return -1;
		isOpenVideoStream = true;
		mClip = null;
		onMain(() -> {
			mHandler.removeCallbacks(mFrameTick);
			mFrameTick.run();
		});
		return 0;
	}

	public int closeVideoStream() {
		isOpenVideoStream = false;
		onMain(() -> {
			mHandler.removeCallbacks(mFrameTick);
			finishRecord();
		});
		return 0;
	}

	public boolean isOpenVideoStream() {
		return isOpenVideoStream;
	}

	private final Runnable mFrameTick = new Runnable() {
		public void run() {
			StandInDevice d = mDev;
			if (d == null || !isOpenVideoStream)
				return;
			StandInDevice.Frame f = d.makeFrame();
			mFrame = f;
			synchronized (mSent) {
				mSent.add(new long[] {SystemClock.uptimeMillis(), f.jpeg.length});
			}
			if (mAvi != null) {
				try {
					mAvi.add(f.jpeg);
				} catch (IOException e) {
					finishRecord();
				}
			}
			ClientCallBack cb = mCallBack;
			if (cb != null) {
				cb.videoStreamDataCallBack(VIDEO_FORMAT_MJPEG, f.bitmap.getWidth(), f.bitmap.getHeight(), f.jpeg.length, f.jpeg);
				cb.videoStreamBitmapCallBack(f.bitmap);
			}
			if (mDev == d && isOpenVideoStream)
				mHandler.postDelayed(this, 1000 / Math.max(1, Math.min(d.getInt("fps"), MAX_FETCH_FPS)));
		}
	};

	/** {frames, bytes} sent during the last second. */
	private long[] sentLastSecond() {
		long now = SystemClock.uptimeMillis(), bytes = 0;
		synchronized (mSent) {
			while (!mSent.isEmpty() && mSent.peek()[0] <= now - 1000)
				mSent.poll();
			for (long[] s : mSent)
				bytes += s[1];
			return new long[] {mSent.size(), bytes};
		}
	}

	public String getVideoFrameFps() {
		return String.valueOf(sentLastSecond()[0]);
	}

	public String getVideoFrameBps() {
		long b = sentLastSecond()[1];
		return b < 1024 ? b + "B/s" : b < 1048576 ? String.format(Locale.US, "%.1fKB/s", b / 1024f)
				: String.format(Locale.US, "%.2fMB/s", b / 1048576f);
	}

	/** Saves the current frame as a JPEG at path, then snapBitmapCallBack. */
	public int snapShot(String path) {
		StandInDevice d = mDev;
		if (d == null || !isOpenVideoStream)
			return -1;
		StandInDevice.Frame f = mFrame != null ? mFrame : d.makeFrame();
		File file = file(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(f.jpeg);
		} catch (IOException e) {
			return -2;
		}
		post(cb -> cb.snapBitmapCallBack(file.getPath(), f.bitmap, f.bitmap.getWidth(), f.bitmap.getHeight()));
		return 0;
	}

	// ---- recording ----

	/** Records the live frames to path + ".avi" (MJPEG in AVI) until stopRecord. */
	public int startRecord(String path) {
		StandInDevice d = mDev;
		if (d == null || !isOpenVideoStream || mAvi != null)
			return -1;
		File file = file(path + ".avi");
		try {
			mAvi = new MjpegAvi(file, d.getInt("width"), d.getInt("height"));
		} catch (IOException e) {
			return -2;
		}
		mRecordFile = file.getPath();
		mRecordStart = SystemClock.uptimeMillis();
		mHandler.postDelayed(mRecordTick, 1000);
		return 0;
	}

	public int stopRecord() {
		if (mAvi == null)
			return -1;
		finishRecord();
		return 0;
	}

	public boolean isRecord() {
		return mAvi != null;
	}

	private final Runnable mRecordTick = new Runnable() {
		public void run() {
			if (mAvi == null)
				return;
			long s = (SystemClock.uptimeMillis() - mRecordStart) / 1000;
			String time = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
			post(cb -> cb.recordTimeCountCallBack(time));
			mHandler.postDelayed(this, 1000);
		}
	};

	private void finishRecord() {
		MjpegAvi avi = mAvi;
		if (avi == null)
			return;
		mAvi = null;
		mHandler.removeCallbacks(mRecordTick);
		try {
			avi.close(SystemClock.uptimeMillis() - mRecordStart);
		} catch (IOException e) {
			// the frames written so far stay in the file
		}
		String path = mRecordFile;
		Bitmap last = mFrame == null ? null : mFrame.bitmap;
		post(cb -> cb.recordStopBitmapCallBack(path, last));
	}

	// ---- audio ----

	public int openAudioStream() {
		if (mDev == null)
			return -1;
		mAudio = true;
		onMain(this::startAudio);
		return 0;
	}

	public int closeAudioStream() {
		mAudio = false;
		return 0;
	}

	public boolean isOpenAudio() {
		return mAudio;
	}

	public int startAudioTalk() {
		if (mDev == null)
			return -1;
		mTalk = true;
		return 0;
	}

	public int stopAudioTalk() {
		if (!mTalk)
			return -1;
		mTalk = false;
		return 0;
	}

	public boolean isAudioTalk() {
		return mTalk;
	}

	private void startAudio() {
		mHandler.removeCallbacks(mAudioTick);
		mHandler.postDelayed(mAudioTick, 100);
	}

	/** The board has no microphone: 100 ms of 8 kHz 16-bit silence while live or playback audio is on. */
	private final Runnable mAudioTick = new Runnable() {
		public void run() {
			if (mDev == null || !(mAudio || mClip != null && mPlaybackAudio))
				return;
			ClientCallBack cb = mCallBack;
			if (cb != null)
				cb.audioDataCallBack(1600, new byte[1600]);
			mHandler.postDelayed(this, 100);
		}
	};

	// ---- playback of the device's SD card ----

	public int getRecordState(int year, int month, byte[] dayStates) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.recordStates(year, month, 1, Calendar.DAY_OF_MONTH, dayStates);
	}

	public int getRecordStateForDay(int year, int month, int day, byte[] hourStates) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.recordStates(year, month, day, Calendar.HOUR_OF_DAY, hourStates);
	}

	/** Plays the recording at that moment (or the next one) through playbackStreamBitmapCallBack. */
	public int startPlayback(st_DateInfo date) {
		StandInDevice d = mDev;
		if (d == null)
			return -1;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(date.year, date.month - 1, date.day, date.hour, date.min, date.sec);
		MjpegAvi.Clip clip = d.clipAt(c.getTimeInMillis());
		if (clip == null)
			return -2;
		mClip = clip;
		onMain(() -> {
			mHandler.removeCallbacks(mPlayTick);
			mPlayTick.run();
			startAudio();
		});
		return 0;
	}

	public boolean isPlayback() {
		return mClip != null;
	}

	public int setPlaybackAudioPlay(boolean play) {
		mPlaybackAudio = play;
		onMain(this::startAudio);
		return 0;
	}

	public boolean getPlaybackAudioPlay() {
		return mPlaybackAudio;
	}

	private final Runnable mPlayTick = new Runnable() {
		public void run() {
			StandInDevice d = mDev;
			MjpegAvi.Clip clip = mClip;
			if (d == null || clip == null)
				return;
			if (clip.index >= clip.frames.size()) {
				mClip = clip = d.clipAt(clip.start + (long) clip.frames.size() * clip.frameMs);
				if (clip == null)
					return;
			}
			byte[] jpeg = clip.frames.get(clip.index);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(clip.start + (long) clip.index++ * clip.frameMs);
			st_DateInfo date = new st_DateInfo();
			date.setTimestamp(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
			Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			ClientCallBack cb = mCallBack;
			if (cb != null)
				cb.playbackStreamBitmapCallBack(date, b);
			mHandler.postDelayed(this, clip.frameMs);
		}
	};

	// ---- device settings ----

	private int get(String key) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.getInt(key);
	}

	private int set(String key, int value) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.setInt(key, value);
	}

	private String str(String key) {
		StandInDevice d = mDev;
		return d == null ? "" : d.getString(key);
	}

	private int setStr(String key, String value, int maxLength) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.setString(key, value, maxLength);
	}

	public int Video_setFormat(int format) {
		return set("format", format);
	}

	public int Video_getFormat() {
		return get("format");
	}

	public int Video_getAbiFormatNum() {
		return mDev == null ? 0 : StandInDevice.FORMATS.length;
	}

	/** "YUYV", "JPEG" or "H264". */
	public String Video_getAbiFormat(int i) {
		return StandInDevice.FORMATS[i];
	}

	public int Video_getAbiResoluNum() {
		return mDev == null ? 0 : StandInDevice.RESOLUTIONS.length;
	}

	/** "WIDTHxHEIGHT". */
	public String Video_getAbiResolu(int i) {
		return StandInDevice.RESOLUTIONS[i];
	}

	public int Video_setResolu(int width, int height) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.setResolution(width, height);
	}

	public int Video_getResoluWidth() {
		return get("width");
	}

	public int Video_getResoluHeight() {
		return get("height");
	}

	public int Video_getMaxFps() {
		return mDev == null ? -1 : 30;
	}

	public int Video_getFps() {
		return get("fps");
	}

	public int Video_setFps(int fps) {
		return set("fps", fps);
	}

	/** QP 0..100 and GOP 10..240 apply to H264 only. */
	public int setVideoH264StreamQpValue(int qp) {
		return Video_getFormat() == VIDEO_FORMAT_H264 ? set("qp", qp) : -1;
	}

	public int getVideoH264StreamQpValue() {
		return get("qp");
	}

	public int setVideoH264StreamGop(int gop) {
		return Video_getFormat() == VIDEO_FORMAT_H264 ? set("gop", gop) : -1;
	}

	public int getVideoH264StreamGop() {
		return get("gop");
	}

	private int vctrl(int type, int what) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.vctrl(type, what);
	}

	public int VCtrl_getMinValue(int type) {
		return vctrl(type, 0);
	}

	public int VCtrl_getMaxValue(int type) {
		return vctrl(type, 1);
	}

	public int VCtrl_getCurValue(int type) {
		return vctrl(type, 5);
	}

	public boolean VCtrl_isSupportAutoCtrl(int type) {
		return vctrl(type, 3) == 1;
	}

	public boolean VCtrl_isAutoCtrl(int type) {
		return vctrl(type, 6) == 1;
	}

	public boolean VCtrl_isSupportValueCtrl(int type) {
		return mDev != null && type >= 0 && type < 10;
	}

	/** auto: 1 on, 0 off; refused where the control has no auto mode. */
	public int VCtrl_setAutoCtrl(int type, int auto) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.setVctrlAuto(type, auto);
	}

	/** Refused out of range or while the control is on auto. */
	public int VCtrl_setCtrlValue(int type, int value) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.setVctrlValue(type, value);
	}

	public int VCtrl_Reset() {
		StandInDevice d = mDev;
		if (d == null)
			return -1;
		d.resetVctrl();
		return 0;
	}

	/** 1 input, 0 output. */
	public int getGpioDir(int pin) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.getGpio(pin, true);
	}

	public int getGpioState(int pin) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.getGpio(pin, false);
	}

	public int setGpioDir(int pin, int dir) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.setGpioDir(pin, dir);
	}

	/** Negative for an input pin. */
	public int setGpioValue(int pin, int value) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.setGpioLevel(pin, value);
	}

	public int openSerial() {
		StandInDevice d = mDev;
		if (d == null)
			return -1;
		d.setSerialOpen(true);
		return 0;
	}

	public int closeSerial() {
		StandInDevice d = mDev;
		if (d == null)
			return -1;
		d.setSerialOpen(false);
		return 0;
	}

	public boolean isOpenSerial() {
		StandInDevice d = mDev;
		return d != null && d.isSerialOpen();
	}

	/** Returns the bytes sent; the board's port echoes them back through serialDataCallBack. */
	public int sendSerialData(byte[] data, int len) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.serialWrite(data, len);
	}

	public int getSerialSpeed() {
		return get("speed");
	}

	public int setSerialSpeed(int speed) {
		return set("speed", speed);
	}

	public int getSerialDataBit() {
		return get("databit");
	}

	public int setSerialDataBit(int bits) {
		return set("databit", bits);
	}

	public int getSerialStopBit() {
		return get("stopbit");
	}

	public int setSerialStopBit(int bits) {
		return set("stopbit", bits);
	}

	/** The character code of 'E', 'N', 'O' or 'S'. */
	public int getSerialParityBit() {
		return get("parity");
	}

	public int setSerialParity(int parity) {
		return set("parity", parity);
	}

	public int getDeviceId() {
		return get("id");
	}

	/** 0..99999999. */
	public int setDeviceId(int id) {
		return set("id", id);
	}

	public String getDeviceAlias() {
		return str("alias");
	}

	/** At most 30 characters. */
	public int setDeviceAlias(String alias) {
		return setStr("alias", alias, 30);
	}

	public String getMacAddress() {
		return mDev == null ? "" : StandInDevice.MAC;
	}

	public String getDeviceVersion() {
		return mDev == null ? "" : StandInDevice.VERSION;
	}

	public String getDeviceDID() {
		StandInDevice d = mDev;
		return d == null ? "" : d.did;
	}

	public int setConnectPasswd(String passwd) {
		return setStr("passwd", passwd, 64);
	}

	/** 1 AP, 2 STA. */
	public int getDeviceWirelessMode() {
		return get("wmode");
	}

	public String getApName() {
		return str("apName");
	}

	public String getApPasswd() {
		return str("apPasswd");
	}

	/** The board runs its own network (AP mode) with these. */
	public int setApInfo(String name, String passwd) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.setWireless(1, name, passwd);
	}

	public String getStaName() {
		return str("staName");
	}

	public String getStaPasswd() {
		return str("staPasswd");
	}

	/** The board joins this router (STA mode). */
	public int setStaInfo(String name, String passwd) {
		StandInDevice d = mDev;
		return d == null ? -1 : d.setWireless(2, name, passwd);
	}

	/** 1..6. */
	public int getMDSensity() {
		return get("md");
	}

	public int setMDSensity(int sensitivity) {
		return set("md", sensitivity);
	}

	/** 0 none, 1 continuous, STORAGE_RECORD_TYPE_CONDITIONS. */
	public int setRecordType(int type) {
		return set("rectype", type);
	}

	public int setRecordMDCondition(int condition) {
		return set("reccond", condition);
	}

	/** Minutes per file, 3..20. */
	public int setRecordSegmentTime(int minutes) {
		return set("segtime", minutes);
	}

	public int getRecordParam(st_StorageInfo info) {
		StandInDevice d = mDev;
		if (d == null)
			return -1;
		info.record_type = d.getInt("rectype");
		info.record_cond = d.getInt("reccond");
		info.segmenttime = d.getInt("segtime");
		return 0;
	}

	public int getSdCardInfo(st_StorageInfo info) {
		StandInDevice d = mDev;
		if (d == null)
			return -1;
		info.isexist = d.sdCardIn ? 1 : 0;
		if (d.sdCardIn) {
			long[] space = d.sdSpace();
			info.totalspace = size(space[0]);
			info.availablespace = size(space[1]);
		}
		return 0;
	}

	private static String size(long b) {
		return b >= 1L << 30 ? String.format(Locale.US, "%.2fGB", b / (double) (1L << 30))
				: String.format(Locale.US, "%.2fMB", b / 1048576.0);
	}

	/** The board restarts: the link drops (disConnectCallBack). */
	public int rebootDevice() {
		StandInDevice d = mDev;
		if (d == null)
			return -1;
		d.reboot(false);
		return 0;
	}

	/** Factory settings, then the board restarts. */
	public int resetDevice() {
		StandInDevice d = mDev;
		if (d == null)
			return -1;
		d.reboot(true);
		return 0;
	}
}
