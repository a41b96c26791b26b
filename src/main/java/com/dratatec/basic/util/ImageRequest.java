package com.dratatec.basic.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dratatec.basic.R;
import com.dratatec.basic.image.BitmapUtils;

import java.io.IOException;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 网络请求封装
 */
@SuppressLint("NewApi")
public class ImageRequest {
	/**
	 * 基本路径
	 */
	public String baseDir;
	/**
	 * 请求标记
	 */
	public String token;
	public int id;
	/**
	 * 图片Id
	 */
	public String key = "-1";
	/**
	 * 请求的url
	 */
	public String url;
	/**
	 * 需要设置的view
	 */
	public View target;
	/**
	 * 获取到的图片
	 */
	public Bitmap bitmap;
	/**
	 * gif图片
	 */
	public GifDrawable gifDrawable;
	/**
	 * 是否是gif图片
	 */
	public boolean isGif;
	/**
	 * 图片显示宽度
	 */
	public int width;
	/**
	 * 图片显示高度
	 */
	public int height;
	/**
	 * 文件名称
	 */
	public String name;
	/**
	 * 备用Url
	 */
	public String fallbackUrl;
	/**
	 * 重试次数
	 */
	public int retryCount;
	/**
	 * 优先级
	 */
	public int priority;
	/**
	 * 是否是imageView
	 */
	public boolean isImageView;
	/**
	 * 是否显示动画
	 */
	public boolean animate;
	/**
	 * 动画显示时长
	 */
	public int animDuration = 50;
	/**
	 * 是否已取消
	 */
	public boolean cancelled;
	/**
	 * 存储名称是否添加后缀
	 */
	public boolean useSuffix = true;
	/**
	 * 为true时加载前不设置占位图
	 */
	public boolean keepRatio;
	/**
	 * 失败状态码
	 */
	public int failReason;
	/**
	 * 缓存文件最大有效时间
	 */
	public int maxAge = 60 * 1000;
	/**
	 * 是否检测gif
	 */
	public boolean detectGif;
	/**
	 * 是否修正大小
	 */
	public boolean fixSize;
	/**
	 * 占位view
	 */
	public View placeholderView;
	/**
	 * 本地文件标记
	 */
	public boolean fromDisk;

	/**
	 * A null name is built from the url and cacheSuffix; a null key falls back to that name.
	 */
	public ImageRequest(String key, String url, View view, int priority) {
		setup(key, url, view, null, priority);
	}

	public ImageRequest(String key, String url, View target, String name, int priority) {
		setup(key, url, target, name, priority);
	}

	private void setup(String key, String url, View target, String name, int priority) {
		this.name = name == null ? StringUtils.buildName(url, ImageLoader.cacheSuffix) : name;
		this.key = key == null ? this.name : key;
		this.url = url;
		isImageView = true;
		this.target = target;
		retryCount = 0;
		// target must not be null. The width is 0 if the view has not been laid out or measured
		// yet.
		width = Math.max(target.getWidth(), target.getMeasuredWidth());
		// -1 marks height as unset. It makes the memory key's area negative and skips the fixSize
		// height scaling.
		height = -1;

		if (url != null) {
			// The extension check is case-insensitive, so ".gif" and ".GIF" both match.
			isGif = url.toUpperCase(Locale.CHINESE).endsWith(".GIF");// 图片类型
		}
	}

	/**
	 * 设置宽度
	 * 
	 * @param width
	 */
	public ImageRequest setWidth(int width) {
		this.width = width;
		return this;
	}

	/**
	 * 设置占位view
	 * 
	 * @param placeholderView
	 * @return
	 */
	public ImageRequest setPlaceholderView(View placeholderView) {
		this.placeholderView = placeholderView;
		return this;
	}

	public ImageRequest setReserved(boolean isReserved) {
		return this;
	}

	/**
	 * 显示结果
	 */
	public void showResult() {
		// References to bitmap and gifDrawable are cleared after display. The request holds its
		// result only until it is shown.
		if (placeholderView != null) {
			placeholderView.setVisibility(View.GONE);
		}

		target.setVisibility(View.VISIBLE);
		// Does not start a fade while another animation is running on the view.
		if (animate && target.getAnimation() == null) {
			target.startAnimation(createFadeAnimation());
		}
		bitmap = null;
		gifDrawable = null;
	}

	/**
	 * 将位图设置到目标视图; the loader calls this once the bitmap is decoded.
	 */
	public void applyTo(Context ctx) {
		display(ctx);
	}

