package com.dratatec.basic.http;

import com.dratatec.basic.bean.BasicInternetRetBean;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * Blocking requests that report in a {@link BasicInternetRetBean}: code 0 and the body in
 * success for a 2xx answer; the status as code and the body in error for any other answer;
 * code 2 when no answer was had (as net.MultipartUploader reports).
 */
public class HttpRequester {

	public BasicInternetRetBean request(String url) {
		return execute("GET", url, null);
	}

	public BasicInternetRetBean post(String url, HttpEntity[] entities) {
		return execute("POST", url, entities);
	}

	protected BasicInternetRetBean execute(String method, String url, HttpEntity[] entities) {
		BasicInternetRetBean ret = new BasicInternetRetBean();
		try {
			HttpConnector.Response response = HttpConnector.send(method, url, entities, null, null);
			ret.setResponseCode(response.status);
			if (response.isSuccess()) {
				ret.setCode(0);
				ret.setSuccess(response.body);
			} else {
				ret.setCode(response.status);
				ret.setError(response.body);
			}
		} catch (IOException e) {
			e.printStackTrace();
			ret.setCode(2);
			ret.setError("网络异常，请检查本地网络！");
		}
		return ret;
	}
}
