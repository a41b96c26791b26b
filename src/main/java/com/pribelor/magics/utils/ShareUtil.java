package com.pribelor.magics.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.pribelor.magics.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares pictures, texts and links to Sina Weibo, QQ and QZone (through ShareSDK) and to WeChat
 * chats and moments (through the WeChat API). A picture is a link ("http...", "file://...") or a
 * local path.
 */
public class ShareUtil {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Longest side of a WeChat thumbnail, in pixels; smaller pictures are not enlarged.
	 */
	private static final int THUMB_SIZE = 120;

	private static boolean isRemote(String image) {
		return image != null && (image.startsWith("http://") || image.startsWith("https://"));
	}

	private static String localPath(String image) {
		if (image != null && image.startsWith("file://")) {
			return image.substring("file://".length());
		}
		return image;
	}

	/**
	 * Every ShareSDK method ends here. It initialises the SDK before getPlatform and attaches the
	 * listener before share is called.
	 */
	private static void share(Context context, String platformName, Platform.ShareParams params,
			PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(context, platformName);
		platform.SSOSetting(false);
		platform.setPlatformActionListener(listener);
		platform.share(params);
	}

	/**
	 * Remote links go to setImageUrl and non-empty local paths to setImagePath. A null or empty
	 * image leaves the params without a picture.
	 */
	private static void setImage(Platform.ShareParams params, String image) {
		if (isRemote(image)) {
			params.setImageUrl(image);
		} else if (image != null && image.length() > 0) {
			params.setImagePath(localPath(image));
		}
	}

	// ---- Sina Weibo ----

