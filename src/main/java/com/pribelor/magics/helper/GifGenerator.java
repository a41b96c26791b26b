/*
 * Captures the container into bitmaps on the main thread through the captureFrame runnable. It
 * then hands the finished set to a background thread, which writes the file with GifWriter and
 * recycles the frames. The running flag ties these steps together: start sets it, stop and release
 * clear it, and the result is delivered on the main thread only while it is still set. The
 * listener gets status 1 for a refused start or a write error, and status 2 with the file path on
 * success.
 */
package com.pribelor.magics.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.pribelor.magics.common.FileCommon;
import com.pribelor.magics.view.sticker.BitmapStickerView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes an animated GIF of the sticker container: it draws the container FRAME_COUNT times,
 * FRAME_DELAY ms apart while its GIF stickers play, and encodes the frames in the background
 * (GifWriter: org.selvebex.GifEncoder needs a native library that this build does not have).
 */
public class GifGenerator {
	private static final int FRAME_COUNT = 10;
	/**
	 * With 10 frames 100 ms apart, capture takes about 900 ms from the first frame to the last,
	 * and the same 100 ms becomes each frame's GIF delay.
	 */
	private static final int FRAME_DELAY = 100;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ViewGroup container;
	private ArrayList<BitmapStickerView> stickers;
	private GifGenerateListener listener;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private boolean running;

