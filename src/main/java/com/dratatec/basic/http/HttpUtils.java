package com.dratatec.basic.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtils {

	/**
	 * Appends the params to the url as an encoded query string, after "?" or, when the url
	 * already has a query, after "&".
	 */
	public static String request(String url, Param... params) {
		if (params == null || params.length == 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') >= 0 ? '&' : '?';
		for (Param param : params) {
			if (param == null || param.getName() == null) {
				continue;
			}
			sb.append(separator).append(encode(param.getName())).append('=').append(encode(param.getValue()));
			separator = '&';
		}
		return sb.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
