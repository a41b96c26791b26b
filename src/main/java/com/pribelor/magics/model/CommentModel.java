/*
 * Wraps the comment endpoints for creating, replying, listing and deleting comments, and each call
 * returns the server's raw response text. The write calls copy a fixed number of leading
 * name-value pairs into a map before the request. The list call caches its body per comment id
 * under Utils.GEN and reads that file back only when the request returns null.
 */
package com.pribelor.magics.model;

import com.pribelor.magics.app.ServiceCodes;

import android.util.Log;

import com.pribelor.magics.utils.FileManager;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.utils.SDCard;
import com.pribelor.magics.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class CommentModel {
	/**
	 * 提交评论，使用参数列表的前三项
	 */
	private static final String CREATEURL = ServiceCodes.server("http://api.snapgallery.example/api/comments/create.json");

	public static String createComment(List<BasicNameValuePair> params) {
		HashMap<String, String> haspMap = new HashMap<String, String>();
		// The list must hold at least three pairs, or get throws IndexOutOfBoundsException. Pairs
		// after the third are dropped, and a repeated name keeps the later value.
		haspMap.put(params.get(0).getName(), params.get(0).getValue());
		haspMap.put(params.get(1).getName(), params.get(1).getValue());
		haspMap.put(params.get(2).getName(), params.get(2).getValue());
		String result = HttpUtil.getRequest(CREATEURL, haspMap);
		return result;

	}

	/**
	 * 回复评论，使用参数列表的前四项
	 */
	private static final String REPLYURL = ServiceCodes.server("http://api.snapgallery.example/api/comments/reply");

	public static String replyComment(List<BasicNameValuePair> params) {
		HashMap<String, String> haspMap = new HashMap<String, String>();

		// This is the same copy as createComment but with four pairs, so a list shorter than four
		// throws.
		haspMap.put(params.get(0).getName(), params.get(0).getValue());
		haspMap.put(params.get(1).getName(), params.get(1).getValue());
		haspMap.put(params.get(2).getName(), params.get(2).getValue());
		haspMap.put(params.get(3).getName(), params.get(3).getValue());
		String result = HttpUtil.getRequest(REPLYURL, haspMap);
		return result;

	}

	/**
	 * 获取评论，按id缓存
	 */
	private static final String GETURL = ServiceCodes.server("http://api.snapgallery.example/api/comments/list.json");
	private static final String PATH = Utils.GEN + "/pribelor/files/";

	public static String getComments(Map<String, String> params) {

		String result = HttpUtil.getRequest(GETURL, params);
		// The cache name ends with the id parameter, so id 7 gives comments_7. The path is also
		// written to the debug log.
		String cache = PATH + "comments_" + params.get("id");
		Log.d("TAG", "" + cache);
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
	 * 删除评论，使用参数列表的前两项
	 */
	private static final String DELETEURL = ServiceCodes.server("http://api.snapgallery.example/api/comments/delete.json");

	public static String delComment(List<BasicNameValuePair> params) {
		HashMap<String, String> haspMap = new HashMap<String, String>();
		// Only the first two pairs are sent, and a shorter list throws IndexOutOfBoundsException.
		haspMap.put(params.get(0).getName(), params.get(0).getValue());
		haspMap.put(params.get(1).getName(), params.get(1).getValue());
		return HttpUtil.getRequest(DELETEURL, haspMap);
	}
}
