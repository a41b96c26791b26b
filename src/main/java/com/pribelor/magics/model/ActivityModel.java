/*
 * Fetches activity lists and activity details from the server as raw response text, and keeps a
 * copy of each non-null body in a file under Utils.GEN. Every method runs the same steps in order:
 * make the request, overwrite the cache file, then read that file back only when the request
 * returned null. A cached copy therefore never hides a fresh answer.
 */
package com.pribelor.magics.model;

import com.pribelor.magics.app.ServiceCodes;

import com.pribelor.magics.utils.FileManager;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.SDCard;
import com.pribelor.magics.utils.Utils;

import java.util.Map;

public class ActivityModel {
	/**
	 * 获取活动列表
	 */
	private static final String URL = ServiceCodes.server("http://api.snapgallery.example/api/activities/list.json");

	public static String getActivity(Map<String, String> params) {

		String result = HttpUtil.getRequest(URL, params);
		String cache = Utils.GEN + "/pribelor/files/mainActivitys";
		String path = Utils.GEN + "/pribelor/files/";
		// 写缓存
		if (SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1048576 && null != result) {
			FileManager.createDirectory(path);
			if (FileManager.delFile(cache)) {
				FileManager.write(result, cache, "utf-8");
			}
		}

		if (null == result && FileManager.existFile(cache)) {
			result = FileManager.read(cache, "utf-8");
		}

		return result;
	}

	public static String getActivityList(Map<String, String> params) {
		String result = HttpUtil.getRequest(URL, params);
		// Each page gets its own file keyed by maxId, so maxId 20 gives framentActivitys20. A
		// missing maxId adds the text null to the name.
		String cache = Utils.GEN + "/pribelor/files/framentActivitys" + params.get("maxId");
		String path = Utils.GEN + "/pribelor/files/";
		// 写缓存
		if (SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1048576 && null != result) {
			FileManager.createDirectory(path);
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
	 * 获取活动详情
	 */
	private static final String TAGURL = ServiceCodes.server("http://api.snapgallery.example/api/statuses/tags_timeline.json");

	public static String getActivityDetail(Map<String, String> params) {

		String result = HttpUtil.getRequest(TAGURL, params);
		String cache = Utils.GEN + "/pribelor/files/activitys_" + params.get("tags");
		String path = Utils.GEN + "/pribelor/files/";
		// 写缓存
		if (SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1048576 && null != result) {
			FileManager.createDirectory(path);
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
