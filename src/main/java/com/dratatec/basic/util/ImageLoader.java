/*
 * Loads images into views through a chain of thread pools. load checks the shared memory cache; a
 * miss goes to DiskLoadTask, a file found on disk goes to DecodeTask, and an absent file goes to
 * CheckTask, which downloads and decodes through fetchImage. Each submission stores a fresh token
 * in pendingKeys under the request key, and tasks compare that token and the view's tag to drop
 * stale work. Results go to handler as messages (200 success, 101 failure, 103 out of memory, 105
 * no space, 106 empty url), and ScrollListener switches loadMode so requests are held while a list
 * scrolls.
 */
package com.dratatec.basic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import com.dratatec.basic.R;
import com.dratatec.basic.config.DefaultConfig;
import com.dratatec.basic.cache.ImageFileIndex;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.cache.BitmapCache;
import com.dratatec.basic.cache.frequency.FrequencyBitmapCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 图片加载器
 */
public class ImageLoader {
    /**
     * 普通模式
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_OTHER = 0;
    /**
     * 列表模式,只存储请求记录
     */
    public static int MODE_LIST = 1;
    /**
     * 快速连续滚动,会丢弃部分请求
     */
    public static int MODE_STACK = 2;
    /**
     * 内存缓存大小
     */
    private static int cacheSize = 6 * 1024 * 1024 * 4;
    /**
     * 默认文件后缀
     */
    static String cacheSuffix;
    /**
     * 默认的缓存路径
     */
    public static String defaultCachePath = null;
    /**
     * 内存缓存,只支持图片
     */
    private static FrequencyBitmapCache memoryCache;
    /**
     * BitmapUtil
     */
    private BitmapUtils decoder;
    /**
     * 文件下载器
     */
    private Downloader downloader;
    /**
     * 检查缓存线程池
     */
    private ThreadPool checkExecutor;
    /**
     * 解码位图线程池
     */
    private ThreadPool decodeExecutor;
    /**
     * 下载线程池
     */
    private ThreadPool downloadExecutor;
    /**
     * 加载模式
     */
    int loadMode = MODE_NORMAL;
    /**
     * Created once by either createScrollListener method and reused; release drops it.
     */
    private ScrollListener scrollListener;
    /**
     * Cap on loadStack while flinging; past it the oldest stacked request is dropped. Both
     * createScrollListener methods overwrite it.
     */
    private int maxQueueSize = 20;
    /**
     * 记录已提交的请求，避免重复
     */
    public Map<String, String> pendingKeys = new HashMap<String, String>();
    /**
     * 缓存目录
     */
    public String directory;
    /**
     * 没有占位图时是否也设置占位图
     */
    private boolean keepPlaceholder;
    /**
     * 加载中使用的占位图
     */
    Drawable placeholder;
    /**
     * Holds requests during MODE_STACK; ScrollListener drains it through loadBatch and clears it
     * under its lock.
     */
    LoadQueue loadStack = new LoadQueue(this);
    /**
     * 已启用状态
     */
    boolean active;
    /**
     * 最小优先级
     */
    private int minPriority = -1;
    /**
     * 是否开启动画
     */
    private boolean animate;
    /**
     * deliverResult turns off the fade for requests at or below this priority; init sets it to -1.
     */
    private int scrollPriority;
    /**
     * loadFromMemory hides a view before its fade only when the request's priority exceeds this;
     * init sets it to -1.
     */
    private int position;
    /**
     * 批量请求队列
     */
    private final List<ImageRequest> queue = new ArrayList<ImageRequest>();
    /**
     * 上下文
     */
    private WeakReference<Context> contextRef;
    /**
     * Receives result and failure messages; init creates it once, and release removes its queued
     * messages and nulls it, so senders check it for null.
     */
    MessageHandler<ImageLoader> handler;

