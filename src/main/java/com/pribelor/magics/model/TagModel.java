/*
 * Loads the tag list from the server with a file cache fallback, and keeps the user's chosen tags
 * in two places: the application object and the PribeLorSP preferences. isExistTag and saveTag
 * read and write the same "tags" key. A value saved by saveTag therefore lets isExistTag refill
 * the application object when it holds none.
 */
package com.pribelor.magics.model;

import com.pribelor.magics.app.ServiceCodes;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.utils.FileManager;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.SDCard;
import com.pribelor.magics.utils.Utils;

import java.util.Map;

public class TagModel {
	/**
	 * 获取标签列表
	 */
	private static final String URL = ServiceCodes.server("http://api.snapgallery.example/api/tags/list.json");
	private static final String PATH = Utils.GEN + "/pribelor/files/";

	public static String getMasTags(Map<String, String> params) {
		String result = HttpUtil.getRequest(URL, params);

		String cache = PATH + "tags";
		// 写缓存
		if (SDCard.ExistSDCard() && SDCard.getSDFreeSize() > 1048576 && null != result) {
			FileManager.createDirectory(PATH);
			if (FileManager.delFile(cache)) {
				FileManager.write(result, cache, "utf-8");
				System.out.println("wite file:" + cache);
			}
		}

		if (null == result && FileManager.existFile(cache)) {
			result = FileManager.read(cache, "utf-8");
			System.out.println("read cache file:" + cache);
		}

		return result;
	}

	/**
	 * 判断是否存在标签 存在：true
	 */
	public static boolean isExistTag(Context context) {
		// 判断是否存在标签
		boolean isExistTag = true;
		// The in-memory value is checked first, and preferences are read only when it is null. A
		// stored value is copied back into the application before the method returns true, so it
		// returns false only when neither place holds tags.
		if (((PribeLorApplication) context.getApplicationContext()).getTags() == null) {
			// 获取SharedPreferences对象
			Context ctx = context;
			SharedPreferences sp = ctx.getSharedPreferences("PribeLorSP", Context.MODE_PRIVATE);
			String tags = sp.getString("tags", null);
			if (tags != null) {
				((PribeLorApplication) context.getApplicationContext()).setTags(tags);
			} else {
				isExistTag = false;
			}
		} else {
			isExistTag = true;
		}
		return isExistTag;
	}

	/**
	 * 保存标签 在AppMagicsApplication及SharedPreferences里面保存
	 */
	public static void saveTag(Context context, String tag) {
		((PribeLorApplication) context.getApplicationContext()).setTags(tag);
		SharedPreferences sp = context.getSharedPreferences("PribeLorSP", Context.MODE_PRIVATE);
		String UserInfo = sp.getString("tags", null);
		SharedPreferences.Editor ed = sp.edit();
		if (UserInfo != null) {
			ed.remove("tags");
		}
		ed.putString("tags", tag);
		// commit writes the edit synchronously, and its success flag is not checked.
		ed.commit();
	}
}
