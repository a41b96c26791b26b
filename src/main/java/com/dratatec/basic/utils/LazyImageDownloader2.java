/*
 * Loads images into views in the background. addTask hands an ImageRef to one assign thread, which
 * tags the view with the ref's pId and then routes the ref. A ref whose file path is already known
 * goes to a cache thread that only decodes; any other ref goes to the least busy download thread,
 * which fetches the URL to a file and then decodes it. Results go to SecurityHandler, which draws
 * them, shows defaults, hides views or retries on the handler's Looper thread. At every stage the
 * view tag is compared with the pId, and work is dropped once the view has been reused for another
 * image.
 */
package com.dratatec.basic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dratatec.basic.app.BasicRuntimeCache;
import com.dratatec.basic.app.Configuration;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.Logger;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.util.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 异步加载图片辅助类<br/>
 * 1.针对固定ImageView组件的图片操作提供的懒加载功能<br/>
 * 2.可采用多线程同时处理图片下载<br/>
 * 3.图片下载支持带进度条(需额外自行提供进度条组件)<br/>
 * 4.支持设定固定图存放路径<br/>
 */
public class LazyImageDownloader2
{
	/**
	 * Thresholds compared with ImageRef.position. init sets each to -1, so by default every
	 * non-negative position lies beyond them.
	 */
	private int						invisiblePosition, animPosition, effectiveViewPosition;

	private Drawable				defDrawable;

	private boolean					autoInvisible, onlyNotCacheRecoverDefDrawable, useNullDrawableFillView;

	/**
	 * Static, so every instance appends the same suffix to the cache names of refs that have
	 * isUnifiedSuffix set.
	 */
	private static String			unifiedSuffix;

	/**
	 * pIds that have been queued but not yet started: the assign thread adds them, and the cache
	 * or download worker removes them when it runs.
	 */
	public List<String>				P_ID		= Collections.synchronizedList(new ArrayList<String>());

	/**
	 * pIds marked for cancellation by removeImageRef; the worker that meets one removes it and
	 * stops without decoding.
	 */
	public List<String>				CLEAR_P_ID	= Collections.synchronizedList(new ArrayList<String>());

	public String					IMAGE_CACHE_PATH;

	/**
	 * Held weakly so the downloader does not keep the Context alive; workers return quietly once
	 * it has been cleared.
	 */
	private WeakReference<Context>	context;

	private BitmapUtils			bitmapHelper;

	private List<TaskThreadService>	services;

	/**
	 * The assign thread does the routing, so addTask returns at once; the cache thread decodes
	 * files whose paths are already known.
	 */
	private TaskThreadService		cacheThread, assignThread;

	/**
	 * Created lazily by the first download worker that misses the path cache.
	 */
	private FileDownloadTool		fdt;

	private SecurityHandler<LazyImageDownloader2>	lHandler;

	/**
	 * 构造函数,使用默认缓存路径
	 * @param _context android.content.Context
	 * @param  _asyncTaskNumber 可并发下载图片线程数
	 */
	public LazyImageDownloader2(Context _context, int _asyncTaskNumber)
	{
		context = new WeakReference<Context>(_context);
		IMAGE_CACHE_PATH = Configuration.IMAGE_CACHE_PATH;
		services = new ArrayList<TaskThreadService>();
		for (int i = 0; i < _asyncTaskNumber; i++)
		{
			services.add(new TaskThreadService(true));
		}
		bitmapHelper = new BitmapUtils();
		init();
	}

	/**
	 * 构造函数
	 * @param _context android.content.Context
	 * @param  _asyncTaskNumber 可并发下载图片线程数
	 * @param _cachePath 在sd卡或者缓存快存放图片的路径
	 */
	public LazyImageDownloader2(Context _context, int _asyncTaskNumber, String _cachePath)
	{
		context = new WeakReference<Context>(_context);
		// A null path leaves IMAGE_CACHE_PATH as it was instead of taking
		// Configuration.IMAGE_CACHE_PATH.
		if (_cachePath != null) IMAGE_CACHE_PATH = _cachePath;
		services = new ArrayList<TaskThreadService>();
		for (int i = 0; i < _asyncTaskNumber; i++)
		{
			services.add(new TaskThreadService(true));
		}
		bitmapHelper = new BitmapUtils();
		init();
	}