    /**
     * 构造方法
     *
     * @param context
     * @param threadCount
     */
    public ImageLoader(Context context, int threadCount) {
        // Uses the same count for both sized pools, and the static defaultCachePath, or
        // DefaultConfig.IMAGE_CACHE_DIR when that is empty.
        this(context, threadCount, threadCount, StringUtils.isEmpty(defaultCachePath) ? DefaultConfig.IMAGE_CACHE_DIR : defaultCachePath);
    }

    /**
     * Memory-cache keys join the cache key and a pixel count, e.g. "abc" at 200x100 gives
     * "abc_20000"; with the default height of -1, a 200-wide request gives "abc_-200".
     */
    private String makeKey(String key, int size) {
        return new StringBuilder(String.valueOf(key))
                .append("_").append(size).toString();
    }

    /**
     * 构造方法
     *
     * @param context
     * @param decodeThread
     * @param downloadThread
     */
    public ImageLoader(Context context, int decodeThread, int downloadThread) {
        init(context, decodeThread, downloadThread, StringUtils.isEmpty(defaultCachePath) ? DefaultConfig.IMAGE_CACHE_DIR : defaultCachePath);
    }

    /**
     * 构造方法
     *
     * @param decodeThread
     * @param downloadThread
     * @param directory
     */
    public ImageLoader(Context context, int decodeThread, int downloadThread,
                       String directory) {
        init(context, decodeThread, downloadThread, directory);
    }

    /**
     * 清理view的tag
     *
     * @param v
     */
    public static void clearTags(View v) {
        if (v != null) {
            // Empty tags make isStillCurrent reject any task still running for this view with a
            // non-empty key, and keep loadBatch from treating the view as already showing a key.
            v.setTag(R.id.tag_task, "");
            v.setTag(R.id.tag_task_url, "");
        }
    }

    /**
     * 读取gif图片
     *
     * @param request
     * @param path
     */
    synchronized void loadDrawable(ImageRequest request, String path) {
        // Runs under the loader's lock, so GIF decodes from every pool take turns with each other
        // and with the other synchronized methods. On failure gifDrawable is left as it was, and
        // an OutOfMemoryError also sends message 103.
        try {
            request.gifDrawable = request.decodeGif(path);
        } catch (OutOfMemoryError e) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(103));// 内存不足
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交解码任务
     *
     * @param request
     * @param path
     * @param cacheKey
     */
    final void submitDecode(ImageRequest request, String path, String cacheKey) {
        // The task receives the request, path and cache key, which DecodeTask reads as params[0],
        // params[1] and params[2].
        decodeExecutor.submit(new DecodeTask(this, request, path, cacheKey));
    }

    /**
     * Runs the list in order: download-only requests are prefetched unless already pending, and
     * the rest are tagged and checked against the memory cache. The loop stops at the first
     * request at or below minPriority, and, when no placeholder is set, at the first tagged view
     * that already shows a drawable, leaving the later requests unloaded.
     */
    void loadBatch(List<ImageRequest> requests) {
        for (ImageRequest r : requests) {

            if (r.cancelled || r.target == null) {
                if (!pendingKeys.containsKey(r.key))
                    submitDownload(r);
                continue;
            }

            if (r.priority <= minPriority) {
                break;
            }

            if (r.priority != 0 && placeholder == null && r.key.equals(String.valueOf(r.target.getTag(R.id.tag_task)))) {
                Drawable d = null;
                if (r.isImageView)
                    d = ((ImageView) r.target).getDrawable();
                else
                    d = r.target.getBackground();
                if (d != null) {
                    break;
                }
            }

            // Tagging before the cache lookup lets later tasks see which key the view now belongs
            // to.
            r.tagTarget();
            loadFromMemory(r);
        }
    }

