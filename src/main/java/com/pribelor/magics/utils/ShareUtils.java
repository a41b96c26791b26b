/*
 * Sends shares to WeChat through the WeChat SDK, by wrapping a WXMediaMessage in a Req with a
 * transaction id and scene and passing it to IWXAPI.sendReq, and to QQ, QZone and Sina Weibo
 * through ShareSDK, by filling ShareParams and calling share on the named Platform after initSDK.
 * ShareSDK outcomes reach the caller's PlatformActionListener, while the WeChat methods return
 * nothing. Several image helpers read the picture from Constant.IMAGE_CACHE_PATH under
 * FileNameUtil.md5Hex of the whole link, so that file must already exist there.
 */
package com.pribelor.magics.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.dratatec.basic.image.BitmapUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public class ShareUtils {

	/**
	 * shareType becomes req.scene, and the wrappers below pass WXSceneSession or WXSceneTimeline.
	 * The thumbnail is decoded from the local file at filePath with the area argument 2 * 130 *
	 * 100 = 26000 and turned into PNG bytes.
	 */
	public static void shareWebpage(Context context, String title,
			String link, String filePath, String description, int shareType) {
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = link;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = BitmapUtils.compressToPng(
				BitmapUtils.decodeScaledToArea(filePath,
						2 * 130 * 100, Bitmap.Config.ARGB_8888), true);

		Req req = new Req();
		// The id is the prefix followed by the current milliseconds, so at 12345 ms it is
		// "webpage12345".
		req.transaction = appendTimestamp("webpage");
		req.message = msg;
		req.scene = shareType;
		api.sendReq(req);
	}

	public static void shareWebpageToSession(Context context, String title,
			String link, String filePath) {
		ShareSDK.initSDK(context);
		// The caller's title becomes the message description, while the app_name string becomes
		// the shown title.
		shareWebpage(context, context.getString(R.string.app_name), link,
				filePath, title, SendMessageToWX.Req.WXSceneSession);
	}

	public static void shareWebpageToTimeline(Context context, String title,
			String link, String filePath) {
		ShareSDK.initSDK(context);
		// Titled with app_title instead, and sent to the timeline scene.
		shareWebpage(context, context.getString(R.string.app_title), link,
				filePath, title, SendMessageToWX.Req.WXSceneTimeline);
	}

	/**
	 * The text is both the text object and the description, and the share always goes to the
	 * session scene.
	 */
	public static void shareTextToWeChat(Context context, String text) {
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID");

		WXTextObject textObj = new WXTextObject(text);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		Req req = new Req();
		req.transaction = "img" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * The same imgUrl serves as the image and as the title link, and the text is a single space.
	 */
	public static void shareAppToQQ(Context context,String imgUrl, PlatformActionListener listener){
		shareToQQ(context, context.getResources().getString(R.string.app_name),imgUrl,imgUrl, " ", listener);
	}
	public static void shareAppToQZone(Context context,String imgUrl, PlatformActionListener listener){
		shareToQZone(context, context.getResources().getString(R.string.app_name),imgUrl,imgUrl, " ", listener);
    }
	/**
	 * Only the text comes from the caller; the title link and the url are fixed strings.
	 */
	public static void shareTextToQQ(Context context, String text ,PlatformActionListener listener) {
        ShareSDK.initSDK(context);
        cn.sharesdk.tencent.qq.QQ.ShareParams sp = new cn.sharesdk.tencent.qq.QQ.ShareParams();
        sp.setTitle(context.getResources().getString(R.string.app_name));
        sp.setTitleUrl("http://wiki.mob.com");
        sp.setText(text);
        sp.setUrl("http://api.sharehost.example/img/res/avatar/app_icon_120.png");
        Platform qq = ShareSDK.getPlatform (context, QQ.NAME);
        qq.SSOSetting(false);  //设置false表示使用SSO授权方式
        qq.setPlatformActionListener(listener);
        qq.share(sp);
    }
	
	/**
	 * data is the image link and url the link behind the title.
	 */
	public static void shareToQQ(Context context,String title , String data,String url, String text ,PlatformActionListener listener){
		ShareSDK.initSDK(context);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setImageUrl(data);
		sp.setText(text);
		sp.setTitle(title);
		sp.setTitleUrl(url);  //标题的超链接
		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		qq.SSOSetting(false);  //设置false表示使用SSO授权方式
		qq.setPlatformActionListener(listener);
		qq.share(sp);
	}
	public static void shareToQZone(Context context,String title , String data,String url, String text, PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(title);
        sp.setImageUrl(data);
        sp.setText(text);
        sp.setUrl(url);
        sp.setTitleUrl(url);
        Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
        qzone.SSOSetting(false);  //设置false表示使用SSO授权方式
        qzone.setPlatformActionListener(listener);
        qzone.share(sp);
    }


	/**
	 * Paths starting with the external storage root are shared as they are; anything else is taken
	 * as a link and replaced by its cached copy, IMAGE_CACHE_PATH/md5Hex(imgPath).
	 */
	public static void shareImageToWeChat(Context context, String imgPath, String text) {
		if(imgPath.startsWith(FileNameUtil.externalStorageDir)){
			shareLocalImageToWeChat(context, imgPath, text);
		}else{
			shareLocalImageToWeChat(context, Constant.IMAGE_CACHE_PATH + "/"
					+ FileNameUtil.md5Hex(imgPath), text);
		}
	}

	public static void shareLocalImageToWeChat(Context context,
			String imagePath, String text) {
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID");
		// A missing file, such as a cached copy not yet downloaded, only shows a toast and sends
		// nothing.
		if (!(new File(imagePath).exists())) {
			Toast.makeText(context, "正在加载图片资源，请稍后重试！ ", Toast.LENGTH_LONG)
					.show();
		} else {
			BitmapUtils bu = new BitmapUtils();
			// The full image is decoded from the file with the argument 720, while the thumbnail
			// uses the 26000 area argument and bitmapToPngBytes.
			WXImageObject imageObj = new WXImageObject(bu.decodeFileFixed(
					imagePath, 720));
			WXMediaMessage msg = new WXMediaMessage();
			msg.description = text;
			msg.mediaObject = imageObj;
			msg.thumbData = BitmapUtils
					.bitmapToPngBytes(BitmapUtils.decodeScaledToArea(imagePath,
							2 * 130 * 100, Bitmap.Config.ARGB_8888));

			Req req = new Req();
			req.transaction = "img"
					+ String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	/**
	 * Unlike shareImageToWeChat, this always maps imgPath to its cache file, even for a local
	 * path, so the image must have been cached under md5Hex(imgPath).
	 */
	public static void shareCachedImageToWeChatTimeline(Context context, String imgPath, String text) {
		ShareSDK.initSDK(context);
		shareLocalImageToWeChatTimeline(context, Constant.IMAGE_CACHE_PATH + "/"
				+ FileNameUtil.md5Hex(imgPath), text);
	}
	public static void shareLocalImageToWeChatTimeline(Context context,
			String imagePath, String text) {
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				"YOUR_WX_APP_ID");
		if (!(new File(imagePath).exists())) {
			Toast.makeText(context, "图像加载失败！", Toast.LENGTH_SHORT)
					.show();
		} else {
			BitmapUtils bu = new BitmapUtils();
			WXImageObject imageObj = new WXImageObject(bu.decodeFileFixed(
					imagePath, 720));
			// Besides the decoded bitmap, the file path is also set on the image object.
			imageObj.setImagePath(imagePath);

			WXMediaMessage msg = new WXMediaMessage();
			msg.description = text;
			msg.mediaObject = imageObj;
			msg.thumbData = BitmapUtils
					.compressToPng(BitmapUtils.decodeScaledToArea(imagePath,
							2 * 130 * 100, Bitmap.Config.ARGB_8888), true);

			Log.e("TAG", "lenght = " + msg.thumbData.length);

			Req req = new Req();
			req.transaction = "img"
					+ String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
	}

	/**
	 * url is read as a local file path and decoded with the argument 540; link goes both after the
	 * description in the text and into the title link.
	 */
	public static void shareImageToWeibo(Context context, String title,
			String link, String url, String description,
			PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(title);
		sp.setText(description + link);
		sp.setTitleUrl(link);
		BitmapUtils bu = new BitmapUtils();
		Bitmap bitmap = bu.decodeFileFixed(url, 540);
		// When decoding gives null, no image path is set and only the text is shared; otherwise
		// the path returned by saveBitmapToFile becomes the image.
		if (bitmap != null) {
			sp.setImagePath(BitmapUtils.saveBitmapToFile(
					Constant.IMAGE_CACHE_PATH, bitmap));
		}
		Platform Weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		Weibo.setPlatformActionListener(listener);
		Weibo.share(sp);
	}

	/**
	 * msgData serves only as the cache key for the picture, IMAGE_CACHE_PATH/md5Hex(msgData); the
	 * shared text is always app_name.
	 */
	public static void shareTextToWeibo(Context context, String msgData, PlatformActionListener listener) {
		ShareSDK.initSDK(context);

		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setText(context.getResources().getString(R.string.app_name));
		BitmapUtils bu = new BitmapUtils();
		Bitmap bitmap = bu.decodeFileFixed(Constant.IMAGE_CACHE_PATH
				+ "/" + FileNameUtil.md5Hex(msgData), 540);
		if (bitmap != null) {
			sp.setImagePath(BitmapUtils.saveBitmapToFile(
					Constant.IMAGE_CACHE_PATH, bitmap));
		}

		Platform Weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		Weibo.setPlatformActionListener(listener);
		Weibo.share(sp);
	}

	public static void shareLinkToWeibo(Context context, String content, String imageUrl, PlatformActionListener listener){
		ShareSDK.initSDK(context);

		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle(context.getResources().getString(R.string.app_name));
		sp.setText(content);
		// With a null imageUrl the post carries no image and no url.
		if(imageUrl != null) {
			sp.setImageUrl(imageUrl);
			sp.setUrl(imageUrl);
		}

		// Comment, site name and site url come from resources or a fixed string, not from the
		// parameters.
		sp.setComment(context.getResources().getString(R.string.invite_contacts_friend_btn_text));
		sp.setSite(context.getResources().getString(R.string.app_name));
		sp.setSiteUrl("http://api.sharehost.example/img/res/avatar/app_icon_120.png");

		Platform Weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		Weibo.setPlatformActionListener(listener);
		Weibo.share(sp);
	}

	/**
	 * Calls getCachedUser() with no null check, so a user must be set before this runs.
	 */
	public static String getInviteText(){
		// The invite text puts the cached user's getHuId() value after the download link.
		return "最近我们都在玩一个好玩的app叫哈图，下载试试 ［http://a.myapp.com/o/simple.jsp?pkgname=com.pribelor.magics&g_f=991653］ "
					+ "我的id是［" + PribeLorApplication.getCachedUser().getHuId() + "］";
	}

	public static String getInviteContent() {
		return getInviteText();
	}

	public static String appendTimestamp(String prefix) {
		// A null prefix gives just the millisecond count, e.g. "12345"; otherwise "webpage" gives
		// "webpage12345".
		if (prefix == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return prefix + System.currentTimeMillis();
		}
	}
}