	/**
	 * Must run after IMAGE_CACHE_PATH is assigned, since it passes that path to
	 * BasicRuntimeCache.initImageIndex; the handler is built here, so it uses the constructing
	 * thread's Looper.
	 */
	private void init()
	{
		animPosition = -1;
		effectiveViewPosition = -1;
		invisiblePosition = -1;
		onlyNotCacheRecoverDefDrawable = true;
		cacheThread = new TaskThreadService(true);
		assignThread = new TaskThreadService(true);
		BasicRuntimeCache.initImageIndex(IMAGE_CACHE_PATH);
		// 消息处理
		lHandler = new SecurityHandler<LazyImageDownloader2>(this);
	}

	public void addTask(final ImageRef _ref)
	{
		if (_ref.pId==null||P_ID.contains(""+_ref.pId))
		{
			Logger.e("PID等于null或已存在");
		}
		// Runs on the caller's thread before queuing. With effectiveViewPosition at -1, a ref at
		// position 0 gets the placeholder (0 > -1); a null defDrawable clears the view.
		if (useNullDrawableFillView&&onlyNotCacheRecoverDefDrawable&&_ref.position>effectiveViewPosition)
		{
			setDefaultDrawable(_ref.view);
		}
		assignThread.addTask(new TaskThreadService.Task(_ref)
		{
			@Override
			public void taskStart(Object... obj)
			{
				final ImageRef _ref = (ImageRef) obj[0];
				if(_ref == null)return;
				// 已显示当前图片时不再处理
				if(_ref.pId.equals(String.valueOf(_ref.view.getTag())))
				{	
					// Skips only when the tag already names this pId and the view still has some
					// drawable or background.
					if(_ref.isDrawable())return;
				}
				if (autoInvisible&&(!onlyNotCacheRecoverDefDrawable&&_ref.position>invisiblePosition))
				{
					LazyImageDownloader2.this.lHandler.sendMessage(LazyImageDownloader2.this.lHandler.obtainMessage(106, _ref));
				}
				if (!useNullDrawableFillView&&(!onlyNotCacheRecoverDefDrawable&&_ref.position>effectiveViewPosition))
				{
					LazyImageDownloader2.this.lHandler.sendMessage(LazyImageDownloader2.this.lHandler.obtainMessage(105, _ref));
				}
				P_ID.add(_ref.pId);
				
				// The view is tagged only after the already-shown check, so that check sees the
				// tag of whatever ref ran last on this view.
				_ref.syncPid();
				// 为特殊格式的缓存图片添加统一的扩展名
				final String cacheName = _ref.cacheName + (_ref.isUnifiedSuffix ? unifiedSuffix : "");
				// 当为本地资源图片时(未被缓存)
				if (_ref.isLocalImage()&&!BasicRuntimeCache.IMAGE_PATH_CACHE.containsKey(cacheName))
				{
					// A local image is looked for under the cache directory and registered if
					// present; if no file is found it falls through to the download path.
					File f=new File(IMAGE_CACHE_PATH+"/"+cacheName);
					if(f.exists()){
					    BasicRuntimeCache.IMAGE_PATH_CACHE.put(cacheName, IMAGE_CACHE_PATH + "/" + cacheName);
					}
				}
				// Cache hit with a non-null path: decode only. Anything else: download.
				if (BasicRuntimeCache.IMAGE_PATH_CACHE.containsKey(cacheName)&&BasicRuntimeCache.IMAGE_PATH_CACHE.get(cacheName)!=null)
				{// 如果图片对应路径已缓存不在从网络下载
					addCacheTask(_ref,BasicRuntimeCache.IMAGE_PATH_CACHE.get(cacheName));
				}
				else
				{
					if (autoInvisible&&(onlyNotCacheRecoverDefDrawable&&_ref.position>invisiblePosition))
					{
					    LazyImageDownloader2.this.lHandler.sendMessage(LazyImageDownloader2.this.lHandler.obtainMessage(106, _ref));
					}
					if (!useNullDrawableFillView&&(onlyNotCacheRecoverDefDrawable&&_ref.position>effectiveViewPosition))
					{
						LazyImageDownloader2.this.lHandler.sendMessage(LazyImageDownloader2.this.lHandler.obtainMessage(105, _ref));
					}
					assignTask(_ref);
				}
			}
		});
	}
	