	/**
	 * 将位图设置到目标视图,创建BitmapDrawable时捕获OutOfMemoryError
	 */
	public void display(Context ctx) {
		// Draws only if the view is still tagged with this key; tagTarget stores a String, so
		// equals matches it.
		if (key.equals(target.getTag(R.id.tag_task))) {// 锁定任务
			if (isImageView) {
				((ImageView) target).setImageBitmap(bitmap);
				target.setTag(R.id.tag_task, key);
			} else if (ctx != null) {
				BitmapDrawable d = null;
				try {
					// If this runs out of memory, d stays null and the background is cleared.
					d = new BitmapDrawable(ctx.getResources(), bitmap);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				if (Build.VERSION.SDK_INT >= 16) {
					target.setBackground(d);// 使用推荐新方法
				} else {
					target.setBackgroundDrawable(d);
				}
				target.setTag(R.id.tag_task, key);
			}
		}
	}

	/**
	 * Called when loading failed for good, with the failure code (an HTTP status such as 404, or
	 * -1 for an empty url).
	 * 
	 * @param ctx
	 * @param progress
	 */
	public void onProgress(Context ctx, int progress) {
		onError(ctx, progress);
	}

	public void onError(Context ctx, int code) {
		onLoadFailed(ctx, code);
	}

	public void onLoadFailed(Context ctx, int code) {
	}

	/**
	 * Called after a loaded image has been shown.
	 */
	public void onLoaded() {
	}

	/**
	 * 显示占位图
	 * 
	 * @param d
	 */
	public void showDrawable(Drawable d) {
		if (isImageView) {
			ImageView iv = (ImageView) target;
			if (iv.getDrawable() != null) {// 自动回收
				// A GIF drawable being replaced is stopped and recycled first.
				if (iv.getDrawable() instanceof GifDrawable) {
					GifDrawable g = (GifDrawable) iv.getDrawable();
					if (g.isPlaying()) {
						g.stop();
					}
					if (!g.isRecycled()) {
						g.recycle();
					}
				}
			}
			((ImageView) target).setImageDrawable(d);
		} else {
			if (Build.VERSION.SDK_INT >= 16) {
				target.setBackground(d);// 使用推荐新方法
			} else {
				target.setBackgroundDrawable(d);
			}
		}
	}

	/**
	 * gif显示回调
	 * 
	 * @param d
	 */
	public void onGifReady(GifDrawable d) {

	}

	/**
	 * 构建显示动画
	 * 
	 * @return
	 */
	public Animation createFadeAnimation() {
		// Fades from 30% opacity to full over animDuration milliseconds (50 by default).
		AlphaAnimation in = new AlphaAnimation(0.3f, 1.0f);
		in.setDuration(animDuration);
		return in;
	}

	/**
	 * 设置高度
	 * 
	 * @param height
	 */
	public ImageRequest setHeight(int height) {
		this.height = height;
		return this;
	}

	/**
	 * 设置备用地址
	 * 
	 * @param fallbackUrl
	 */
	public ImageRequest setFallbackUrl(String fallbackUrl) {
		this.fallbackUrl = fallbackUrl;
		return this;
	}

	/**
	 * 设置是否跳过占位图
	 * 
	 * @param keepRatio
	 */
	public ImageRequest setKeepRatio(boolean keepRatio) {
		this.keepRatio = keepRatio;
		return this;
	}

	/**
	 * 设置优先级
	 * 
	 * @param priority
	 * @return
	 */
	public ImageRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/**
	 * 设置修正大小
	 * 
	 * @param fixSize
	 * @return
	 */
	public ImageRequest setFixSize(boolean fixSize) {
		this.fixSize = fixSize;
		return this;
	}

	/**
	 * 标记视图
	 */
	public void tagTarget() {
		// A null key is stored as "null". Comparisons elsewhere use equals, not identity.
		target.setTag(R.id.tag_task, new StringBuilder(String.valueOf(key)).toString());
	}

	/**
	 * 取消任务
	 * 
	 * @return
	 */
	public ImageRequest cancel() {
		// A cancelled request is never displayed, but the loader still downloads and caches its
		// file.
		this.cancelled = true;
		return this;
	}

	/**
	 * 设置随机id
	 * 
	 * @param id
	 * @return
	 */
	public ImageRequest setId(int id) {
		this.id = id;
		return this;
	}

	/**
	 * 是否是gif图片
	 * 
	 * @param isGif
	 * @return
	 */
	public ImageRequest setGif(boolean isGif) {
		this.isGif = isGif;
		return this;
	}

	/**
	 * 是否是本地地址
	 * 
	 * @return
	 */
	public boolean hasLocalFile() {
		// Reports only the fromDisk flag, not the form of url.
		return fromDisk;
	}

	/**
	 * 设置为imageView
	 * 
	 * @param isImageView
	 * @return
	 */
	public ImageRequest setImageView(boolean isImageView) {
		this.isImageView = isImageView;
		return this;
	}

	/**
	 * 是否显示动画
	 */
	public ImageRequest setAnimate(boolean animate) {
		this.animate = animate;
		return this;
	}

	/**
	 * Width and height the loader decodes to (the request's size, capped by fixSize).
	 */
	private int[] decodeSize;

	/**
	 * The loader's decode call: decodes the file at path into a bitmap of the given size through
	 * decodeBitmap(String, BitmapUtils), which subclasses override (also under the names decode,
	 * decodeImage, loadBitmap, createBitmap and loadImage).
	 */
	public Bitmap decodeBitmap(String path, BitmapUtils utils, int width, int height) {
		decodeSize = new int[] { width, height };
		return decodeBitmap(path, utils);
	}

	public Bitmap decodeBitmap(String path, BitmapUtils utils) {
		return decode(path, utils);
	}

	public Bitmap decode(String path, BitmapUtils utils) {
		return decodeImage(path, utils);
	}

	public Bitmap decodeImage(String path, BitmapUtils utils) {
		return loadBitmap(path, utils);
	}

	public Bitmap loadBitmap(String path, BitmapUtils utils) {
		return createBitmap(path, utils);
	}

	public Bitmap createBitmap(String path, BitmapUtils utils) {
		return loadImage(path, utils);
	}

	/**
	 * Default decode: the file sampled and scaled to the decode size.
	 */
	public Bitmap loadImage(String path, BitmapUtils utils) {
		int w = decodeSize != null ? decodeSize[0] : width;
		int h = decodeSize != null ? decodeSize[1] : height;
		return utils.decodeSampledFile(path, w, h);
	}

	/**
	 * Decodes the GIF file at path; the loader calls this for GIF requests.
	 */
	public GifDrawable decodeGif(String path) throws IOException {
		return new GifDrawable(path);
	}
}
