package com.dratatec.basic.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Holds the content type that every request body of the http classes is sent with (one value
 * for the whole process), and posts a string body synchronously.
 */
public class ContentTypes {
	private static volatile String contentType = "application/json";

	public static void setContentType(String type) {
		contentType = type;
	}

	public static String getContentType() {
		return contentType;
	}

	/**
	 * Posts the body and blocks until the answer. Returns the answer's body when the status is
	 * 2xx, otherwise (or when there was no answer) null.
	 */
	public String post(String url, String body) {
		try {
			HttpConnector.Response response = HttpConnector.send("POST", url,
					new HttpEntity[] { new StringEntity(body == null ? "" : body, "UTF-8") }, null, null);
			return response.isSuccess() ? response.body : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
