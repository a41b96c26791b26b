/*
 * Performs one blocking HTTP request to the face-magic service and returns a MagicResponse with
 * the status and the body text. On any IOException, the status is 0 and the body holds the
 * exception message. Call execute off the main thread, as SetupHelper does.
 */
package com.evvarex.facemagices.net.http;

import com.pribelor.magics.app.ServiceCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A request of the face-magic service: its URL; execute() runs it and answers with the body. */
public class MagicRequest {
	/** The face-magic resources of the service. */
	public static final String API = ServiceCodes.SERVICE_URL + "/hatu/resource/facemagic/";

	public final String method;
	public final String url;

	public MagicRequest(String method, String url) {
		this.method = method;
		this.url = url;
	}

	/** Runs the request (off the main thread); a failed request answers failed. */
	public MagicResponse execute() {
		MagicResponse response = new MagicResponse();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				// A POST sends an empty body: opening and closing the output stream is enough.
				connection.getOutputStream().close();
			}
			response.status = connection.getResponseCode();
			// For a status of 400 or above, the body is read from the error stream, which can be
			// null; a null stream gives an empty body.
			InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
			response.body = in == null ? "" : read(in);
		} catch (IOException e) {
			response.status = 0;
			// String.valueOf turns a null message into the text "null".
			response.body = String.valueOf(e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
