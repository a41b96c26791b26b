/*
 * Wraps the user-related server calls and returns each call's raw response text. These cover
 * followers, friends, recommendations, messages, follow and unfollow, login, profile updates and
 * user details. Paged lists cache only their first page and detail calls cache per uid, each in
 * the order request, overwrite cache, then read the cache only when the request returned null.
 * Login state lives in the application object and is mirrored in the PribeLorSP preferences under
 * userInfo; isLogin restores it, and exitLogin clears it along with third-party sign-ins and the
 * push alias.
 */
package com.pribelor.magics.model;

import com.pribelor.magics.app.ServiceCodes;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.pinterest.Pinterest;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.utils.FileManager;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.SDCard;
import com.pribelor.magics.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
	/**
	 * Base address of the server, passed through ServiceCodes.server like every endpoint in this
	 * class.
	 */
	public static final String URL = ServiceCodes.server("http://api.snapgallery.example");

	/**
	 * 获取粉丝列表，只缓存第一页（maxId为-1）
	 */
	private static final String FANSURL = ServiceCodes.server("http://api.snapgallery.example/api/friendships/followers.json");
	private static final String PATH = Utils.GEN + "/pribelor/files/";

	public static String getFans(Map<String, String> params) {
		String result = HttpUtil.getRequest(FANSURL, params);
		// The name holds uid and maxId, but only maxId "-1" is ever written or read. For uid 42
		// the single file used is therefore userFans_42-1.
		String cache = PATH + "userFans_" + params.get("uid") + params.get("maxId");

		// Caching needs an SD card, a reported free size above 1048576, a non-null body, the first
		// page, and delFile returning true for the old file.
		if (SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1048576 && null != result && "-1".equals(params.get("maxId"))) {
			FileManager.createDirectory(PATH);
			if (FileManager.delFile(cache)) {
				FileManager.write(result, cache, "utf-8");
			}
		}

		if (null == result && "-1".equals(params.get("maxId")) && FileManager.existFile(cache)) {
			result = FileManager.read(cache, "utf-8");
		}

		return result;
	}

	/**
	 * 获取推荐用户列表，只缓存第一页
	 */
	private static final String FINDFRIEND = ServiceCodes.server("http://api.snapgallery.example/api/users/recommend");

	public static String getFindFriend(Map<String, String> params) {
		String result = HttpUtil.getRequest(FINDFRIEND, params);
		// Recommendations are paged by currentPage rather than maxId, and only page "1" is cached,
		// so uid 42 gives findfriend_421.
		String cache = PATH + "findfriend_" + params.get("uid") + params.get("currentPage");

		if (SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1048576 && null != result && "1".equals(params.get("currentPage"))) {
			FileManager.createDirectory(PATH);
			if (FileManager.delFile(cache)) {
				FileManager.write(result, cache, "utf-8");
			}
		}

		if (null == result && "1".equals(params.get("currentPage")) && FileManager.existFile(cache)) {
			result = FileManager.read(cache, "utf-8");
		}

		return result;
	}

	/**
	 * 取消关注用户
	 */
	private static final String DELFRIENDURL = ServiceCodes.server("http://api.snapgallery.example/api/friendships/delete.json");

	public static String delFriend(Map<String, String> params) {
		String result = HttpUtil.getRequest(DELFRIENDURL, params);
		return result;
	}

	/**
	 * 发送信息
	 */
	private static final String CREATEMESSAGES = ServiceCodes.server("http://api.snapgallery.example/api/messages/send.json");

	public static String createMessages(Map<String, String> params) {
		String result = HttpUtil.getRequest(CREATEMESSAGES, params);
		return result;
	}

	/**
	 * 关注用户
	 */
	private static final String CREATEFRIENDURL = ServiceCodes.server("http://api.snapgallery.example/api/friendships/create.json");

	public static String createFriend(Map<String, String> params) {
		String result = HttpUtil.getRequest(CREATEFRIENDURL, params);
		return result;
	}

	/**
	 * 获取好友，只缓存第一页（maxId为-1）
	 */
	private static final String FRIENDURL = ServiceCodes.server("http://api.snapgallery.example/api/friendships/friends.json");

	public static String getFriend(Map<String, String> params) {
		String result = HttpUtil.getRequest(FRIENDURL, params);
		// This follows the same first-page rule as getFans with a userFriend_ prefix, so uid 42
		// gives userFriend_42-1.
		String cache = PATH + "userFriend_" + params.get("uid") + params.get("maxId");

		if (SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1048576 && null != result && "-1".equals(params.get("maxId"))) {
			FileManager.createDirectory(PATH);
			if (FileManager.delFile(cache)) {
				FileManager.write(result, cache, "utf-8");
			}
		}

		if (null == result && "-1".equals(params.get("maxId")) && FileManager.existFile(cache)) {
			result = FileManager.read(cache, "utf-8");
		}

		return result;
	}

	/**
	 * 获取用户的消息列表，只缓存第一页（maxId为-1）
	 */
	private static final String USERMESSAGEURL = ServiceCodes.server("http://api.snapgallery.example/api/messages/list.json");

	public static String getUserMessage(Map<String, String> params) {
		// 写缓存
		String result = HttpUtil.getRequest(USERMESSAGEURL, params);
		// Messages are cached in the application's private files directory rather than under
		// Utils.GEN, but the write is still gated on the SD card checks.
		String privateDir = PribeLorApplication.getInstance().getFilesDir().getAbsolutePath() + "/";
		// The name joins accessToken, maxId and type, so each token and message type keeps its own
		// first-page file.
		String cache = privateDir + "userMessage_" + params.get("accessToken") + params.get("maxId") + params.get("type");

		if (SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1048576 && null != result && "-1".equals(params.get("maxId"))) {
			FileManager.createDirectory(privateDir);
			if (FileManager.delFile(cache)) {
				FileManager.write(result, cache, "utf-8");
			}
		}

		if (null == result && "-1".equals(params.get("maxId")) && FileManager.existFile(cache)) {
			result = FileManager.read(cache, "utf-8");
		}
		return result;
	}

	/**
	 * 用户登录请求
	 */
	private static final String LOGINURL = ServiceCodes.server("http://api.snapgallery.example/api/auth/login.json");

	public static String login(List<BasicNameValuePair> req_params) {

		HashMap<String, String> haspMap = new HashMap<String, String>();
		// Every pair is copied, unlike the fixed counts in CommentModel, and a repeated name keeps
		// the last value.
		for (int i = 0, size = req_params.size(); i < size; i++) {
			haspMap.put(req_params.get(i).getName(), req_params.get(i).getValue());
		}

		String result = HttpUtil.getRequest(LOGINURL, haspMap);
		return result;
	}

	/**
	 * 让已经登录的用户更新自己的信息
	 */
	private static final String UPDATEURL = ServiceCodes.server("http://api.snapgallery.example/api/users/update.json");

	public static String update(List<BasicNameValuePair> req_params) {
		HashMap<String, String> haspMap = new HashMap<String, String>();
		for (int i = 0, size = req_params.size(); i < size; i++) {
			haspMap.put(req_params.get(i).getName(), req_params.get(i).getValue());
		}

		String result = HttpUtil.getRequest(UPDATEURL, haspMap);
		return result;
	}

	/**
	 * 修改用户头像
	 */
	public static String updateAvatar(Map<String, String> params, Map<String, File> files) {
		String result = null;
		try {
			// This uses the same endpoint as update but as a multipart post carrying the image
			// files. An IOException is printed and null is returned.
			result = HttpUtil.postMedit(UPDATEURL, params, files);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取用户的详细信息，按uid缓存
	 */
	private static final String SHOWEURL = ServiceCodes.server("http://api.snapgallery.example/api/users/show.json");

	public static String getUserInfo(Map<String, String> params) {

		// Details are cached per uid, so userInfo_42 holds the last successful answer for uid 42,
		// whatever other params were sent.
		String result = HttpUtil.getRequest(SHOWEURL, params);
		String cache = PATH + "userInfo_" + params.get("uid");

		if (SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1048576 && null != result) {
			FileManager.createDirectory(PATH);
			if (FileManager.delFile(cache)) {
				FileManager.write(result, cache, "utf-8");
			}
		}

		if (null == result && FileManager.existFile(cache)) {
			result = FileManager.read(cache, "utf-8");
		}

		return result;
	}

	/**
	 * 判断用户是否登录，已登录返回true，否则返回false
	 */
	public static boolean isLogin(Context context) {
		boolean isExistUserInfo = true;

		// The application object is checked first. When it holds no user, the JSON saved under
		// userInfo is parsed and put back into it.
		if (PribeLorApplication.getInstance().getUserInfo() == null) {
			// 获取SharedPreferences对象
			Context ctx = context;
			SharedPreferences sp = ctx.getSharedPreferences("PribeLorSP", Context.MODE_PRIVATE);
			String UserInfo = sp.getString("userInfo", null);
			if (UserInfo != null) {
				try {
					JSONObject json = new JSONObject(UserInfo);
					PribeLorApplication.getInstance().setUserInfo(json);
				} catch (JSONException e) {
					e.printStackTrace();
					isExistUserInfo = false;
				}
			} else {
				isExistUserInfo = false;
			}
		} else {
			isExistUserInfo = true;
		}
		return isExistUserInfo;
	}

	/**
	 * 退出登录
	 */
	public static void exitLogin(Context context) {

		// 清除Application中保存的用户信息
		if (PribeLorApplication.getInstance().getUserInfo() != null) {
			PribeLorApplication.getInstance().setUserInfo(null);
		}

		// 删除 SharedPreferences中userInfo的数据
		SharedPreferences sp = context.getSharedPreferences("PribeLorSP", Context.MODE_PRIVATE);
		// The key is removed only when present, commit runs either way, and its result is not
		// checked.
		SharedPreferences.Editor ed = sp.edit();
		String UserInfo = sp.getString("userInfo", null);
		if (UserInfo != null) {
			ed.remove("userInfo");
		}
		ed.commit();

		// 清除第三方登录授权
		ShareSDK.initSDK(context);
		Platform[] platforms = { new TencentWeibo(context), new QZone(context), new Renren(context), new Facebook(context), new Twitter(context),
				new GooglePlus(context), new Pinterest(context), };
		for (Platform platform : platforms) {
			// An account is removed only for a platform that reports a valid authorization with a
			// stored user id.
			if (platform.isValid()) {
				String userId = platform.getDb().getUserId();
				if (userId != null) {
					platform.removeAccount();
				}
			}

		}

		// The push service alias and tags are reset last, after the local and third-party sign-ins
		// are cleared.
		PribeLorApplication.getInstance().setPushAliasAndTags("", null);
	}
}
