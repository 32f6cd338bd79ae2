/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers.
 * This class plays the camera + I/O board itself, in this process (there is no network): it draws
 * the video frames, keeps the board's settings, echoes its serial port, holds 6 GPIO pins and an
 * SD-card folder of recordings. Tests reach it through get() and reset(). */
package ChirdSdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StandInDevice {
	private static StandInDevice sDevice;

	public static synchronized StandInDevice get() {
		if (sDevice == null)
			sDevice = new StandInDevice();
		return sDevice;
	}

	/** Puts a new board with factory settings in place (the SD folder stays); a client linked to the
	 *  old one is left as it is, with no callback, as it belongs to a host that has gone. */
	public static synchronized StandInDevice reset() {
		sDevice = new StandInDevice();
		return sDevice;
	}

	public static final String VERSION = "5.2", MAC = "00:1F:C6:5A:23:01";
	public static final String[] FORMATS = {"YUYV", "JPEG", "H264"};
	public static final String[] RESOLUTIONS = {"320x240", "640x480", "800x600", "1280x720"};
	public static final int[] SPEEDS = {300, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200, 230400};
	/** Image controls 0..9 (brightness, contrast, saturation, hue, white balance, gamma, gain,
	 *  sharpness, backlight, exposure): min, max, default, auto supported, auto by default. */
	static final int[][] VCTRL = {{-64, 64, 0, 0, 0}, {0, 64, 32, 0, 0}, {0, 128, 64, 0, 0}, {-40, 40, 0, 1, 0},
			{2800, 6500, 4600, 1, 1}, {72, 500, 100, 0, 0}, {0, 100, 0, 0, 0}, {0, 6, 3, 0, 0}, {0, 2, 1, 0, 0},
			{1, 5000, 156, 1, 1}};
	/** Integer settings: name, default, min, max. */
	private static final Object[][] INTS = {{"format", 2, 1, 3}, {"width", 640, 0, -1}, {"height", 480, 0, -1},
			{"fps", 15, 1, 30}, {"qp", 30, 0, 100}, {"gop", 30, 10, 240}, {"md", 3, 1, 6}, {"rectype", 1, 0, 2},
			{"reccond", 1, 0, 1}, {"segtime", 5, 3, 20}, {"id", 1, 0, 99999999}, {"speed", 115200, 300, 230400},
			{"databit", 8, 7, 8}, {"stopbit", 1, 1, 2}, {"parity", (int) 'N', (int) 'E', (int) 'S'},
			{"wmode", 1, 1, 2}};
	private static final long SD_BYTES = 8L << 30;
	private static final String NAME = "yyyyMMdd_HHmmss";

	/** Where it answers: its LAN address or its DID. */
	public final String address = System.getProperty("chird.device.address", "127.0.0.1");
	public final String did = System.getProperty("chird.device.did", "CHD-000001-XMQRT");
	/** The SD card's folder; recordings are named yyyyMMdd_HHmmss.avi. */
	public final File sdcard = new File(System.getProperty("chird.device.sdcard",
			System.getProperty("java.io.tmpdir") + "/chird-sdcard"));
	public volatile boolean sdCardIn = true;
	private boolean mOnline = true, mSerialOpen, mSeeded;
	private CHD_Client mLink;
	private final HashMap<String, Integer> mInts = new HashMap<>();
	private final HashMap<String, String> mStrs = new HashMap<>();
	private final int[] mVctrl = new int[10], mGpioDir = new int[6], mGpioLevel = new int[6];
	private final boolean[] mAuto = new boolean[10];
	private int mFrameNo;

	private StandInDevice() {
		factoryDefaults();
	}

	synchronized void factoryDefaults() {
		for (Object[] s : INTS)
			mInts.put((String) s[0], (Integer) s[1]);
		mStrs.put("alias", "chird_device");
		mStrs.put("passwd", System.getProperty("chird.device.passwd", "chird"));
		mStrs.put("apName", "CHD-" + did.substring(Math.max(0, did.length() - 5)));
		mStrs.put("apPasswd", "12345678");
		mStrs.put("staName", "");
		mStrs.put("staPasswd", "");
		for (int i = 0; i < 10; i++) {
			mVctrl[i] = VCTRL[i][2];
			mAuto[i] = VCTRL[i][4] == 1;
		}
		// pins 0..2 are outputs driven low, 3..5 inputs pulled high
		for (int i = 0; i < 6; i++)
			mGpioDir[i] = mGpioLevel[i] = i < 3 ? 0 : 1;
		mSerialOpen = false;
	}

	// ---- link ----

	/** Returns 1 (reached by address) or 2 (by DID), -12 when nothing answers, -13 on a wrong password. */
	synchronized int link(CHD_Client client, String to, String passwd) {
		int mode = !mOnline || to == null ? -12 : to.equals(address) ? 1 : to.equals(did) ? 2 : -12;
		if (mode > 0 && !mStrs.get("passwd").equals(passwd))
			return -13;
		if (mode > 0)
			mLink = client;
		return mode;
	}

	synchronized void unlink(CHD_Client client) {
		if (mLink == client)
			mLink = null;
	}

	/** The link breaks on the board's side: the client gets disConnectCallBack. */
	public void dropLink() {
		CHD_Client c;
		synchronized (this) {
			c = mLink;
			mLink = null;
		}
		if (c != null)
			c.lost();
	}

	/** Powered off/out of reach: not found by scans, connect gives -12, the link drops. */
	public void setOnline(boolean online) {
		synchronized (this) {
			mOnline = online;
		}
		if (!online)
			dropLink();
	}

	public synchronized boolean isOnline() {
		return mOnline;
	}

	void reboot(boolean factory) {
		if (factory)
			factoryDefaults();
		dropLink();
	}

	/** A change on the board's side: 0..6 a setting (4 serial, 5 GPIO), 32 its snap key, 33 its record key. */
	public void sendParamChange(int type) {
		CHD_Client c = mLink;
		if (c != null)
			c.post(cb -> cb.paramChangeCallBack(type));
	}

	// ---- settings ----

	public synchronized int getInt(String key) {
		return mInts.get(key);
	}

	synchronized int setInt(String key, int value) {
		for (Object[] s : INTS)
			if (s[0].equals(key) && value >= (Integer) s[2] && value <= (Integer) s[3]) {
				if (key.equals("parity") && "ENOS".indexOf(value) < 0
						|| key.equals("speed") && Arrays.binarySearch(SPEEDS, value) < 0)
					return -1;
				mInts.put(key, value);
				return 0;
			}
		return -1;
	}

	public synchronized String getString(String key) {
		return mStrs.get(key);
	}

	synchronized int setString(String key, String value, int maxLength) {
		if (value == null || value.isEmpty() || value.length() > maxLength)
			return -1;
		mStrs.put(key, value);
		return 0;
	}

	/** Sets the AP (mode 1) or STA (mode 2) network, which the board then runs in. */
	synchronized int setWireless(int mode, String name, String passwd) {
		String k = mode == 1 ? "ap" : "sta";
		if (setString(k + "Name", name, 32) < 0 || setString(k + "Passwd", passwd, 64) < 0)
			return -1;
		mInts.put("wmode", mode);
		return 0;
	}

	/** Smart config: what the board hears from CHD_SmartConf. */
	void joinNetwork(String ssid, String passwd) {
		if (isOnline())
			setWireless(2, ssid, passwd);
	}

	synchronized int setResolution(int w, int h) {
		if (!Arrays.asList(RESOLUTIONS).contains(w + "x" + h))
			return -1;
		mInts.put("width", w);
		mInts.put("height", h);
		return 0;
	}

	synchronized int vctrl(int type, int what) {
		if (type < 0 || type >= 10)
			return -1;
		return what < 5 ? VCTRL[type][what] : what == 5 ? mVctrl[type] : mAuto[type] ? 1 : 0;
	}

	synchronized int setVctrlValue(int type, int value) {
		if (vctrl(type, 6) != 0 || value < VCTRL[type][0] || value > VCTRL[type][1])
			return -1;
		mVctrl[type] = value;
		return 0;
	}

	/** Turning auto on lets the board pick the value (its default). */
	synchronized int setVctrlAuto(int type, int auto) {
		if (vctrl(type, 3) != 1)
			return -1;
		mAuto[type] = auto != 0;
		if (auto != 0)
			mVctrl[type] = VCTRL[type][2];
		return 0;
	}

	synchronized void resetVctrl() {
		for (int i = 0; i < 10; i++) {
			mVctrl[i] = VCTRL[i][2];
			mAuto[i] = VCTRL[i][4] == 1;
		}
	}

	// ---- GPIO and serial ----

	public synchronized int getGpio(int pin, boolean dir) {
		return pin < 0 || pin >= 6 ? -1 : dir ? mGpioDir[pin] : mGpioLevel[pin];
	}

	/** dir 1 = input, 0 = output. */
	synchronized int setGpioDir(int pin, int dir) {
		if (pin < 0 || pin >= 6 || (dir & ~1) != 0)
			return -1;
		mGpioDir[pin] = dir;
		return 0;
	}

	/** Only an output pin can be driven; an input refuses. */
	synchronized int setGpioLevel(int pin, int level) {
		if (getGpio(pin, true) != 0 || (level & ~1) != 0)
			return -1;
		mGpioLevel[pin] = level;
		return 0;
	}

	/** Test hook: the level seen on an input pin. */
	public synchronized void setGpioInput(int pin, int level) {
		if (mGpioDir[pin] == 1)
			mGpioLevel[pin] = level;
	}

	synchronized boolean isSerialOpen() {
		return mSerialOpen;
	}

	synchronized void setSerialOpen(boolean open) {
		mSerialOpen = open;
	}

	/** Bytes from the app; the board's port is looped back, so they come straight back. */
	int serialWrite(byte[] data, int len) {
		if (!isSerialOpen() || len < 0 || len > data.length)
			return -1;
		sendSerial(Arrays.copyOf(data, len));
		return len;
	}

	/** Bytes arriving on the board's serial port, passed to the app while the port is open. */
	public void sendSerial(byte[] data) {
		CHD_Client c = mLink;
		if (c != null && isSerialOpen())
			c.post(cb -> cb.serialDataCallBack(data.length, data));
	}

	// ---- video ----

	public static final class Frame {
		public final Bitmap bitmap;
		public final byte[] jpeg;

		Frame(Bitmap bitmap, byte[] jpeg) {
			this.bitmap = bitmap;
			this.jpeg = jpeg;
		}
	}

	/** The next live frame, at the current resolution and image controls. */
	synchronized Frame makeFrame() {
		return draw(mInts.get("width"), mInts.get("height"), ++mFrameNo, System.currentTimeMillis());
	}

	/** Colour bars, a bar moving with the frame number, and the number, time and settings as text. */
	private synchronized Frame draw(int w, int h, int n, long time) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(mVctrl[2] / 64f);
		float k = mVctrl[1] / 32f, off = mVctrl[0] * 2 + 128 * (1 - k);
		m.postConcat(new ColorMatrix(new float[] {k, 0, 0, 0, off, 0, k, 0, 0, off, 0, 0, k, 0, off, 0, 0, 0, 1, 0}));
		p.setColorFilter(new ColorMatrixColorFilter(m));
		int[] bars = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
		for (int i = 0; i < 8; i++) {
			p.setColor(bars[i]);
			c.drawRect(i * w / 8f, 0, (i + 1) * w / 8f, h * 0.65f, p);
		}
		p.setColor(Color.DKGRAY);
		c.drawRect(0, h * 0.65f, w, h, p);
		p.setColor(Color.LTGRAY);
		float x = n * w / 60f % w;
		c.drawRect(x, h * 0.65f, x + w / 16f, h, p);
		p.setColor(Color.WHITE);
		p.setTextSize(h / 14f);
		c.drawText(mStrs.get("alias") + "  #" + n, w / 40f, h * 0.75f, p);
		c.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time)), w / 40f, h * 0.85f, p);
		c.drawText(w + "x" + h + " " + FORMATS[mInts.get("format") - 1] + " " + mInts.get("fps") + "fps", w / 40f, h * 0.95f, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return new Frame(b, out.toByteArray());
	}

	// ---- SD card ----

	/** Start and end (ms) of each recording on the card (and its file when files is given). */
	private List<long[]> spans(List<File> files) {
		if (!mSeeded)
			seed();
		File[] list = sdcard.listFiles();
		List<long[]> spans = new ArrayList<>();
		for (File f : list == null ? new File[0] : list) {
			Date d = new SimpleDateFormat(NAME, Locale.US).parse(f.getName(), new ParsePosition(0));
			if (d != null && f.getName().endsWith(".avi")) {
				spans.add(new long[] {d.getTime(), d.getTime() + MjpegAvi.durationMs(f)});
				if (files != null)
					files.add(f);
			}
		}
		return spans;
	}

	/** Puts two recordings of today and a few of earlier days of this and the previous month on the
	 *  card, 20 s each, where they are missing. */
	private void seed() {
		mSeeded = true;
		sdcard.mkdirs();
		int[][] at = {{0, 0, 12, 0}, {0, 0, 18, 30}, {0, -3, 9, 15}, {0, -12, 20, 0}, {-1, 5, 12, 0}, {-1, 20, 15, 45}};
		for (int[] a : at) {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);
			if (a[0] < 0) {
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, a[0]);
				c.set(Calendar.DAY_OF_MONTH, a[1]);
			} else
				c.add(Calendar.DAY_OF_MONTH, a[1]);
			c.set(Calendar.HOUR_OF_DAY, a[2]);
			c.set(Calendar.MINUTE, a[3]);
			long t = c.getTimeInMillis();
			File f = new File(sdcard, new SimpleDateFormat(NAME, Locale.US).format(c.getTime()) + ".avi");
			if (f.exists())
				continue;
			try {
				MjpegAvi avi = new MjpegAvi(f, 320, 240);
				for (int i = 0; i < 40; i++)
					avi.add(draw(320, 240, i + 1, t + i * 500).jpeg);
				avi.close(20000);
			} catch (IOException e) {
				f.delete();
			}
		}
	}

	/** Marks each day (field DAY_OF_MONTH, from day 1 of the month) or hour (HOUR_OF_DAY) with a
	 *  recording in states; returns the number of slots, or -1 without a card. */
	synchronized int recordStates(int year, int month, int day, int field, byte[] states) {
		if (!sdCardIn)
			return -1;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		int n = field == Calendar.HOUR_OF_DAY ? 24 : c.getActualMaximum(Calendar.DAY_OF_MONTH);
		List<long[]> spans = spans(null);
		for (int i = 0; i < n && i < states.length; i++) {
			long s = c.getTimeInMillis();
			c.add(field, 1);
			states[i] = 0;
			for (long[] r : spans)
				if (r[0] < c.getTimeInMillis() && r[1] > s)
					states[i] = 1;
		}
		return n;
	}

	/** The recording playing at time t, or else the first one after it; null when none. */
	synchronized MjpegAvi.Clip clipAt(long t) {
		List<File> files = new ArrayList<>();
		List<long[]> spans = sdCardIn ? spans(files) : new ArrayList<>();
		int best = -1;
		for (int i = 0; i < spans.size(); i++) {
			long[] r = spans.get(i);
			if (r[0] <= t && t < r[1]) {
				best = i;
				break;
			}
			if (r[0] > t && (best < 0 || r[0] < spans.get(best)[0]))
				best = i;
		}
		if (best < 0)
			return null;
		try {
			MjpegAvi.Clip clip = MjpegAvi.read(files.get(best));
			clip.start = spans.get(best)[0];
			clip.index = (int) Math.max(0, (t - clip.start) / clip.frameMs);
			return clip.frames.isEmpty() ? null : clip;
		} catch (IOException e) {
			return null;
		}
	}

	/** {total, free} bytes of the card. */
	synchronized long[] sdSpace() {
		spans(null);
		long used = new ChirdSdk.Apis.chd_wmp_apis().CHD_WMP_Folder_GetSize(sdcard.getPath());
		return new long[] {SD_BYTES, SD_BYTES - used};
	}
}
