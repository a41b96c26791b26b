/*
 * Loads images for ImageView requests on two background threads per instance and hands results to
 * a static Handler shared by all instances. Callers queue ImageRef requests with download or
 * reLoad. DownloadThread looks each request up in the path cache and, on a miss, fetches it over
 * HTTP, writes it under IMAGE_CACHE_PATH through save and reads it back. ReLoadThread only checks
 * the cache and passes misses on to the download queue. Both threads post message 200 with the
 * drawable or 101 on failure, save posts 102 and 103 to drive a progress text, and each queue
 * doubles as the monitor its thread waits on.
 */
package com.dratatec.basic.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatec.basic.app.BasicRuntimeCache;
import com.dratatec.basic.app.Configuration;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class LazyImageDownloader
{
	/**
	 * Static, so it is shared by every instance; when non-null, message 200 starts it on each
	 * image it sets, and the one-argument constructor resets it to null.
	 */
	public static Animation	imageAnimation	= null;
	public String			IMAGE_CACHE_PATH;
	/**
	 * Its nowImageRef and progress fields carry state between messages, so a 103 count goes to the
	 * TextView chosen by the latest 102, with that ref's len as the total.
	 */
	static Handler			lHandler	= new Handler()
										{
											ImageRef	nowImageRef	= null;
											TextView	progress	= null;

											public void handleMessage(Message paramMessage)
											{
												switch (paramMessage.what)
												{
													// Sent by save before the first chunk is written,
													// only when progress is shown; it picks the TextView
													// that later 103 messages update.
													case 102:
														nowImageRef = (ImageRef) paramMessage.obj;
														if (nowImageRef != null)
														{
															if (nowImageRef.progress != null)
															{
																progress = (TextView) nowImageRef.progress
																		.findViewById(nowImageRef.progressTextId);
															}
														}
														break;
													case 103:
														if (progress != null && nowImageRef != null)
														{
															// Shows bytes so far over Content-Length, e.g.
															// 4096/10240 after two full 2048-byte reads of a
															// 10240-byte image.
															progress.setText(paramMessage.obj + "/" + nowImageRef.len);
														}
														break;
													case 200:
														nowImageRef = (ImageRef) paramMessage.obj;
														if (nowImageRef != null && nowImageRef.imageView != null)
														{
															// The drawable is held weakly, so it is checked
															// again here; if it was collected the view is left
															// unchanged but the callback still runs, with null.
															if (nowImageRef.drawable != null
																	&& nowImageRef.drawable.get() != null)
															{
																nowImageRef.imageView
																		.setImageDrawable(nowImageRef.drawable.get());
																nowImageRef.imageView.setVisibility(ImageView.VISIBLE);
																if (imageAnimation != null)
																{
																	nowImageRef.imageView.startAnimation(imageAnimation);
																}
															}
															nowImageRef.callback(
																	nowImageRef.imageView,
																	nowImageRef.drawable == null ? null
																			: nowImageRef.drawable.get());
															if (nowImageRef.progress != null)
															{
																nowImageRef.progress.setVisibility(View.GONE);
															}
														}
														break;
													case 101:
														nowImageRef = (ImageRef) paramMessage.obj;
														if (nowImageRef != null && nowImageRef.imageView != null)
														{
															// With a default drawable set it just replaces the
															// image; otherwise the view is hidden and the
															// progress view shows the failure text with its bar
															// gone.
															if (lDefaultDrawable != null)
															{
																nowImageRef.imageView.setImageDrawable(lDefaultDrawable);
															} else
															{
																nowImageRef.imageView.setVisibility(ImageView.INVISIBLE);
																if (nowImageRef.progress != null)
																{
																	nowImageRef.progress.setVisibility(View.VISIBLE);
																	nowImageRef.progress.findViewById(
																			nowImageRef.downProgressBarId).setVisibility(
																			View.GONE);
																	((TextView) nowImageRef.progress
																			.findViewById(nowImageRef.progressTextId))
																			.setText("下载失败!\n等待重新下载...");
																}
															}
														}
														break;
												}
											}
										};

	/**
	 * Ids of queued requests as strings, guarded by the download queue's monitor; a nonzero id
	 * already here is rejected, while id 0 is always accepted and may repeat.
	 */
	public List<String>		P_ID		= new ArrayList<String>();
	/**
	 * Ids marked by removeImageRef; DownloadThread skips the next dequeued request with such an id
	 * and drops the mark.
	 */
	public List<String>		CLEAR_P_ID	= new ArrayList<String>();
	private Activity		activity;
	private QueueImage		lQueueImage	= new QueueImage();

	private QueueImage		reLoadQueueImage	= new QueueImage();
	/**
	 * Static, so setlDefaultDrawable on any instance changes the failure display for all of them.
	 */
	protected static Drawable	lDefaultDrawable;
	private BitmapUtils	bitmapHelper;
	/**
	 * Read by both threads at the top of each loop pass; stop sets it false.
	 */
	private boolean			tRun				= true;

	public LazyImageDownloader(Activity main)
	{
		imageAnimation = null;
		activity = main;
		bitmapHelper = new BitmapUtils();
		IMAGE_CACHE_PATH = Configuration.IMAGE_CACHE_PATH;
		init();
	}

	/**
	 * Unlike the other constructor, this one leaves the shared imageAnimation as it is.
	 */
	public LazyImageDownloader(Activity main, String path)
	{
		activity = main;
		bitmapHelper = new BitmapUtils();
		IMAGE_CACHE_PATH = path;
		init();
	}

	private void init()
	{
		// Each instance starts its own pair of threads, which keep running until stop.
		DownloadThread down = new DownloadThread();
		down.start();
		ReLoadThread reload = new ReLoadThread();
		reload.start();
		BasicRuntimeCache.initImageIndex(IMAGE_CACHE_PATH);
	}

	public void download(List<ImageRef> ref)
	{
		// The lock is taken once for the whole list and the download thread is woken once at the
		// end, even if every ref was rejected.
		synchronized (lQueueImage.queue)
		{
			for (ImageRef imageRef : ref)
			{
				if (imageRef.pId != 0 && P_ID.contains(imageRef.pId + ""))
				{
					Logger.e("PID已存在");
				} else
				{
					P_ID.add(imageRef.pId + "");
					lQueueImage.queue.offer(imageRef);
				}
			}
			lQueueImage.queue.notify();
		}
	}

	public void download(ImageRef ref)
	{
		synchronized (lQueueImage.queue)
		{
			if (ref.pId != 0 && P_ID.contains(ref.pId + ""))
			{
				Logger.e("PID已存在");
			} else
			{
				P_ID.add(ref.pId + "");
				lQueueImage.queue.offer(ref);
				lQueueImage.queue.notify();
			}
		}
	}

	/**
	 * Does not consult or update P_ID; the reload thread tries the cache only and forwards a miss
	 * to the download queue.
	 */
	public void reLoad(ImageRef ref)
	{
		synchronized (reLoadQueueImage.queue)
		{
			reLoadQueueImage.queue.offer(ref);
			reLoadQueueImage.queue.notify();
		}
	}

	class ReLoadThread extends Thread
	{
		@Override
		public void run()
		{
			// Sleeps 10 ms per pass, so a cache hit is usually shown faster than through the 80 ms
			// download loop.
			while (tRun)
			{
				try
				{
					sleep(10);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				// When the queue looks empty the thread waits for a notify from reLoad or stop,
				// then loops back to check tRun and the queue again.
				if (reLoadQueueImage.queue.size() == 0)
				{
					synchronized (reLoadQueueImage.queue)
					{
						try
						{
							reLoadQueueImage.queue.wait();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				} else
				{
					ImageRef ref = reLoadQueueImage.queue.poll();
					Drawable d = null;
					if (ref.url != null)
					{
						// The cache key here matches the file name chosen in save.
						String key = ref.cacheName != null && !"".equals(ref.cacheName) ? ref.cacheName : StringUtils.urlToName(ref.url);
						d = getCacheDrawable(key, ref.width);
					}
					if (d != null)
					{
						ref.drawable = new WeakReference<Drawable>(d);
						lHandler.sendMessage(lHandler.obtainMessage(200, ref));
					} else
					{
						// A miss first shows the failure state and then gives the same ref to the
						// download queue, which later posts 200 or 101 for it again.
						lHandler.sendMessage(lHandler.obtainMessage(101, ref));
						synchronized (lQueueImage.queue)
						{
							lQueueImage.queue.add(ref);
							lQueueImage.queue.notify();
						}
					}
				}
			}
		}
	}

	class DownloadThread extends Thread
	{
		@Override
		public void run()
		{
			while (tRun)
			{
				try
				{
					// Each pass handles at most one request, so this sleep caps the thread at one
					// request per 80 ms.
					sleep(80);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				if (lQueueImage.queue.size() == 0)
				{
					synchronized (lQueueImage.queue)
					{
						try
						{
							lQueueImage.queue.wait();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				} else
				{
					ImageRef ref = null;
					try
					{
						ref = lQueueImage.queue.poll();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// A null from poll means the queue was emptied meanwhile, so the loop goes on.
					if (ref == null) continue;
					synchronized (lQueueImage.queue)
					{
						// Removing the id at dequeue time lets the same id be queued again while
						// this request is still loading.
						if (P_ID.contains(ref.pId + "")) P_ID.remove(ref.pId + "");
					}
					if (CLEAR_P_ID.contains(ref.pId + ""))
					{
						CLEAR_P_ID.remove(ref.pId + "");
						continue;
					}
					Drawable d = null;
					// A null url skips all lookups and ends in message 101.
					if (ref.url != null)
					{
						String key = ref.cacheName != null && !"".equals(ref.cacheName) ? ref.cacheName : StringUtils.urlToName(ref.url);
						d = getCacheDrawable(key, ref.width);
						if (d == null)
						{
							// After a successful save the path cache holds the same key, so the
							// second lookup below reads the new file.
							String path = downloadBitmap(ref);
							if (path != null)
							{
								try
								{
									d = getCacheDrawable(key, ref.width);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
					if (d != null)
					{
						ref.drawable = new WeakReference<Drawable>(d);
						lHandler.sendMessage(lHandler.obtainMessage(200, ref));
					} else
						lHandler.sendMessage(lHandler.obtainMessage(101, ref));
				}
			}
		}
	}

	/**
	 * Builds a new client per request and shuts its connection manager down in finally; returns
	 * the saved path, or null for a non-200 status, no entity, any exception or a failed save.
	 */
	private String downloadBitmap(ImageRef ref)
	{
		final HttpClient client = getThreadSafeHttpClient();
		final HttpGet getRequest = new HttpGet(ref.url);
		String data = null;
		try
		{
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK)
			{
				return null;
			}
			final HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				InputStream inputStream = null;
				try
				{
					// Content-Length is -1 when the server does not send it, and save then shows
					// no progress.
					ref.len = entity.getContentLength();
					inputStream = entity.getContent();
					data = save(inputStream, ref);
				} finally
				{
					if (entity != null)
					{
						// Releases the connection even when save fails partway.
						entity.consumeContent();
					}
				}
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			getRequest.abort();
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
			getRequest.abort();
		} catch (Exception e)
		{
			e.printStackTrace();
			getRequest.abort();
		} finally
		{
			if ((client != null) && (client.getConnectionManager() != null))
			{
				client.getConnectionManager().shutdown();
			}
		}
		return data;
	}

	/**
	 * HTTP/1.1, UTF-8, 20-second connect and read timeouts and a 100-connection cap; only the http
	 * scheme on port 80 is registered, so a request with another scheme throws and downloadBitmap
	 * returns null.
	 */
	protected static HttpClient getThreadSafeHttpClient()
	{
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		ConnManagerParams.setMaxTotalConnections(params, 100);
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Streams the body in 2048-byte chunks to IMAGE_CACHE_PATH/name and records name to path in
	 * the cache only after the whole stream is written, so later lookups with that name find the
	 * file; an IOException returns null.
	 */
	private String save(InputStream is, ImageRef ref)
	{
		String path = null;
		FileOutputStream fos = null;
		try
		{
			String url = ref.url;
			long nowCount = 0;
			boolean show = false;
			// Progress is shown only when the length is known and the caller asked for it.
			if (ref.len != -1 && ref.showProgress)
			{
				show = true;
				lHandler.sendMessage(lHandler.obtainMessage(102, ref));
			}
			String name = ref.cacheName != null && !"".equals(ref.cacheName) ? ref.cacheName : StringUtils.urlToName(url);
			File f = new File(IMAGE_CACHE_PATH);
			if (!f.isDirectory())
			{
				f.mkdirs();
			}
			fos = new FileOutputStream(IMAGE_CACHE_PATH + "/" + name);
			byte[] b = new byte[2048];
			int j = 0;
			while ((j = is.read(b)) != -1)
			{
				if (show)
				{
					// Sends the running total, not the chunk size, boxed as a Long.
					lHandler.sendMessage(lHandler.obtainMessage(103, nowCount += j));
				}
				fos.write(b, 0, j);
			}
			fos.flush();
			fos.close();
			is.close();
			path = IMAGE_CACHE_PATH + "/" + name;
			BasicRuntimeCache.IMAGE_PATH_CACHE.put(name, path);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return path;
	}

	public void setlDefaultDrawable(Drawable lDefaultDrawable)
	{
		LazyImageDownloader.lDefaultDrawable = lDefaultDrawable;
	}

	/**
	 * Looks the id up only in the in-memory path cache, so a file that is on disk but not indexed
	 * counts as a miss; OutOfMemoryError also yields null.
	 */
	private Drawable getCacheDrawable(String id, int width)
	{
		if (BasicRuntimeCache.IMAGE_PATH_CACHE.containsKey(id))
		{
			String path = BasicRuntimeCache.IMAGE_PATH_CACHE.get(id);
			try
			{
				// Width -1 asks BitmapUtils with 0 and returns its result without the
				// file-deleting check below.
				if (width == -1) return bitmapHelper.getDrawable(activity.getResources(), path, 0);
				Drawable d = bitmapHelper.getDrawable(activity.getResources(), path, width);
				if (d == null)
				{
					// A file that fails to decode at the requested width is deleted, so a later
					// download request for it finds no image and fetches it again.
					File f = new File(path);
					if (f.exists()) f.delete();
				}
				return d;
			} catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				System.gc();
				System.runFinalization();
			}
		}
		return null;
	}

	/**
	 * True while the download queue holds requests; the reload queue is not counted.
	 */
	public boolean getState()
	{
		return lQueueImage.queue.size() > 0;
	}

	public void clearQueue()
	{
		// Only the download queue is emptied; P_ID keeps the ids of the dropped requests.
		synchronized (lQueueImage.queue)
		{
			lQueueImage.queue.clear();
		}
	}

	public void removeImageRef(int pId)
	{
		// Marks only ids still in P_ID, i.e. queued and not yet taken by DownloadThread.
		if (P_ID.contains(pId + ""))
		{
			CLEAR_P_ID.add(pId + "");
		}
	}

	/**
	 * The queue is also the monitor for P_ID and for the thread's wait and notify.
	 */
	public class QueueImage
	{
		public final Queue<ImageRef>	queue	= new LinkedList<ImageRef>();
	}

	/**
	 * The caller fills url, imageView, width and the optional progress fields; the threads set len
	 * and drawable.
	 */
	public static class ImageRef
	{
		public int						width;
		public String					url;
		public int						pId;
		public boolean					showProgress;
		public WeakReference<Drawable>	drawable;
		public ImageView				imageView;
		public View						progress;
		public int						progressTextId;
		public int						downProgressBarId;
		public String					cacheName;

		public ImageRef(String url, ImageView imageView, int width)
		{
			this.url = url;
			this.imageView = imageView;
			this.width = width;
		}

		public long	len;

		/**
		 * Runs after message 200 on the Handler's thread; empty here, so subclasses override it to
		 * react to the result.
		 */
		public void callback(ImageView v, Drawable drawable)
		{}
	}

	public void stop()
	{
		// Threads check this only at the top of their loop, so threads waiting on an empty queue
		// are woken here to end.
		tRun = false;
		// A thread in the middle of a request still finishes it and its next sleep before it sees
		// the flag.
		synchronized (lQueueImage.queue)
		{
			lQueueImage.queue.notify();
		}
		synchronized (reLoadQueueImage.queue)
		{
			reLoadQueueImage.queue.notify();
		}
	}
}
