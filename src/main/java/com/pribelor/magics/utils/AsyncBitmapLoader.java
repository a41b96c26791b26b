/*
 * Loads thumbnail bitmaps off the UI thread through three tiers: an in-memory LruCache keyed by
 * the URL's md5, a file with that same name under PATH, and a download. loadBitmap returns a
 * cached bitmap at once, or pushes a request onto a stack and wakes the worker thread started in
 * the constructor. The worker pops the newest request first, fills in the bitmap and posts it to a
 * Handler, which calls the request's ImageCallBack. clearCache stops the worker, after which
 * getInstance builds a new loader.
 */
package com.pribelor.magics.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Stack;

@SuppressLint("SdCardPath")
public class AsyncBitmapLoader implements Runnable {

	private static final String TAG = "AsyncBitmapLoader";
	private static final String PATH = "/mnt/sdcard/pribelor/images/";
	private static AsyncBitmapLoader mInstance = null;
	private int mMax = 20;
	private boolean mThreadFlag = true;
	/**
	 * The Handler is bound to the Looper of the thread that constructs the loader, so every
	 * imageLoad callback runs there and not on the worker thread.
	 */
	final Handler handler = new MyHandler();

	private static final class MyHandler extends Handler {

		public MyHandler() { }

		@Override
		public void handleMessage(Message msg) {

			StackObject so = (StackObject)msg.obj;
			so.getImageCallBack().imageLoad(so.getImageView(), so.getBitmap(), so.getImageURL());
		}
	}

	/**
	 * Because sizeOf is not overridden, the capacity of 400 counts entries rather than bytes.
	 */
	private LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(400) {
	};
	private Stack<StackObject> mImageQueue = new Stack<StackObject>();

	/**
	 * max is clamped to the range 2 to 20 and caps the number of pending requests; for example, 1
	 * becomes 2 and 50 becomes 20.
	 */
	public AsyncBitmapLoader(int max) {
		if (max < 20) {
			if (max < 2) {
				max = 2;
			}
		} else {
			max = 20;
		}
		mMax = max;
		new Thread(this).start();
	}

	public static AsyncBitmapLoader getInstance() {
		// A loader whose worker was stopped by clearCache is replaced, which starts a fresh
		// thread.
		if (mInstance == null || !mInstance.mThreadFlag) {
			mInstance = new AsyncBitmapLoader(20);
		}
		return mInstance;
	}

	public synchronized void clearCache() {
		imageCache.evictAll();
		// Clearing the flag and notifying wakes a waiting worker so that its loop exits.
		mThreadFlag = false;
		notifyAll();
	}

	public Bitmap getCachedImage(String url) {
		return imageCache.get(FunctionManager.md5(url));
	}

	public File getLocalCacheFile(String url) {
		return new File(PATH + FunctionManager.md5(url));
	}

	/*
	 * 如果缓存过就从缓存中取出数据 否者开启线程去http上去下载
	 */
	public synchronized Bitmap loadBitmap(ImageView imageView, String imageURL,
			ImageCallBack imageCallBack) {

		Bitmap ret;
		String bitmapName = FunctionManager.md5(imageURL);
		ret = imageCache.get(bitmapName);
		if (ret == null) {
			int size = mImageQueue.size();
			// When at least mMax requests are pending, the ones at index mMax-1 and above, which
			// are the most recently pushed, are dropped. Each dropped request is answered with a
			// null bitmap. For example, with mMax 20 and 20 pending, only index 19 is removed.
			if (size >= mMax) {
				for (int i = size; --i >= mMax - 1;) {
					StackObject so = mImageQueue.get(i);
					so.setBitmap(null);
					handler.sendMessage(handler.obtainMessage(0, so));
					mImageQueue.removeElementAt(i);
				}
			}
			mImageQueue.push(new StackObject(imageView, imageURL, imageCallBack));
			notifyAll();
		}
		// A null return means the bitmap will arrive later through the callback.
		return ret;
	}

	@Override
	public void run() {

		StackObject so;
		Bitmap bitmap;
		String bitmapName;

		while (mThreadFlag) {
			synchronized (this) {
				// After waking, the size is checked again below, and an empty stack (for example
				// after clearCache) just goes round the loop.
				if (mImageQueue.size() == 0) {
					try {
						wait();
					} catch (InterruptedException ex) {
						/* 被中断时继续循环 */
					}
				}
			}

			if (mImageQueue.size() != 0) {
				so = mImageQueue.pop();
				byte[] data = null;
				bitmapName = FunctionManager.md5(so.getImageURL());
				// A request for the same URL that was popped earlier may already have filled the
				// cache.
				bitmap = imageCache.get(bitmapName);
				if (bitmap != null) {
					so.setBitmap(bitmap);
					handler.sendMessage(handler.obtainMessage(0, so));
				} else {
					// A disk hit never reaches the network, and a file that fails to decode still
					// gets a callback, with a null bitmap.
					if (SDCard.ExistSDCard()
							&& (new File(PATH + bitmapName)).isFile()) {
						bitmap = BitmapFactory.decodeFile(PATH + bitmapName);
						if (bitmap != null)
							imageCache.put(bitmapName, bitmap);
						so.setBitmap(bitmap);
						handler.sendMessage(handler.obtainMessage(0, so));
						continue;
					}
					try {
						// 下载缩略图
						URL url = new URL(so.getImageURL().replace("/res/",
								"/thumb/res/"));
						InputStream is = url.openStream();
						try {
							data = readStream(is);
						} finally {
							is.close();
						}
					} catch (Exception ex) {
						Log.e(TAG,
								"load url failed: url=" + so.getImageURL());
					}
					if (data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						if (bitmap != null)
							imageCache.put(bitmapName, bitmap);
						so.setBitmap(bitmap);
					}
					// This callback fires even when the download fails, so every popped request
					// gets one answer.
					handler.sendMessage(handler.obtainMessage(0, so));

					// The raw downloaded bytes, not the decoded bitmap, are written to the disk
					// cache, and only when SDCard reports more than 1024*1024 free.
					if (data != null && SDCard.ExistSDCard()
							&& SDCard.getSDFreeSize() > (1024 * 1024)) {
						File file = new File(PATH);
						if (!file.exists())
							file.mkdirs();

						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(PATH + bitmapName);
							try {
								fos.write(data);
							} finally {
								fos.close();
							}
						} catch (IOException ex) {
							Log.e(TAG, "save bitmap cache failed");
						}
					}
				}
			}
		}
	}

	/**
	 * Reads to the end of the stream and returns all of its bytes, leaving the caller to close the
	 * stream.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[10000];
		int len = 0;

		while ((len = inStream.read(buffer)) > 0) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Holds one pending request: the worker sets bitmap, and the Handler passes all the fields to
	 * the callback.
	 */
	class StackObject {

		private ImageView imageView;

		private String imageURL;

		private ImageCallBack imageCallBack;

		private Bitmap bitmap;

		public StackObject(ImageView imageView, String imageURL,
				ImageCallBack imageCallBack) {
			this.imageView = imageView;
			this.imageURL = imageURL;
			this.imageCallBack = imageCallBack;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public String getImageURL() {
			return imageURL;
		}

		public void setImageURL(String imageURL) {
			this.imageURL = imageURL;
		}

		public ImageCallBack getImageCallBack() {
			return imageCallBack;
		}

		public void setImageCallBack(ImageCallBack imageCallBack) {
			this.imageCallBack = imageCallBack;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	}

	public interface ImageCallBack {

		public void imageLoad(ImageView imageView, Bitmap bitmap, String url);
	}
}
