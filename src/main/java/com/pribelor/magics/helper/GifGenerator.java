package com.pribelor.magics.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.pribelor.magics.common.FileCommon;
import com.pribelor.magics.view.sticker.BitmapStickerView;

import org.selvebex.GifEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes an animated GIF of the sticker container: it draws the container FRAME_COUNT times,
 * FRAME_DELAY ms apart while its GIF stickers play, and encodes the frames in the background.
 */
public class GifGenerator {
	private static final int FRAME_COUNT = 10;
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
		final List<Bitmap> toEncode = new ArrayList<Bitmap>(frames);
		frames.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = FileCommon.getInstance().getGifPathAndName();
				boolean ok;
				try {
					GifEncoder.getInstance().encode(path, toEncode, FRAME_DELAY);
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
}