	/**
	 * Decodes an image from a known file path on the single cache thread; obj[1] carries that
	 * path.
	 */
	private void addCacheTask(final ImageRef _ref,final String _path)
	{
		cacheThread.addTask(new TaskThreadService.Task(_ref,_path)
		{
			@Override
			public void taskStart(Object... obj)
			{
				try
				{
					ImageRef _ref = (ImageRef) obj[0];
					if (LazyImageDownloader2.this.context == null || LazyImageDownloader2.this.context.get() == null) return;
					Context context = LazyImageDownloader2.this.context.get();
					// Taken out of P_ID first, so the pId no longer counts as pending even if the
					// work is dropped below.
					if (P_ID.contains(_ref.pId))
					{// 移除P_ID
						P_ID.remove(_ref.pId);
					}
					// The view now belongs to another ref, so this result would be stale.
					if (!_ref.pId.equals(String.valueOf(_ref.view.getTag())))
					{
						return;
					}
					if (CLEAR_P_ID.contains(_ref.pId))
					{// 移除CLEAR_P_ID
						CLEAR_P_ID.remove(_ref.pId);
						lHandler.sendMessage(lHandler.obtainMessage(102));
						return;
					}
					String index=String.valueOf(obj[1]);
				    if(_ref.useBitmap){
				    	_ref.onAsynchronous(index, bitmapHelper);
				    }else{
				    	if (context!= null) _ref.onAsynchronous(context,index,bitmapHelper);
				    }
					// An empty decode posts 101, which evicts the cached path and re-queues the
					// ref once.
					if (_ref.drawable==null&&_ref.bitmap==null)
					{
						lHandler.sendMessage(lHandler.obtainMessage(101, _ref));
						return;
					}
					// Turns off the fade for positions at or below animPosition; with the default
					// of -1, only negative positions lose it.
					if (_ref.isAnim&&_ref.position<=animPosition)
					{
						_ref.isAnim(false);
					}
					LazyImageDownloader2.this.lHandler.sendMessage(LazyImageDownloader2.this.lHandler.obtainMessage(200, _ref));
				}
				catch (Exception e)
				{
					// Any exception is handled like an empty decode: 101 with the same ref.
					lHandler.sendMessage(lHandler.obtainMessage(101, _ref));
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Picks a worker: index 0 if it is idle, else the first idle worker, else the one with the
	 * fewest tasks. Counts [3,1,0,2] go c=3, then index 1 (c=1), then index 2, which is idle, so
	 * l=2. Counts [2,2] keep l=0.
	 */
	private void assignTask(final ImageRef _ref)
	{
		int len = services.size(), l = 0;
        int c = services.get(0).getTaskCount();
        if(c!=0){
			for (int i = 1; i < len; i++)
			{
				if(services.get(i).getTaskCount()==0){
					l=i;
					break;
				}
	            if(c>services.get(i).getTaskCount()){
	                c=services.get(i).getTaskCount();
	                l=i;
	            }
			}
        }
		services.get(l).addTask(new TaskThreadService.Task(_ref)
		{
			@Override
			public void taskStart(Object... obj)
			{
				try
				{
					if (LazyImageDownloader2.this.context == null || LazyImageDownloader2.this.context.get() == null) return;
					Context context = LazyImageDownloader2.this.context.get();
					ImageRef _ref = (ImageRef) obj[0];
					if (P_ID.contains(_ref.pId))
					{// 移除P_ID
						P_ID.remove(_ref.pId);
					}
					// ""+pId matches the String tag written by syncPid.
					if (!(""+_ref.pId).equals(String.valueOf(_ref.view.getTag())))
					{
						return;
					}
					if (CLEAR_P_ID.contains(_ref.pId))
					{// 移除CLEAR_P_ID中的数据
						CLEAR_P_ID.remove(_ref.pId);
						lHandler.sendMessage(lHandler.obtainMessage(102));
						return;
					}
					String index;
					// 为特殊格式的缓存图片添加统一的扩展名
					final String cacheName = _ref.cacheName + (_ref.isUnifiedSuffix ? unifiedSuffix : "");
					// Checked again here because another worker may have stored a path for this
					// cacheName after routing.
					if (BasicRuntimeCache.IMAGE_PATH_CACHE.containsKey(cacheName))
					{// 如果图片对应路径已缓存不在从网络下载
						index = BasicRuntimeCache.IMAGE_PATH_CACHE.get(cacheName);
					}
					else
					{
						if(fdt==null)
						 fdt=new FileDownloadTool();
						index=fdt.httpToFile(_ref.url, cacheName);
					}
					// A null path from httpToFile is treated as a failed download.
					if(index!=null)
					{
					    if(_ref.useBitmap){
					    	_ref.onAsynchronous(index, bitmapHelper);
					    }else{
					    	if (context!= null) _ref.onAsynchronous(context,index,bitmapHelper);
					    }
						if (_ref.drawable==null&&_ref.bitmap==null)
						{
							lHandler.sendMessage(lHandler.obtainMessage(101, _ref));
							return;
						}
						// The path is recorded only after a successful decode, so a file that
						// cannot be decoded is never cached.
						BasicRuntimeCache.IMAGE_PATH_CACHE.put(cacheName, index);
						if (_ref.isAnim&&_ref.position<=animPosition)
						{
							_ref.isAnim(false);
						}
						LazyImageDownloader2.this.lHandler.sendMessage(LazyImageDownloader2.this.lHandler.obtainMessage(200, _ref));
					}
					else
					{// 卸载缓存信息
						// This ref has no cache entry, so the 101 handler leaves it as it is: no
						// retry, and the progress view is left unchanged.
						lHandler.sendMessage(lHandler.obtainMessage(101, _ref));
					}
				}
				catch (Exception e)
				{
					lHandler.sendMessage(lHandler.obtainMessage(101, _ref));
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private synchronized void setDefaultDrawable(View v)
	{
		setDefaultDrawable(v, defDrawable);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private synchronized void setDefaultDrawable(View v, Drawable d)
	{
		if (v instanceof ImageView)
		{
			((ImageView) v).setImageDrawable(d);
		}
		else
		{
			// View.setBackground exists only from API 16; older versions use
			// setBackgroundDrawable.
			if (AppUtils.sdkInt >= 16)
			{
				v.setBackground(d);
			}
			else
			{
				v.setBackgroundDrawable(d);
			}
		}
	}

	/**
	 * 设置图片缓存路径
	 * @param _imageCachePath
	 */
	public void setImageCachePath(String _imageCachePath)
	{
		this.IMAGE_CACHE_PATH = _imageCachePath;
	}

	public void setDefDrawable(Drawable defDrawable)
	{
		this.defDrawable = defDrawable;
	}

	/**
	 * 设置item隐藏或取消特殊处理的首选排序,默认是-1
	 * @param _invisiblePosition
	 */
	public void setInvisiblePosition(int _invisiblePosition)
	{
		this.invisiblePosition = _invisiblePosition;
	}

	/**
	 * 设置显示的动画的首选排序,默认是-1
	 * @param _animPosition
	 */
	public void setAnimPosition(int _animPosition)
	{
		this.animPosition = _animPosition;
	}

	/**
	 * 设置View使用图片有效排序(或使用系统默认的p图片填充跟替换)<br/>
	 * 默认为-1
	 * @param _effectiveViewPosition
	 */
	public void setEffectiveViewPosition(int _effectiveViewPosition)
	{
		this.effectiveViewPosition = _effectiveViewPosition;
	}

	/**
	 * 只在没有缓存的状态下回复默认图片
	 */
	public void setOnlyNotCacheRecoverDefDrawable(boolean _onlyNotCacheRecoverDefDrawable)
	{
		this.onlyNotCacheRecoverDefDrawable = _onlyNotCacheRecoverDefDrawable;
	}

	/**
	 * 移除ImageRef任务
	 * @param _pId P_ID
	 */
	public void removeImageRef(String _pId)
	{
		// Only pIds still waiting in a queue can be cancelled, since a worker removes its pId from
		// P_ID as soon as it starts.
		if (P_ID.contains( _pId))
		{
			CLEAR_P_ID.add(_pId);
		}
	}

	/**
	 * 加载图片前是否先将View设为不可见,直到它得到自己的图片为止(默认为false)
	 * @param _autoInvisible true表示加载图片前隐藏View
	 */
	public void setAutoInvisible(boolean _autoInvisible)
	{
		this.autoInvisible = _autoInvisible;
	}

	/**
	 * 使用系统默认的p图填充跟替换<br/>
	 * onlyNotCacheRecoverDefDrawable将自动设定为true
	 * @param _useNullDrawableFillView
	 */
	public void setUseNullDrawableFillView(boolean _useNullDrawableFillView)
	{
		if (_useNullDrawableFillView)
		{
			// Forces the placeholder to be set synchronously in addTask rather than posted from
			// the cache-miss branch.
			this.onlyNotCacheRecoverDefDrawable = true;
		}
		this.useNullDrawableFillView = _useNullDrawableFillView;
	}

	/** 停止下载线程任务 (建议在界面销毁或停止浏览图片界面时调用,以节省网络资源) */
	public void stopAllTask()
	{
		// Calls stopTask on every worker, empties the pool and nulls the cache and assign threads.
		if (services!=null)
		{
			for (TaskThreadService t : services)
			{
				if (t!=null) t.stopTask();
			}
			services.clear();
		}
		if (cacheThread != null)
		{
		    cacheThread.stopTask();
		    cacheThread = null;
		}
		if (assignThread != null)
		{
		    assignThread.stopTask();
		    assignThread = null;
		}
	}

	/** 设置统一的扩展名,该方法的一旦调用，除非另行设定，否则该状态将一直存在 */
	public static void setUnifiedSuffix(String _us)
	{
		LazyImageDownloader2.unifiedSuffix = _us;
	}

	/**
	 * One image request: its source, cache name, target view and decode size. It also carries the
	 * decoded result from a worker to the handler.
	 */
	public static class ImageRef
	{
		public String url, cacheName;

		public String pId = "-1";

		public int	width, height;

		/**
		 * List position compared with the downloader's thresholds; it is 0 unless setPosition is
		 * called.
		 */
		int position;

		/**
		 * Fade-in length in milliseconds, used by getAnim.
		 */
		public int duration = 120;

		public boolean isUnifiedSuffix = true;

		protected Bitmap bitmap;
		
		protected Drawable drawable;

		protected View progressView, view;

		boolean isAnim, localImage;

		/**
		 * Starts at 0; the 101 handler sets it to 1 when it re-queues, so a ref is retried at most
		 * once.
		 */
		int retryCount;
		public boolean useBitmap;

		public ImageRef(String _url, View _view)
		{
			init(null, _url, _view, null);
		}

		public ImageRef(String _pId, String _url, View _view)
		{
			init(_pId, _url, _view, null);
		}

		public ImageRef(String _pId, String _url, View _view, String _cacheName)
		{
			init(_pId, _url, _view, _cacheName);
		}

		public Animation getAnim()
		{
			AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(duration);
			return anim;
		}

		private void init(String _pId, String _url, View _view, String _cacheName)
		{
			// When no pId is given it is the cache name, so two refs built from the same URL share
			// one pId.
			cacheName = _cacheName == null ? StringUtils.urlToNameNoSuffix(_url) : _cacheName;
			this.pId = _pId == null ? this.cacheName : _pId;
			this.url = _url;
			this.view = _view;
			retryCount = 0;
			// Taken from the laid-out or measured size, whichever is larger; both are 0 before the
			// view has been measured.
			this.width = Math.max(_view.getWidth(), _view.getMeasuredWidth());
			this.height = Math.max(_view.getHeight(), _view.getMeasuredHeight());
		}

		public void syncPid()
		{
			// Stored as a String so that String.valueOf(view.getTag()) compares equal to pId in
			// every check.
			view.setTag(""+pId);
		}

		public ImageRef isAnim(boolean _isAnim)
		{
			this.isAnim = _isAnim;
			return this;
		}

		public ImageRef isAnim(boolean _isAnim, int _duration)
		{
			this.isAnim = _isAnim;
			this.duration = _duration;
			return this;
		}

		public boolean isLocalImage()
		{
			return localImage;
		}

		/**
		 * 设置当前资源图片是否是本地资源图片<br/>
		 * <b>本地图片直接使用cache</b>
		 * @param _localImage
		 */
		public ImageRef setLocalImage(boolean _localImage)
		{
			this.localImage = _localImage;
			return this;
		}
		
		public ImageRef setWidth(int width)
		{
			this.width = width;
			return this;
		}
		
		public ImageRef setHeight(int height)
		{
			this.height = height;
			return this;
		}
		
		public ImageRef setUnifiedSuffix(boolean _isUnifiedSuffix)
		{
			this.isUnifiedSuffix = _isUnifiedSuffix;
			return this;
		}
		
		/**
		 *是否使用Bitmap代替Drawable
		 * @param useBitmap true表示使用Bitmap，默认为false
		 */
		public ImageRef setUseBitmap(boolean useBitmap)
		{
			this.useBitmap = useBitmap;
			return this;
		}
		
		public ImageRef setPosition(int position)
		{
			this.position = position;
			return this;
		}

		public ImageRef setProgressView(View _progressView)
		{
			this.progressView = _progressView;
			return this;
		}
		
		public void onAsynchronous(String index,BitmapUtils bitmapHelper)
		{
			// A height of 0 or less uses the width-only overload and lets BitmapUtils pick the
			// height.
			if(this.height<=0)
				bitmap=bitmapHelper.getBitmap(index,width);
			else
				bitmap=bitmapHelper.getBitmap(index,width,height);
		}
		
		public void onAsynchronous(Context context,String index,BitmapUtils bitmapHelper)
		{
			if(context!=null){
				if(this.height<=0)
					drawable=bitmapHelper.getDrawable(context.getResources(),index,width);
				else
					drawable=bitmapHelper.getDrawable(context.getResources(),index,width,height);
			}
		}
		
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		public void onDrawDrawable()
		{
			if (view instanceof ImageView)
			{
				((ImageView) view).setImageDrawable(drawable);
			}
			else
			{
				if (AppUtils.sdkInt >= 16)
				{
					view.setBackground(drawable);
				}
				else
				{
					view.setBackgroundDrawable(drawable);
				}
			}
			if (progressView != null)
			{
				progressView.setVisibility(View.GONE);
			}
			// Made visible again in case a 106 message hid the view while it was loading.
			view.setVisibility(View.VISIBLE);
			if (isAnim) view.startAnimation(getAnim());
		}
		
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		public void onDrawBitmap()
		{
			if (view instanceof ImageView)
			{
				((ImageView) view).setImageBitmap(bitmap);
			}
			else
			{
				if (AppUtils.sdkInt >= 16)
				{
					view.setBackground(new BitmapDrawable(view.getResources(),bitmap));
				}
				else
				{
					view.setBackgroundDrawable(new BitmapDrawable(view.getResources(),bitmap));
				}
			}
			if (progressView != null)
			{
				progressView.setVisibility(View.GONE);
			}
			view.setVisibility(View.VISIBLE);
			if (isAnim) view.startAnimation(getAnim());
		}

		/**
		 * True if the view shows any drawable at all, placeholder included, not only this ref's
		 * image.
		 */
		public boolean isDrawable()
		{
			Drawable d = null;
			if (view instanceof ImageView)
			{
				d=((ImageView) view).getDrawable();
			}
			else
			{
				d=view.getBackground();
			}
			return d!=null;
		}
		
		public void recycle()
		{
			// The drawable's bitmap is moved into the bitmap field, so one check recycles
			// whichever result was produced.
			if(drawable!=null)
				bitmap=((BitmapDrawable)drawable).getBitmap();
		    if (bitmap != null&&!bitmap.isRecycled())
		    {
		    	bitmap.recycle();
		    }
		}

	}
	
	/**
	 * Holds its owner weakly; owner-dependent messages (105 and the retry in 101) do nothing once
	 * the owner has been collected.
	 */
	protected static class SecurityHandler<T extends LazyImageDownloader2> extends Handler
	{
	    WeakReference<T> weakOwner;
	    private SecurityHandler(T owner)
	    {
	    	weakOwner = new WeakReference<T>(owner); 
	    }
	    @Override
	    public void handleMessage(Message msg)
	    {
			switch (msg.what)
			{
			// Draws only while the tag still matches and the field for the chosen mode (bitmap or
			// drawable) is non-null.
			case 200:
				ImageRef _ref = ((ImageRef) msg.obj);
				if (_ref != null && _ref.view != null && _ref.pId.equals(String.valueOf(_ref.view.getTag())))
				{
					if(_ref.useBitmap){
						if(_ref.bitmap != null)
							_ref.onDrawBitmap();
					}else{
						if(_ref.drawable != null)
							_ref.onDrawDrawable();							
					}
				}
				break;
			// Acts only when the name has a cached path. It evicts the path, then re-queues the
			// ref on its first failure or hides the progress view on the second.
			case 101:
				_ref = (ImageRef) msg.obj;
				String cacheName = _ref == null ? null : _ref.cacheName + (_ref.isUnifiedSuffix ? unifiedSuffix : "");
				if (_ref != null && BasicRuntimeCache.IMAGE_PATH_CACHE.containsKey(cacheName))
				{
					BasicRuntimeCache.IMAGE_PATH_CACHE.remove(cacheName);
					if (weakOwner != null)
					{
						if (_ref.retryCount == 0)
						{
							LazyImageDownloader2 t = weakOwner.get();
							if (t != null)
							{
								_ref.retryCount = 1;
								t.addTask(_ref);
							}
						}
						else if (_ref.progressView != null)
						{
							_ref.progressView.setVisibility(View.GONE);
						}
					}
				}
				break;
			// Applies the default drawable on this thread for the branches in addTask that post
			// 105.
			case 105:
				if (weakOwner != null)
				{
					LazyImageDownloader2 t = weakOwner.get();
					if (t != null)
					{
						_ref = (ImageRef) msg.obj;
						if (_ref != null && _ref.view != null)
						{
							t.setDefaultDrawable(_ref.view);
						}
					}
				}
				break;
			// INVISIBLE keeps the view's layout space; onDrawDrawable and onDrawBitmap make it
			// visible again.
			case 106:
				_ref = (ImageRef) msg.obj;
				if (_ref != null && _ref.view != null)
				{
					_ref.view.setVisibility(View.INVISIBLE);
				}
				break;
			}
	    }
	}
}
