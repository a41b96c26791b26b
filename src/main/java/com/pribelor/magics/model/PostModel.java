/*
 * Fetches and changes posts on the server, and each call returns the raw response text. The read
 * methods share one pattern: make the request, overwrite a cache file under Utils.GEN when storage
 * allows, and read that file back only when the request returned null. Likes, deletion and
 * creation go straight to the network with no cache, and only creation sends files as a multipart
 * post.
 */
package com.pribelor.magics.model;

import com.pribelor.magics.app.ServiceCodes;

import com.pribelor.magics.utils.FileManager;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.SDCard;
import com.pribelor.magics.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class PostModel {
	/**
	 * 获取主页面的推荐帖子
	 */
	public static final String URL = ServiceCodes.server("http://api.snapgallery.example/api/statuses/main.json");
	private static final String PATH = Utils.GEN + "/pribelor/files/";

	public static String getRecommendPosts(Map<String, String> params) {
		String result = HttpUtil.getRequest(URL, params);
		String cache = PATH + "mainPosts";
		// 写缓存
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
	 * 获取好友的帖子，只缓存第一页（maxId为-1）
	 */
	private static final String HOMEURL = ServiceCodes.server("http://api.snapgallery.example/api/statuses/home_timeline_2_6_2.json");

	public static String getMyHomePosts(Map<String, String> params) {
		// 写缓存
		String result = HttpUtil.getRequest(HOMEURL, params);
		String cache = PATH + "homePosts";

		// Only the first page, marked by maxId "-1", is written. The fixed name homePosts carries
		// no user parameter, so any caller's first page overwrites the same file. A later page,
		// such as maxId 500, that fails returns null instead of falling back to the first page.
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
	 * 获取某个用户的帖子
	 */
	private static final String USERURL = ServiceCodes.server("http://api.snapgallery.example/api/statuses/user_timeline.json");

	public static String getUserPosts(Map<String, String> params) {
		// 写缓存
		String result = HttpUtil.getRequest(USERURL, params);
		// Each user gets a file named by uid, so uid 42 gives userPosts_42, and every page of that
		// user overwrites it.
		String cache = PATH + "userPosts_" + params.get("uid");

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
	 * 点赞
	 */
	private static final String LIKEURL = ServiceCodes.server("http://api.snapgallery.example/api/statuses/praise.json");

	public static String commitLike(Map<String, String> params) {
		String result = HttpUtil.getRequest(LIKEURL, params);
		return result;
	}

	/**
	 * 帖子的创建
	 */
	private static final String CREATEURL = ServiceCodes.server("http://api.snapgallery.example/api/statuses/create.json");

	public static String createPost(Map<String, String> params, Map<String, File> files) {
		String result = null;
		try {
			// The text is turned back into bytes with ISO8859-1, which maps each char below 256 to
			// one byte, and then decoded as UTF-8. An unsupported charset name raises an
			// IOException subclass and leaves result as postMedit returned it.
			result = HttpUtil.postMedit(CREATEURL, params, files);
			result = new String(result.getBytes("ISO8859-1"), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 帖子的删除
	 */
	private static final String DELETEURL = ServiceCodes.server("http://api.snapgallery.example/api/statuses/delete.json");

	public static String deletePost(Map<String, String> params) {
		return HttpUtil.getRequest(DELETEURL, params);
	}

	/**
	 * 帖子的显示获取
	 */
	private static final String SHOWURL = ServiceCodes.server("http://api.snapgallery.example/api/statuses/show.json");

	public static String getShowPosts(Map<String, String> params) {
		// 写缓存
		String result = HttpUtil.getRequest(SHOWURL, params);
		// Each post is cached by its id, so id 9 gives Posts_9.
		String cache = PATH + "Posts_" + params.get("id");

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
	 * 获取积分列表，按id缓存
	 */
	private static final String SCORESURL = ServiceCodes.server("http://api.snapgallery.example/api/scores/list.json");

	public static String getGamePostScores(Map<String, String> params) {

		String result = HttpUtil.getRequest(SCORESURL, params);
		// Scores share the directory but use a scores_posts_ prefix, so they never overwrite a
		// post cached under the same id.
		String cache = PATH + "scores_posts_" + params.get("id");

		// 写缓存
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
}
