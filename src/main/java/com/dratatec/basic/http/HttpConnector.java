/*
 * Performs one blocking request: encodes the url, sets fixed connect and read timeouts, writes the
 * entities one after another as the body with a UTF-8 Content-Type, then reads the whole answer
 * into a String. The status and body come back in a Response; a connection failure or timeout
 * surfaces as the IOException that send declares. Progress, when given, is called on the reading
 * thread after each chunk.
 */
package com.dratatec.basic.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * The blocking transport under the http classes: one request on HttpURLConnection, the status
 * and the body (UTF-8) back. An IOException means no answer was had.
 */
final class HttpConnector {
	/**
	 * Milliseconds: 15 s to connect and 30 s without data while reading before a
	 * SocketTimeoutException.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	interface Progress {
		void onProgress(long total, long current);
	}

	static final class Response {
		final int status;
		final String body;

		Response(int status, String body) {
			this.status = status;
			this.body = body;
		}

		boolean isSuccess() {
			return status >= 200 && status < 300;
		}
	}

	private HttpConnector() {
	}

	static Response send(String method, String url, HttpEntity[] entities, Header[] headers, Progress progress)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if (headers != null) {
				for (Header header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			// Only a non-empty array makes a body; null entries are skipped, so an array of one
			// null sends an empty body with the Content-Type set.
			if (entities != null && entities.length > 0) {
				conn.setDoOutput(true);
				String type = ContentTypes.getContentType();
				// A type without a charset gets one appended, e.g. application/json becomes
				// application/json; charset=UTF-8.
				conn.setRequestProperty("Content-Type", type.contains("charset") ? type : type + "; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					for (HttpEntity entity : entities) {
						if (entity != null) {
							entity.writeTo(out);
						}
					}
				} finally {
					out.close();
				}
			}
			int status = conn.getResponseCode();
			// Statuses of 400 and up are read from the error stream, which can be null and then
			// gives an empty body; lower ones from the normal stream.
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// total is the declared Content-Length, or -1 when the server sent none, so progress
			// users must allow an unknown total.
			return new Response(status, read(in, conn.getContentLength(), progress));
		} finally {
			// Runs after the body is fully read and also on any failure.
			conn.disconnect();
		}
	}

	private static String read(InputStream in, long total, Progress progress) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
				if (progress != null) {
					// current counts bytes read so far, not characters; two full 8192-byte reads
					// report 8192, then 16384.
					progress.onProgress(total, bytes.size());
				}
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** Percent-encodes the characters a request line can't carry (spaces, non-ASCII). */
	static String encodeUrl(String url) {
		// sb stays null until the first character needing encoding, so a url with nothing to
		// encode is returned as the same object.
		StringBuilder sb = null;
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII from '!' to '~' passes unchanged, '%' included, so existing escapes
			// survive; space, control characters, DEL and non-ASCII are encoded, e.g. "a b"
			// becomes "a%20b".
			if (c > ' ' && c < 0x7f) {
				if (sb != null) {
					sb.append(c);
				}
				continue;
			}
			if (sb == null) {
				sb = new StringBuilder(url.substring(0, i));
			}
			// A high surrogate followed by another char is taken as a pair and encoded together,
			// so an emoji gives four %XX groups.
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			try {
				// The 0xf masks turn signed bytes into two hex digits each, e.g. the UTF-8 bytes
				// C3 A9 of é become %C3%A9.
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			i = end - 1;
		}
		return sb == null ? url : sb.toString();
	}
}
