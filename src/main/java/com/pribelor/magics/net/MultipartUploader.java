/*
 * Posts text fields and files as one multipart request with Commons HttpClient and wraps the
 * outcome in a BasicInternetRetBean. Each upload builds a fresh client using the shared static
 * timeouts, so changing them affects every later upload. A 200 sets code 0 and stores the body as
 * success. Another status stores the body as the error without setting a code here. An IOException
 * sets code 2 and other exceptions code 1, each with a fixed message.
 */
package com.pribelor.magics.net;

import com.dratatec.basic.bean.BasicInternetRetBean;
import com.dratatec.basic.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class MultipartUploader {
	/**
	 * Milliseconds: 10 s to connect and 25 s per socket read; static, so shared by all instances.
	 */
	protected static int connectTimeout = 10000;
	protected static int socketTimeout = 25000;

	public BasicInternetRetBean upload(String url, Map<String, String> textMap, Map<String, File> fileMap) {
		BasicInternetRetBean _retBean = new BasicInternetRetBean();
		PostMethod method = new PostMethod(url);
		method.getParams().setParameter("charset", "UTF-8");
		method.addRequestHeader("charset", "UTF-8");
		try {
			List<Part> parts = new ArrayList<Part>();

			if (textMap != null) {
				Set<String> textkeySet = textMap.keySet();
				for (Iterator<String> iter = textkeySet.iterator(); iter.hasNext();) {
					String name = iter.next();
					String value = textMap.get(name);
					parts.add(new StringPart(name, value, "UTF-8"));
				}
			}

			if (fileMap != null) {
				Set<String> fileKeySet = fileMap.keySet();

				for (Iterator<String> iter = fileKeySet.iterator(); iter.hasNext();) {
					String name = iter.next();
					File file = fileMap.get(name);
					// Every file is labelled image/jpg whatever its extension.
					parts.add(new FilePart(name, file, "image/jpg", "UTF-8"));
				}
			}
			MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts.toArray(new Part[parts.size()]),
					method.getParams());
			method.setRequestEntity(requestEntity);
			HttpClient client = new HttpClient();
			HttpConnectionManagerParams params = client.getHttpConnectionManager().getParams();
			params.setConnectionTimeout(connectTimeout);
			params.setSoTimeout(socketTimeout);

			int statusCode = client.executeMethod(method);
			FileHelper fileHelper = new FileHelper();
			if (statusCode == HttpStatus.SC_OK) {
				_retBean.setCode(0);
				String result = fileHelper.readString(method.getResponseBodyAsStream());
				_retBean.setSuccess(result);
			} else {
				String result = fileHelper
						.readString(method.getResponseBodyAsStream());
				_retBean.setError(result);
			}
		} catch (IOException e) {
			_retBean.setCode(2);
			_retBean.setError("网络异常，请检查本地网络！");
			e.printStackTrace();
		} catch (Exception e) {
			_retBean.setCode(1);
			_retBean.setError("网络请求失败！");
			e.printStackTrace();
		} finally {
			// Runs on every exit, so the connection is released even after an exception.
			method.releaseConnection();
		}
		return _retBean;
	}

}
