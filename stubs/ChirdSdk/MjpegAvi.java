/* Stand-in for the camera board maker's SDK (ChirdSdk), written for this project from its callers. */
package ChirdSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A video file of JPEG frames in an AVI container (MJPG, one stream, idx1 index). */
final class MjpegAvi {
	/** Fixed header layout: 'movi' list at 212, its frames from 224. */
	private static final int MOVI = 220, DATA = 224;
	private final RandomAccessFile mFile;
	private final ByteArrayOutputStream mIndex = new ByteArrayOutputStream();
	private int mFrames;

	MjpegAvi(File file, int width, int height) throws IOException {
		mFile = new RandomAccessFile(file, "rw");
		mFile.setLength(0);
		ByteBuffer b = le(DATA);
		tag(b, "RIFF").putInt(0);
		tag(b, "AVI ");
		tag(b, "LIST").putInt(192);
		tag(b, "hdrl");
		tag(b, "avih").putInt(56).putInt(0).putInt(0).putInt(0).putInt(0x10).putInt(0).putInt(0).putInt(1)
				.putInt(0).putInt(width).putInt(height).position(b.position() + 16);
		tag(b, "LIST").putInt(116);
		tag(b, "strl");
		tag(b, "strh").putInt(56);
		tag(b, "vids");
		tag(b, "MJPG").putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0)
				.putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
				.putShort((short) width).putShort((short) height);
		tag(b, "strf").putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
		tag(b, "MJPG").putInt(width * height * 3).position(b.position() + 16);
		tag(b, "LIST").putInt(0);
		tag(b, "movi");
		mFile.write(b.array());
	}

	void add(byte[] jpeg) throws IOException {
		long pos = mFile.getFilePointer();
		ByteBuffer b = le(8);
		tag(b, "00dc").putInt(jpeg.length);
		mFile.write(b.array());
		mFile.write(jpeg);
		if ((jpeg.length & 1) != 0)
			mFile.write(0);
		b = le(16);
		tag(b, "00dc").putInt(0x10).putInt((int) (pos - MOVI)).putInt(jpeg.length);
		mIndex.write(b.array());
		mFrames++;
	}

	/** Writes the index and the frame count and rate, spreading the frames over durationMs. */
	void close(long durationMs) throws IOException {
		int us = mFrames == 0 ? 0 : (int) (Math.max(durationMs, 1) * 1000 / mFrames);
		long movieEnd = mFile.getFilePointer();
		ByteBuffer b = le(8);
		tag(b, "idx1").putInt(mIndex.size());
		mFile.write(b.array());
		mFile.write(mIndex.toByteArray());
		int[][] patch = {{4, (int) mFile.getFilePointer() - 8}, {216, (int) (movieEnd - MOVI)}, {32, us},
				{48, mFrames}, {128, us}, {132, 1000000}, {140, mFrames}};
		for (int[] p : patch) {
			mFile.seek(p[0]);
			mFile.writeInt(Integer.reverseBytes(p[1]));
		}
		mFile.close();
	}

	/** Frames of a file that this class wrote, with the time of one frame. */
	static final class Clip {
		final List<byte[]> frames = new ArrayList<>();
		int frameMs;
		long start;
		int index;
	}

	static Clip read(File file) throws IOException {
		byte[] a;
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			a = new byte[(int) f.length()];
			f.readFully(a);
		}
		ByteBuffer b = ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN);
		Clip c = new Clip();
		c.frameMs = Math.max(1, b.getInt(32) / 1000);
		for (int p = DATA; p + 8 <= a.length; ) {
			int len = b.getInt(p + 4);
			if (!new String(a, p, 4, StandardCharsets.US_ASCII).equals("00dc"))
				break;
			c.frames.add(Arrays.copyOfRange(a, p + 8, p + 8 + len));
			p += 8 + len + (len & 1);
		}
		return c;
	}

	static long durationMs(File file) {
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			f.seek(32);
			long us = Integer.reverseBytes(f.readInt());
			f.seek(48);
			return us * Integer.reverseBytes(f.readInt()) / 1000;
		} catch (IOException e) {
			return 0;
		}
	}

	private static ByteBuffer le(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static ByteBuffer tag(ByteBuffer b, String fourcc) {
		return b.put(fourcc.getBytes(StandardCharsets.US_ASCII));
	}
}
