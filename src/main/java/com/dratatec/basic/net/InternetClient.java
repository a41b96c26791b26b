package com.dratatec.basic.net;

import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.http.HttpRequester;

/**
 * Blocking GETs: request reports in a {@link BasicInternetRetBean} (see {@link HttpRequester}),
 * requestString gives the body of a 2xx answer or null.
 */
public class InternetClient extends HttpRequester {

	public String requestString(String url) {
		BasicInternetRetBean ret = request(url);
		return ret.getCode() == 0 ? ret.getSuccess() : null;
	}
}
