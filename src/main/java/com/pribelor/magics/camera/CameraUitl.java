/*
 * Extracts the first tagged token from space-separated text through one static helper.
 */
package com.pribelor.magics.camera;

import android.annotation.SuppressLint;

public class CameraUitl {

	/**
	 * 从空格分隔的文本中找出第一个 "url:" 或 "shop:" 前缀的项
	 * @return {类型, 前缀后的内容}，没有则返回 null
	 */
	@SuppressLint("DefaultLocale")
	public static String[] getUrlInfo(String content_final) {
		if (content_final != null) {
			String[] temp = content_final.split(" ");
			for (int i = 0; i < temp.length; i++) {
				// Matching ignores case, but the value is cut from the original token, so "see
				// URL:Abc" gives {"url", "Abc"} and a bare "shop:" gives an empty value.
				String lower = temp[i].toLowerCase();
				boolean isUrl = lower.startsWith("url:");
				boolean isShop = lower.startsWith("shop:");
				if (isUrl || isShop) {
					String[] result = new String[2];
					result[0] = isUrl ? "url" : "shop";
					result[1] = isUrl ? temp[i].substring(4)
							: temp[i].substring(5);
					return result;
				}
			}

		}
		return null;
	}
}