	public GifGenerator(Activity activity) {
		this.activity = activity;
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void setStickers(ArrayList<BitmapStickerView> stickers) {
		this.stickers = stickers;
	}

	public void setListener(GifGenerateListener listener) {
		this.listener = listener;
	}

	public void start() {
		// A second start while one is running, or a container not yet laid out, fails at once with
		// status 1.
		if (running || container == null || container.getWidth() <= 0 || container.getHeight() <= 0) {
			deliver(1, null);
			return;
		}
		running = true;
		frames.clear();
		handler.post(captureFrame);
	}

	private final Runnable captureFrame = new Runnable() {
		@Override
		public void run() {
			if (!running || container == null) {
				return;
			}
			// Each frame is a fresh bitmap of the container at its current size, drawn as it looks
			// at that moment.
			Bitmap frame = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
			container.draw(new Canvas(frame));
			frames.add(frame);
			if (frames.size() < FRAME_COUNT) {
				handler.postDelayed(this, FRAME_DELAY);
			} else {
				encode();
			}
		}
	};

	private void encode() {
		// The frames are copied out and the field's list is cleared, so release on the main thread
		// cannot recycle bitmaps the writer thread still reads.
		final List<Bitmap> toEncode = new ArrayList<Bitmap>(frames);
		frames.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = FileCommon.getInstance().getGifPathAndName();
				boolean ok;
				try {
					GifWriter.write(path, toEncode, FRAME_DELAY);
					ok = true;
				} catch (Throwable e) {
					e.printStackTrace();
					ok = false;
				}
				for (Bitmap frame : toEncode) {
					frame.recycle();
				}
				final boolean success = ok;
				final String result = path;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (running) {
							running = false;
							deliver(success ? 2 : 1, success ? result : null);
						}
					}
				});
			}
		}).start();
	}

	private void deliver(int status, Object data) {
		if (listener != null) {
			listener.onGifGenerated(status, data);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(captureFrame);
	}

	public void release() {
		stop();
		for (Bitmap frame : frames) {
			frame.recycle();
		}
		frames.clear();
		listener = null;
		container = null;
		stickers = null;
	}

	/**
	 * Writes frames as an animated GIF89a that loops forever: a fixed 256-colour palette (3 bits
	 * red, 3 green, 2 blue; pixels under half opacity become white), every frame the size of the
	 * first, LZW-coded.
	 */
	static final class GifWriter {
		private GifWriter() {
		}

		static void write(String path, List<Bitmap> frames, int delayMs) throws IOException {
			if (frames == null || frames.isEmpty()) {
				throw new IllegalArgumentException("no frames");
			}
			int w = frames.get(0).getWidth();
			int h = frames.get(0).getHeight();
			OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
			try {
				out.write("GIF89a".getBytes("US-ASCII"));
				writeShort(out, w);
				writeShort(out, h);
				// Packed byte: global table present, colour resolution 8 bits, and size field 7
				// for 2^(7+1) = 256 entries; the next two bytes are the background index and the
				// aspect ratio.
				out.write(0xF7); // global colour table of 256 entries
				out.write(0);
				out.write(0);
				for (int i = 0; i < 256; i++) {
					// Entry i is read as RRRGGGBB scaled to 0-255; e.g. i = 155 gives red 4*255/7
					// = 145, green 6*255/7 = 218 and blue 3*255/3 = 255.
					out.write(((i >> 5) & 7) * 255 / 7);
					out.write(((i >> 2) & 7) * 255 / 7);
					out.write((i & 3) * 255 / 3);
				}
				// NETSCAPE2.0: loop forever
				out.write(new byte[] { 0x21, (byte) 0xFF, 0x0B });
				out.write("NETSCAPE2.0".getBytes("US-ASCII"));
				// A sub-block of 3 bytes: id 1, a loop count of 0 (endless), then the terminator.
				out.write(new byte[] { 3, 1, 0, 0, 0 });
				int[] pixels = new int[w * h];
				byte[] indices = new byte[w * h];
				for (Bitmap frame : frames) {
					frame.getPixels(pixels, 0, w, 0, 0, w, h);
					for (int i = 0; i < pixels.length; i++) {
						int c = pixels[i];
						if ((c >>> 24) < 0x80) {
							c = 0xFFFFFFFF;
						}
						// Keeps the top 3 bits of red and green and the top 2 bits of blue; e.g.
						// 0xFF80C0FF gives 4<<5 | 6<<2 | 3 = 155.
						indices[i] = (byte) ((((c >> 16) & 0xFF) >> 5) << 5 | (((c >> 8) & 0xFF) >> 5) << 2 | ((c & 0xFF) >> 6));
					}
					// Graphic control extension with no transparency; the delay is in hundredths
					// of a second, so 100 ms is written as 10.
					out.write(new byte[] { 0x21, (byte) 0xF9, 4, 0 });
					writeShort(out, delayMs / 10);
					out.write(new byte[] { 0, 0 });
					// Image descriptor at 0,0 with no local table; the LZW minimum code size of 8
					// matches the 256-entry palette.
					out.write(0x2C);
					writeShort(out, 0);
					writeShort(out, 0);
					writeShort(out, w);
					writeShort(out, h);
					out.write(0);
					out.write(8);
					writeBlocks(out, lzw(indices));
				}
				out.write(0x3B);
			} finally {
				out.close();
			}
		}

		private static void writeShort(OutputStream out, int value) throws IOException {
			out.write(value & 0xFF);
			out.write((value >> 8) & 0xFF);
		}

		private static void writeBlocks(OutputStream out, byte[] data) throws IOException {
			// Sub-blocks of at most 255 bytes, each after its length; e.g. 600 bytes give blocks
			// of 255, 255 and 90, then a 0 terminator.
			for (int pos = 0; pos < data.length; pos += 255) {
				int n = Math.min(255, data.length - pos);
				out.write(n);
				out.write(data, pos, n);
			}
			out.write(0);
		}

		/** Variable-length LZW of 8-bit indices, codes packed least significant bit first. */
		private static byte[] lzw(byte[] indices) {
			final int clear = 256;
			final int end = 257;
			Bits out = new Bits();
			Map<Integer, Integer> table = new HashMap<Integer, Integer>();
			int next = 258;
			int codeSize = 9;
			out.write(clear, codeSize);
			// Reads indices[0], so the frame must have at least one pixel; the size check in start
			// ensures that.
			int prefix = indices[0] & 0xFF;
			for (int i = 1; i < indices.length; i++) {
				int k = indices[i] & 0xFF;
				Integer known = table.get((prefix << 8) | k);
				if (known != null) {
					prefix = known;
					continue;
				}
				out.write(prefix, codeSize);
				if (next < 4096) {
					table.put((prefix << 8) | k, next++);
					// The code width grows once next passes 2^codeSize, e.g. to 10 bits when next
					// reaches 513, up to 12 bits.
					if (next > (1 << codeSize) && codeSize < 12) {
						codeSize++;
					}
				} else {
					// With 4096 codes used, a clear code resets the table to 258 entries and 9-bit
					// codes.
					out.write(clear, codeSize);
					table.clear();
					next = 258;
					codeSize = 9;
				}
				prefix = k;
			}
			out.write(prefix, codeSize);
			out.write(end, codeSize);
			return out.toByteArray();
		}

		private static final class Bits {
			private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			private int buffer;
			private int count;

			void write(int code, int size) {
				// Codes are packed from the low bit; count stays under 8 between calls, so a
				// 12-bit code fits without overflow.
				buffer |= code << count;
				count += size;
				while (count >= 8) {
					bytes.write(buffer & 0xFF);
					buffer >>>= 8;
					count -= 8;
				}
			}

			byte[] toByteArray() {
				if (count > 0) {
					bytes.write(buffer & 0xFF);
					buffer = 0;
					count = 0;
				}
				return bytes.toByteArray();
			}
		}
	}
}