    /**
     * 解码位图
     *
     * @param request
     * @param path
     * @param cacheKey
     */
    final void decodeBitmap(ImageRequest request, String path, String cacheKey) {
        // With fixSize, width is capped at the file's width and height is scaled by
        // cappedWidth/requestWidth. For example, a 100px-wide file with a 200x100 request gives
        // 100x50.
        int realwidth = request.width;
        int realheight = request.height;
        if (request.fixSize) {
            int size[] = BitmapUtils.getImageSize(path);
            realwidth = Math.min(size[0], request.width);
            // Height keeps its default of -1 when the request never set one, so only the width is
            // capped.
            if (request.height > 0) {
                float scale = 1.0f * realwidth / request.width;
                realheight = (int) (request.height * scale);
            }
        }

        try {
            // API 16 and below take a separate WebP path: the file is read whole, passed to
            // decodeWebpStream, then sized by transformBitmap.
            if (AppUtils.sdkInt <= Build.VERSION_CODES.JELLY_BEAN && request.url != null && request.url.toUpperCase(Locale.CHINESE).endsWith(".WEBP")) {// 4.1及以下解码webp
                FileHelper h = new FileHelper();
                Bitmap b = decoder.decodeWebpStream(h.read(path));
                if (b != null)
                    request.bitmap = decoder.transformBitmap(b, path, realwidth, realheight);
            } else {
                // Goes through ImageRequest.decodeBitmap so a subclass can change how the file is
                // decoded.
                request.bitmap = request.decodeBitmap(path, decoder, realwidth, realheight);
            }
        } catch (OutOfMemoryError e) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(103));// 内存不足
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (request.bitmap != null && request.target != null) {
            // Requests without a target view are not kept in memory. The key uses the size
            // actually decoded, so a fixSize request whose width was capped is stored under a
            // smaller pixel count than its width times height.
            getMemoryCache().put(makeKey(cacheKey, realwidth * realheight), request.bitmap);
        }
    }

    /**
     * 设置默认的缓存后缀
     *
     * @param cacheSuffix
     */
    public static void setCacheSuffix(String cacheSuffix) {
        // Static and shared: getCacheKey, getFilePath and ImageRequest's default name all read it,
        // so changing it after files are cached changes where they are looked up.
        ImageLoader.cacheSuffix = cacheSuffix;
    }

    /**
     * 获取内存缓存
     *
     * @return
     */
    public static BitmapCache getMemoryCache() {
        // Created lazily with the current cacheSize, so setCacheSize only has effect before this
        // first call; the cache is static and shared by every loader.
        if (memoryCache == null) {
            memoryCache = new FrequencyBitmapCache(cacheSize);
        }
        return memoryCache;
    }

    /**
     * 从内存中读取图片
     *
     * @param request
     */
    private void loadFromMemory(ImageRequest request) {
        // A hit shows the bitmap at once without animation; a miss shows the placeholder view and
        // starts the disk and network chain.
        String cacheKey = getCacheKey(request);

        if (animate && request.priority > position) {// 动画
            request.target.setVisibility(View.INVISIBLE);
        }

        // 查询内存缓存
        request.bitmap = getMemoryCache().get(makeKey(cacheKey, request.width * request.height));
        // A recycled bitmap still in the cache counts as a miss.
        if (request.bitmap != null && !request.bitmap.isRecycled()) {// 加载内存数据
            // The weakly held Context may already be collected; display then sets only ImageView
            // targets.
            request.applyTo(contextRef.get());

            request.setAnimate(false);

            request.showResult();
        } else {// 加载磁盘数据
            if (request.placeholderView != null) {
                request.placeholderView.setVisibility(View.VISIBLE);
            }

            submitDownload(request);
        }
    }

    /**
     * 提交下载任务
     *
     * @param request
     */
    private void submitDownload(ImageRequest request) {
        // A fresh token per submission marks every earlier task for the same key as stale, because
        // isStillCurrent and removePending compare against it.
        synchronized (pendingKeys) {// 更新映射表
            request.token = UUID.randomUUID().toString();
            pendingKeys.put(request.key, request.token);
        }

        // DiskLoadTask goes to downloadExecutor, which init creates with a fixed count of 2.
        downloadExecutor.submit(new DiskLoadTask(this, request));
    }

    /**
     * 获取缓存key
     *
     * @param request
     * @return
     */
    final String getCacheKey(ImageRequest request) {
        // The name plus cacheSuffix when useSuffix is set; e.g. "abc" with useSuffix false stays
        // "abc". It keys both the file index and the memory cache.
        return new StringBuilder(String.valueOf(request.name))
                .append(request.useSuffix ? cacheSuffix : "")
                .toString();
    }

    /**
     * 移除pending
     *
     * @param request
     */
    final void removePending(ImageRequest request) {
        if (pendingKeys == null || request == null || request.key == null) return;
        synchronized (pendingKeys) {
            // Only the task holding the current token may clear the entry, so a stale task that
            // finishes late cannot unmark a newer submission for the same key.
            if (pendingKeys.containsKey(request.key) && request.token.equals(pendingKeys.get(request.key)))
                pendingKeys.remove(request.key);
        }
    }

    /**
     * 发送Handler消息
     *
     * @param request
     */
    final synchronized boolean deliverResult(ImageRequest request) {
        // Returns false when decoding produced nothing and leaves failure handling to the caller;
        // on success the request goes out as message 200.
        if (request.isGif) {
            if (request.gifDrawable != null) {
                // Requests at or below scrollPriority are shown without the fade.
                if (request.animate && request.priority <= scrollPriority) {
                    request.setAnimate(false);
                }

                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(200, request));// 成功
                }
                return true;
            } else
                return false;
        } else {
            if (request.bitmap != null) {
                if (request.animate && request.priority <= scrollPriority) {
                    request.setAnimate(false);
                }

                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(200, request));// 成功
                }
                return true;
            } else
                return false;
        }
    }

    /**
     * 提交检查缓存任务
     *
     * @param request
     */
    final void submitCheck(ImageRequest request) {
        // CheckTask runs on checkExecutor, which init creates with the decodeThread count.
        checkExecutor.submit(new CheckTask(this, request));
    }

    /**
     * 当前任务是否仍然有效
     *
     * @param request
     */
    final synchronized boolean isStillCurrent(ImageRequest request) {
        // 判断是否匹配
        String cacheKey = request.key;
        // The task is stale if the view now carries another key's tag, or if pendingKeys holds a
        // different token for this key.
        Object result = request.target.getTag(R.id.tag_task);

        if (!cacheKey.equals(String.valueOf(result))) {
            removePending(request);
            return false;
        }

        // 判断是否存活
        synchronized (pendingKeys) {
            // A missing entry counts as current, so a request whose pending record was already
            // cleared still proceeds.
            if (pendingKeys.containsKey(cacheKey)) {
                if (!pendingKeys.get(cacheKey).equals(request.token)) {
                    return false;
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 图片请求
     */
    final void fetchImage(ImageRequest request) {
        // Runs on a check-pool thread and does both the download and the decode there. status is
        // "0::" plus the file path on success, or "1::" plus a reason on failure.
        String cacheKey = getCacheKey(request);
        String filePath = getFilePath(request);
        String status = "1::url is null";

        // 获取本地存储
        File cacheFile = new File(filePath);
        // A file younger than maxAge milliseconds is reused: with the default 60000, a file
        // written 30 s ago is decoded directly, and one written 90 s ago is downloaded again.
        if (cacheFile.exists() && (System.currentTimeMillis() - cacheFile.lastModified()) < request.maxAge) {
            status = "0::" + filePath;
        } else {
            if (downloader == null)
                downloader = new Downloader();

            // 重试下载
            String url = request.url;
            // The fallback URL is used only once retryCount is positive, and only if it is an http
            // address.
            if (request.retryCount > 0 && request.fallbackUrl != null && request.fallbackUrl.startsWith("http")) {
                url = request.fallbackUrl;
            }

            // An empty or non-http URL leaves status at its default, which later sends message
            // 106.
            if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
                status = downloader.download(url, filePath);
            }
        }

        if (status.startsWith("0::")) {// 获得存储路径
            // A cancelled request only wanted the file stored, so it stops after the download.
            if (!request.cancelled) {
                String path = status.replace("0::", "");

                // 检查gif图片
                if (request.detectGif && "gif".equals(FileTypeDetector.getType(path))) {
                    request.isGif = true;
                }

                if (request.isGif) {
                    loadDrawable(request, path);
                } else {
                    decodeBitmap(request, path, cacheKey);
                }

                // Only a decodable file is indexed; a failed one is deleted so the next request
                // downloads it again.
                if (deliverResult(request)) {// 成功则建立索引
                    ImageFileIndex.TaskRegistry.put(cacheKey, path);
                } else {// 不成功删除无效文件
                    FileHelper.delete(path);

                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(101, request));// 失败
                    }
                }
            }
            removePending(request);
        } else if (request.cancelled) {
            removePending(request);
        } else {
            removePending(request);

            if (status.equals("1::url is null")) {// 空url
                handler.sendMessage(handler.obtainMessage(106, request));
            } else {
                // Strips the "1::" prefix. An integer reason is kept as the status code, e.g.
                // "1::404" gives failReason 404 with message 101.
                String failReason = status.substring(3);// 错误信息
                if (handler != null) {
                    if (failReason.contains("No space left on device")) {
                        handler.sendMessage(handler.obtainMessage(105));// 存储空间不足
                    } else {
                        if (StringUtils.isInteger(failReason)) {
                            request.failReason = StringUtils.parseInt(failReason, 0);// 返回状态码
                        }
                        handler.sendMessage(handler.obtainMessage(101, request));// 失败
                    }
                }
            }
        }
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * 创建滚动列表监听器
     *
     * @param proxy
     * @param maxQueueSize
     * @return
     */
    public ScrollListener createScrollListener(OnScrollListener proxy, int maxQueueSize) {
        // The listener is created only once, so a later call keeps the first proxy and only
        // updates maxQueueSize.
        if (scrollListener == null) {
            scrollListener = new ScrollListener(this, proxy);
        }
        this.maxQueueSize = maxQueueSize;
        return scrollListener;
    }

    /**
     * 设置最小优先级
     *
     * @param minPriority
     */
    public void setMinPriority(int minPriority) {
        // load and loadBatch drop requests whose priority is at or below this value; the default
        // of -1 keeps priorities 0 and up.
        this.minPriority = minPriority;
    }

    /**
     * 初始化方法
     *
     * @param context
     * @param decodeThread
     * @param downloadThread
     * @param directory
     */
    public void init(Context context, int decodeThread, int downloadThread, String directory) {
        // Can be called again to restart the loader: existing pools are shut down and replaced,
        // the handler is kept, and active becomes true. The check pool gets decodeThread, the
        // decode pool gets downloadThread, and the disk pool always gets 2.
        contextRef = new WeakReference<Context>(context);
        if (directory != null)
            this.directory = directory;

        loadMode = ImageLoader.MODE_NORMAL;
        decoder = new BitmapUtils();

        scrollPriority = -1;
        position = -1;

        if (this.checkExecutor != null) {
            this.checkExecutor.shutdown();
            this.checkExecutor = null;
        }
        this.checkExecutor = new ThreadPool(decodeThread);

        if (decodeExecutor != null) {
            decodeExecutor.shutdown();
            decodeExecutor = null;
        }
        this.decodeExecutor = new ThreadPool(downloadThread);

        if (downloadExecutor != null) {
            downloadExecutor.shutdown();
            downloadExecutor = null;
        }
        this.downloadExecutor = new ThreadPool(2);

        if (handler == null)
            handler = new MessageHandler<ImageLoader>(this);

        this.active = true;
    }

    /**
     * 设置列表占位图
     *
     * @param placeholder
     */
    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * 加载图片
     */
    public synchronized void load(ImageRequest request) {
        // A cancelled or viewless request becomes a download-only prefetch, skipped when its key
        // is already pending.
        if (!request.cancelled && request.target != null) {
            if (request.priority <= minPriority)
                return;

            // With keepPlaceholder set and no placeholder, showDrawable(null) clears the view
            // before loading.
            if (!request.keepRatio)  // 根据条件设置占位图
                if (placeholder != null || keepPlaceholder)
                    request.showDrawable(placeholder);
        } else {
            // 取消任务
            if (!pendingKeys.containsKey(request.key)) {
                submitDownload(request);
            }
            return;
        }

        // An empty URL returns after the placeholder step, leaving the view untagged.
        if (StringUtils.isEmpty(request.url))// 空url
            return;

        // 设置异步标志
        request.tagTarget();

        // During a ScrollListener flush, requests collect in queue and go out with the next
        // normal-mode load.
        if (loadMode == MODE_LIST) {// 列表模式,滚动不加载
            queue.add(request);
            return;
        }

        // While flinging, only the latest maxQueueSize requests are kept, one per key, for
        // ScrollListener to load when scrolling slows.
        if (loadMode == MODE_STACK) {// 快速滚动,加入超出部分
            loadStack.add(request.key, request);

            synchronized (loadStack) {
                if (loadStack.size() > maxQueueSize)
                    loadStack.removeOldest();
            }
            return;
        }

        // Held requests go out together with this one, in arrival order, and then the queue is
        // emptied.
        if (queue.size() > 0) {// 分批处理
            queue.add(request);
            loadBatch(queue);
            queue.clear();
        } else {// 单个处理
            loadFromMemory(request);
        }
    }

    /**
     * 设置是否继续显示占位图
     *
     * @param keepPlaceholder
     */
    public void setKeepPlaceholder(boolean keepPlaceholder) {
        this.keepPlaceholder = keepPlaceholder;
    }

    /**
     * 图片是否下载中
     *
     * @param key
     * @return
     */
    public boolean isPending(String key) {
        synchronized (pendingKeys) {
            return pendingKeys.containsKey(key);
        }
    }

    /**
     * 读取存储文件路径
     *
     * @param request
     * @return
     */
    public String getFilePath(ImageRequest request) {
        // Writes baseDir back to the request, so later calls keep the directory in effect at the
        // first call; e.g. directory "/cache" and name "abc" without a suffix give "/cache/abc".
        if (request.baseDir == null)
            request.baseDir = directory;
        return new StringBuilder(String.valueOf(request.baseDir)).append("/")
                .append(request.name)
                .append(request.useSuffix ? cacheSuffix : "")
                .toString();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Stops the loader: tasks that begin afterwards see active as false and end, the shared
        // memory cache is emptied for every loader, and the handler loses its queued messages. The
        // pools are left null, and init recreates them.
        scrollListener = null;
        if (loadStack != null)
            loadStack.clear();

        if (checkExecutor != null) {
            checkExecutor.shutdown();
            checkExecutor = null;
        }
        if (decodeExecutor != null) {
            decodeExecutor.shutdown();
            decodeExecutor = null;
        }
        if (downloadExecutor != null) {
            downloadExecutor.shutdown();
            downloadExecutor = null;
        }

        if (memoryCache != null)
            memoryCache.clear();

        if (pendingKeys != null) {
            synchronized (pendingKeys) {
                pendingKeys.clear();
            }
        }

        active = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 设置缓存大小
     *
     * @param size
     */
    public void setCacheSize(int size) {
        // Affects the memory cache only if called before getMemoryCache first creates it.
        cacheSize = size;
    }

    /**
     * Same as createScrollListener with no delegate, under the same create-once rule.
     */
    public ScrollListener createScrollListenerWithQueue(int maxQueueSize) {
        if (scrollListener == null) {
            scrollListener = new ScrollListener(this, null);
        }
        this.maxQueueSize = maxQueueSize;
        return scrollListener;
    }

    public void trimMemory() {
        // Does nothing until the memory cache has been created.
        if (memoryCache != null)
            memoryCache.recycleAll();
    }

}