	public static void shareToSina(Context context, String image, String url, String text,
			PlatformActionListener listener) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(url == null || url.length() == 0 ? text : text + " " + url);
		setImage(sp, image);
		share(context, SinaWeibo.NAME, sp, listener);
	}

	public static void shareLinkToSina(Context context, String url, String text, PlatformActionListener listener) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		// Text-only post: the link rides in the text and no picture is set.
		sp.setText(text + " " + url);
		share(context, SinaWeibo.NAME, sp, listener);
	}

	public static void shareToWeibo(Context context, String image, String url, String text, Bitmap bitmap,
			PlatformActionListener listener) {
		// Forwards to shareToSina, so the picture is taken from the image string.
		shareToSina(context, image, url, text, listener);
	}

	public static void shareToSinaWeibo(Context context, String image, String title, String text, Bitmap bitmap,
			PlatformActionListener listener) {
		// Unlike shareToSina, the title is set on its own and the text carries no link.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		setImage(sp, image);
		share(context, SinaWeibo.NAME, sp, listener);
	}

	// ---- QQ and QZone ----

	public static void shareImageToQQ(Context context, String image, PlatformActionListener listener) {
		QQ.ShareParams sp = new QQ.ShareParams();
		setImage(sp, image);
		share(context, QQ.NAME, sp, listener);
	}

	public static void shareToQq(Context context, String image, PlatformActionListener listener) {
		shareImageToQQ(context, image, listener);
	}

	public static void shareToQQ(Context context, String title, String image, String url, String text,
			PlatformActionListener listener) {
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setText(text);
		setImage(sp, image);
		share(context, QQ.NAME, sp, listener);
	}

	public static void shareToQzone(Context context, String image, String url, String text,
			PlatformActionListener listener) {
		QZone.ShareParams sp = new QZone.ShareParams();
		// The QZone title is always the app's name; only the title link, text and picture come
		// from the arguments.
		sp.setTitle(context.getString(R.string.app_name));
		sp.setTitleUrl(url);
		sp.setText(text);
		setImage(sp, image);
		share(context, QZone.NAME, sp, listener);
	}

	public static void shareToQzone(Context context, String image, PlatformActionListener listener) {
		// Picture-only QZone share, with an empty title link and a single space as the text.
		shareToQzone(context, image, "", " ", listener);
	}

	public static void shareLinkToQzone(Context context, String title, String image, String url, String text,
			PlatformActionListener listener) {
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setText(text);
		// The title and url also fill the site name and site link.
		sp.setSite(title);
		sp.setSiteUrl(url);
		setImage(sp, image);
		share(context, QZone.NAME, sp, listener);
	}

	/**
	 * The picture is saved as a file first, since QZone shares local pictures by path.
	 */
	public static void shareImageToQzone(Context context, Bitmap bitmap) {
		// The file is named by the current milliseconds inside the temporary cache directory. When
		// the save gives no path, nothing is shared.
		String path = FileNameUtil.saveBitmapToPath(bitmap, FileNameUtil.temporaryCacheDir + "/"
				+ System.currentTimeMillis() + ".jpg");
		if (path != null) {
			// No listener is passed, so the outcome is not reported.
			shareToQzone(context, path, null);
		}
	}

	// ---- WeChat ----

	private static byte[] thumbData(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Scales so the longer side is at most 120 px, keeping the aspect ratio. A 600×400 picture
		// gives scale 0.2 and a 120×80 thumbnail; each side stays at least 1.
		float scale = Math.min(1f, THUMB_SIZE * 1f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80 gives the bytes WeChat shows as the preview.
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	private static void sendToWeChat(Context context, WXMediaMessage msg, boolean timeline) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Each request gets a fresh transaction string built from the current time.
		req.transaction = "share" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * A picture message; a remote picture is shared as a link to it, since WeChat needs local
	 * picture data.
	 */
	private static void sendImage(Context context, String image, String text, boolean timeline) {
		WXMediaMessage msg = new WXMediaMessage();
		// A remote picture is sent as a web page pointing at it, with no thumbnail.
		if (isRemote(image)) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = image;
			msg.mediaObject = webpage;
		} else {
			WXImageObject imageObject = new WXImageObject();
			imageObject.imagePath = localPath(image);
			msg.mediaObject = imageObject;
			// The file is decoded a second time just for the thumbnail. If it cannot be decoded,
			// thumbData receives null and no thumbnail is set.
			msg.thumbData = thumbData(BitmapFactory.decodeFile(localPath(image)));
		}
		msg.description = text;
		sendToWeChat(context, msg, timeline);
	}

	private static void sendWebPage(Context context, String url, String image, String text, boolean timeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = context.getString(R.string.app_name);
		msg.description = text;
		// Only a local picture can supply the link's thumbnail; a remote one is left out.
		if (image != null && !isRemote(image)) {
			msg.thumbData = thumbData(BitmapFactory.decodeFile(localPath(image)));
		}
		sendToWeChat(context, msg, timeline);
	}

	public static void shareImageToWeChat(Context context, String image, String text) {
		sendImage(context, image, text, false);
	}

	public static void shareToWeChat(Context context, String image, String url, String text) {
		// A null or empty url selects a picture message; any other url selects a link card, with
		// the picture as its thumbnail.
		if (url == null || url.length() == 0) {
			sendImage(context, image, text, false);
		} else {
			sendWebPage(context, url, image, text, false);
		}
	}

	public static void shareToWeChatMoments(Context context, String image, String url, String text) {
		if (url == null || url.length() == 0) {
			sendImage(context, image, text, true);
		} else {
			sendWebPage(context, url, image, text, true);
		}
	}

	public static void shareWebPageToWeChat(Context context, String url, String text, boolean timeline) {
		sendWebPage(context, url, null, text, timeline);
	}

	public static void shareToWeixinFriend(Context context, String image, String url, String text) {
		shareToWeChat(context, image, url, text);
	}

	public static void shareToWeixinCircle(Context context, String image) {
		sendImage(context, image, " ", true);
	}

	/**
	 * An animated emoji goes to the moments as its file, with the given preview picture.
	 */
	public static void shareEmojiToWeixinCircle(Context context, Bitmap thumb, String path) {
		// The emoji file goes as an image object by path, and the given bitmap becomes its
		// thumbnail.
		WXImageObject imageObject = new WXImageObject();
		imageObject.imagePath = localPath(path);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		msg.thumbData = thumbData(thumb);
		sendToWeChat(context, msg, true);
	}
}
