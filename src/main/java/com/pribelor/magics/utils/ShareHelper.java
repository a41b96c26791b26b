/*
 * Shares a post's picture and status text to WeChat chats and moments, Sina Weibo, QQ, QZone and
 * Renren. Every method except shareRenRen delegates to ShareUtil. For QQ and QZone, the post's
 * image URL serves both as the picture and as the title link.
 */
package com.pribelor.magics.utils;

import android.content.Context;
import android.os.Bundle;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.Post;
import com.renn.sharecomponent.RennShareComponent;
import com.renn.sharecomponent.ShareMessageError;

import java.util.HashMap;

/**
 * Shares a post of the older post wall: its picture with its text.
 */
public class ShareHelper {

	public static void wechat(Context context, String imageUrl, String text) {
		ShareUtil.shareImageToWeChat(context, imageUrl, text);
	}

	public static void wechatMoments(Context context, String imageUrl, String text) {
		// A null link makes ShareUtil send the picture itself rather than a web page.
		ShareUtil.shareToWeChatMoments(context, imageUrl, null, text);
	}

	public static void sinaWeibo(Context context, Post post, PlatformActionListener listener) {
		// With no link given, the Weibo text is the status alone.
		ShareUtil.shareToSina(context, post.getImageUrl(), null, post.getStatus(), listener);
	}

	public static void qq(Context context, Post post, PlatformActionListener listener) {
		ShareUtil.shareToQQ(context, context.getString(R.string.app_name), post.getImageUrl(), post.getImageUrl(),
				post.getStatus(), listener);
	}

	public static void qzone(Context context, Post post, PlatformActionListener listener) {
		ShareUtil.shareToQzone(context, post.getImageUrl(), post.getImageUrl(), post.getStatus(), listener);
	}

	/**
	 * Shares to Renren through ShareSDK's Renren platform; its results go to the Renren listener.
	 */
	public static void shareRenRen(Context context, Post post, final RennShareComponent.SendMessageListener listener) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(context.getString(R.string.app_name));
		sp.setText(post.getStatus());
		sp.setImageUrl(post.getImageUrl());
		// The SDK is initialised before getPlatform, as ShareUtil's shared path also does.
		ShareSDK.initSDK(context);
		Platform renren = ShareSDK.getPlatform(context, Renren.NAME);
		// Bridges ShareSDK's three callbacks onto the Renren component's listener. Success passes
		// an empty Bundle; failure passes a ShareMessageError holding the throwable's message, or
		// null when there is no throwable.
		renren.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				listener.onSendMessageSuccess(platform.getName(), new Bundle());
			}

			@Override
			public void onError(Platform platform, int action, Throwable error) {
				listener.onSendMessageFailed(platform.getName(), new ShareMessageError(error == null ? null : error.getMessage()));
			}

			@Override
			public void onCancel(Platform platform, int action) {
				listener.onSendMessageCanceled(platform.getName());
			}
		});
		renren.share(sp);
	}
}
