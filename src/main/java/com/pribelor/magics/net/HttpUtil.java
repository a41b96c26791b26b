/*
 * Static helpers that send blocking HTTP calls and return the answer as a string. One lazily built
 * Apache HttpClient, held in client and created in getClient, serves httpGet, postJson, putJson,
 * getRequest and postMedit. postMultipart instead opens its own HttpURLConnection and writes the
 * multipart body by hand. The methods report failure differently: as null, as the codes "-1", "-2"
 * and "-3", or as a prefixed error body, so callers must check for the form their method uses. The
 * static URL fields hold the endpoint addresses, most passed through ServiceCodes.server.
 */
package com.pribelor.magics.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pribelor.magics.app.ServiceCodes;
import com.dratatec.basic.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil {

	public static String serviceBaseUrl = ServiceCodes.server("http://api.example/service/");
	public static String loginUrl = ServiceCodes.server("http://api.example/app/resource/huser/huid/login");
	public static String snsLoginUrl = ServiceCodes.server("http://api.example/app/resource/huser/sns/login");
	public static String autoRegisterUrl = ServiceCodes.server("http://api.example/app/resource/huser/auto_register");
	public static String headerPictureUrl = ServiceCodes.server("http://api.example/app/resource/picture/header/");
	public static String messagePictureUrl = ServiceCodes.server("http://api.example/app/resource/picture/message/");
	public static String editUrl = ServiceCodes.server("http://api.example/app/resource/huser/edit");
	public static String imageResUrl = ServiceCodes.server("http://api.example/img/res/img/");
	/**
	 * Static fields initialise in textual order, so serviceBaseUrl is already set when this
	 * concatenation runs; moving this field above it would build the URL from null.
	 */
	public static String profileViewUrl = serviceBaseUrl + "user/profile/view/uid";
	/**
	 * Shared client; read only through getClient, which creates it on first use.
	 */
	private static HttpClient client;

	/**
	 * get网络请求
	 */
	public static String httpGet(String url) {
		// Both branches read the body as UTF-8, so any status code yields its body; null comes
		// back only when executing or reading throws.
		HttpGet get = new HttpGet(url);
		String result = null;
		HttpClient client = getClient();
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(entity, HTTP.UTF_8);
			} else {
				result = EntityUtils.toString(entity, HTTP.UTF_8);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送http请求，用于图片上传
	 */
	public static String postMultipart(String url, Map<String, String> textMap, Map<String, File> fileMap, String method)
			throws IOException {

		// A random UUID serves as the part boundary, so it is unlikely to occur inside field
		// values or file bytes.
		String boundary = UUID.randomUUID().toString();
		String enterChar = "\r\n";
		String endLine = "--";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
		// 15 s to connect and 60 s per read, longer than the 5 s and 15 s of the shared client.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod(method);
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", HTTP.UTF_8);// 设置当前的内容编码的类型是utf-8
		conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);// 设置请求数据的类型是multipart/form-data，并且传递边界字符串
		StringBuilder param = new StringBuilder();
		DataOutputStream outputStream = null;
		// textMap is iterated without a null check, so callers must pass a map, even an empty one.
		// Each field becomes "--boundary", CRLF, three header lines, a blank line, the value and
		// CRLF.
		for (Map.Entry<String, String> entry : textMap.entrySet()) {
			param.append(endLine);
			param.append(boundary);
			param.append(enterChar);
			param.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + enterChar);
			param.append("Content-Type: text/plain; charset=" + HTTP.UTF_8 + enterChar);
			param.append("Content-Transfer-Encoding: 8bit" + enterChar);
			param.append(enterChar);
			param.append(entry.getValue());
			param.append(enterChar);
		}
		outputStream = new DataOutputStream(conn.getOutputStream());// 这样就会把数据流写入到传递过去的内容里面了
		outputStream.write(param.toString().getBytes(HTTP.UTF_8));// 写入文本数据信息，这里除了写入文本数据信息之外，就是下面所写的图片文件的信息也是要写进去的
		if (fileMap != null) {
			for (Map.Entry<String, File> entity : fileMap.entrySet()) {
				StringBuffer sb = new StringBuffer();
				String fileName = entity.getValue().getName();
				String ending;
				// Type by extension: ".webp" or ".WEBP" gives image/webp and everything else
				// image/jpg, then a lowercase ".aac" overrides to audio/aac; "v.aac" passes the
				// first test as image/jpg before becoming audio/aac, while "v.AAC" stays
				// image/jpg.
				if (fileName.endsWith(".webp") || fileName.endsWith(".WEBP")) {
					ending = "image/webp";
				} else {
					ending = "image/jpg";
				}
				if (fileName.endsWith(".aac")) {
					ending = "audio/aac";
				}
				sb.append(endLine + boundary + enterChar);
				sb.append("Content-Disposition: form-data; name=\"" + entity.getKey() + "\"; filename=\"" + fileName
						+ "\"" + enterChar);
				sb.append("Content-Type: " + ending + enterChar);// 根据文件的后缀名，获得文件头

				sb.append(enterChar);// 将参数头的数据写入到输出流中
				outputStream.write(sb.toString().getBytes());

				InputStream is = new FileInputStream(entity.getValue());
				try {
					// Copies the file in 1 KB chunks so the whole file is never held in memory.
					byte[] buffer = new byte[1024];// 每次写入1024字节
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
				} finally {
					is.close();
				}
				outputStream.write(enterChar.getBytes());
			}
		}
			// The body ends with "--" + boundary + "--" and CRLF, which tells the server no parts
			// follow.
			byte[] end_data = (endLine + boundary + endLine + enterChar).getBytes(); // 定义最后数据分隔线，即--加上BOUNDARY再加上--。
			outputStream.write(end_data);// 写上结尾标识
			outputStream.close();
			outputStream.flush();
			// 得到响应码
			int res = conn.getResponseCode();
			String string = null;
			// Only 200 counts as success; any other code, 201 included, logs the error body and
			// returns null, while I/O exceptions propagate to the caller.
			if (res == 200) {
				StringBuilder out = new StringBuilder();
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), HTTP.UTF_8));
				String line;
				// readLine drops line breaks, so a multi-line answer is joined into one line.
				while ((line = in.readLine()) != null) {
					out.append(line);
				}
				string = out.toString();
				Logger.errorWithTag("TAG", "conn.getResponseCode   " + Integer.toString(res));
				outputStream.close();
				outputStream.flush();
				conn.disconnect();
			} else {
				Logger.errorWithTag("TAG", conn.getResponseMessage());
				InputStream inStream = conn.getErrorStream();
				StringBuilder out = new StringBuilder();
				int id;
				// getErrorStream can be null when the server sent no body; each byte is appended
				// as one char.
				while (inStream != null && (id = inStream.read()) != -1) {
					out.append((char) id);
				}
				String errorBody = out.toString();
				if (inStream != null) {
					inStream.close();
				}
				Logger.errorWithTag("TAG", "error = " + errorBody);
				string = null;
			}
			return string;
		} finally {
			// Runs on every exit, including thrown exceptions, so the connection is released in
			// all cases.
			conn.disconnect();
		}
	}

	/**
	 * 发生json网络请求
	 */
	public static String postJson(String url, JSONObject params) {
		// Answers: the UTF-8 body on 200; null after logging on any other status or on a non-I/O
		// exception; "-1" on any IOException, which includes protocol and encoding errors. A null
		// params sends the POST with no body.
		try {
			HttpClient client = getClient();
			HttpPost ht = new HttpPost(url);
			ht.addHeader("Content-Type", "application/json");
			if (params != null) {
				StringEntity jsonBody = new StringEntity(params.toString(), HTTP.UTF_8);
				ht.setEntity(jsonBody);
			}
			HttpResponse hr = client.execute(ht);
			int statueCode = hr.getStatusLine().getStatusCode();
			if (statueCode == HttpStatus.SC_OK) {

				String result = EntityUtils.toString(hr.getEntity(), HTTP.UTF_8);
				return result;
			} else {
				String errorMsg = EntityUtils.toString(hr.getEntity());
				Logger.error("statueCode = " + statueCode + ",错误信息 = " + errorMsg);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "-1";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static HttpClient getClient() {
		// The class lock makes the first concurrent callers build one client between them; later
		// calls just return it.
		synchronized (HttpClient.class) {
			if (client == null) {
				HttpParams params = new BasicHttpParams();
				// HTTP/1.1 with UTF-8 content, Expect: 100-continue, a fixed browser user agent,
				// and 5 s connect and 15 s socket timeouts.
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
				HttpProtocolParams.setUseExpectContinue(params, true);
				HttpProtocolParams.setUserAgent(params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
				HttpConnectionParams.setSoTimeout(params, 15 * 1000);
				// 设置我们的HttpClient支持HTTP和HTTPS两种模式
				SchemeRegistry schReg = new SchemeRegistry();
				schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				// 使用线程安全的连接管理来创建HttpClient
				ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
				// The ThreadSafeClientConnManager built above lets this single client serve
				// requests from several threads at once.
				client = new DefaultHttpClient(conMgr, params);
			}
		}
		return client;
	}

	/**
	 * put json接口
	 */
	public static String putJson(String url, JSONObject params) {
		String result;
		// Answers: the UTF-8 body on 200; "hasbinded-" plus the error body on any other status, so
		// a 409 with body "x" gives "hasbinded-x"; "-3" for an encoding error, "-2" for a protocol
		// error and "-1" for other I/O errors. The two subclasses must be caught before
		// IOException to keep their own codes; runtime exceptions are not caught.
		try {
			HttpClient client = getClient();
			HttpPut ht = new HttpPut(url);
			ht.addHeader("Content-Type", "application/json");
			if (params != null) {
				StringEntity jsonBody = new StringEntity(params.toString(),HTTP.UTF_8);
				ht.setEntity(jsonBody);
			}
			HttpResponse response = client.execute(ht);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			} else {
				String errorMsg = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
				Logger.error("错误信息 = " + errorMsg);
				result = "hasbinded-" + errorMsg;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "-3";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = "-2";
		} catch (IOException e) {
			e.printStackTrace();
			result = "-1";
		}
		return result;
	}

	/**
	 * GET of url with the params as query string; the body of a 200 answer, otherwise null.
	 */
	public static String getRequest(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			char separator = url.indexOf('?') >= 0 ? '&' : '?';
			try {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(separator).append(URLEncoder.encode(entry.getKey(), HTTP.UTF_8)).append('=')
							.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), HTTP.UTF_8));
					separator = '&';
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		try {
			HttpResponse response = getClient().execute(new HttpGet(sb.toString()));
			// The body is read before the status is checked, so the entity is consumed in both
			// cases and the pooled connection can be reused.
			String body = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Whether a network connection is up.
	 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Multipart POST of the text fields and files. The body of a 200 answer comes back as
	 * ISO-8859-1 text (one char a byte), which the callers decode; otherwise null.
	 */
	public static String postMedit(String url, Map<String, String> params, Map<String, File> files)
			throws IOException {
		// Null maps are skipped and null text values are sent as empty strings; each file goes as
		// a binary part with the builder's default binary type and the file's name.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", HTTP.UTF_8);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addTextBody(entry.getKey(), entry.getValue() == null ? "" : entry.getValue(), text);
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				builder.addBinaryBody(entry.getKey(), entry.getValue());
			}
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		// Exceptions from executing and reading propagate to the caller; only a non-200 status
		// maps to null.
		HttpResponse response = getClient().execute(post);
		byte[] body = EntityUtils.toByteArray(response.getEntity());
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			Logger.error("statueCode = " + response.getStatusLine().getStatusCode());
			return null;
		}
		return body == null ? null : new String(body, "ISO-8859-1");
	}

}
