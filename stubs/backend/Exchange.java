package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One request as the handlers read it: the method, the path, the parameters (query string, then
 * a JSON or form body, then the text fields of a multipart body) and the uploaded files; and the
 * answer helpers (JSON, an error text, bytes).
 */
final class Exchange {
	/** Thrown by a handler to answer with an error status and message (plain text). */
	static final class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One uploaded file of a multipart body. */
	static final class Upload {
		final String fileName;
		final String contentType;
		final byte[] data;

		Upload(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private final HttpExchange http;
	private final byte[] body;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
	private JsonObject json;

	Exchange(HttpExchange http) throws IOException {
		this.http = http;
		this.body = readAll(http.getRequestBody());
		parseForm(http.getRequestURI().getRawQuery());
		String type = header("Content-Type");
		String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
		if (lower.startsWith("multipart/form-data")) {
			parseMultipart(type);
		} else if (lower.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		} else if (body.length > 0) {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{")) {
				try {
					json = JsonParser.parseString(text).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : json.entrySet()) {
						if (!params.containsKey(e.getKey()) && e.getValue().isJsonPrimitive()) {
							params.put(e.getKey(), e.getValue().getAsString());
						}
					}
				} catch (RuntimeException e) {
					throw new Failure(400, "Malformed JSON body");
				}
			}
		}
	}

	String method() {
		return http.getRequestMethod().toUpperCase(Locale.ROOT);
	}

	String path() {
		return http.getRequestURI().getPath();
	}

	List<String> segments() {
		List<String> segments = new ArrayList<String>();
		for (String s : path().split("/")) {
			if (s.length() > 0) {
				segments.add(s);
			}
		}
		return segments;
	}

	String header(String name) {
		return http.getRequestHeaders().getFirst(name);
	}

	/** The scheme, host and port the client called, e.g. http://127.0.0.1:8086. */
	String baseUrl() {
		String host = header("Host");
		if (host == null) {
			host = http.getLocalAddress().getHostString() + ":" + http.getLocalAddress().getPort();
		}
		return "http://" + host;
	}

	String param(String name) {
		return params.get(name);
	}

	String require(String name) {
		String value = params.get(name);
		if (value == null || value.length() == 0) {
			throw new Failure(400, "Missing parameter: " + name);
		}
		return value;
	}

	boolean has(String name) {
		return params.containsKey(name);
	}

	/** The JSON object body, or null. */
	JsonObject json() {
		return json;
	}

	Upload upload(String name) {
		return uploads.get(name);
	}

	void requireMethod(String... methods) {
		for (String m : methods) {
			if (m.equals(method())) {
				return;
			}
		}
		throw new Failure(405, "Method " + method() + " not allowed on " + path());
	}

	void sendJson(int status, JsonElement value) throws IOException {
		send(status, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8));
	}

	void sendError(int status, String message) throws IOException {
		sendError(http, status, message);
	}

	void send(int status, String contentType, byte[] data) throws IOException {
		send(http, status, contentType, data);
	}

	static void sendError(HttpExchange http, int status, String message) throws IOException {
		send(http, status, "text/plain; charset=utf-8", String.valueOf(message).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange http, int status, String contentType, byte[] data) throws IOException {
		http.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equalsIgnoreCase(http.getRequestMethod());
		http.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
		if (!head && data.length > 0) {
			OutputStream out = http.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	private void parseForm(String form) {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private void parseMultipart(String contentType) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = part.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			throw new Failure(400, "Multipart body without boundary");
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineEnd(start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(start, end);
			pos = next;
		}
	}

	private void readPart(int start, int end) {
		String disposition = null;
		String type = null;
		int pos = start;
		while (pos < end) {
			int lineEnd = indexOf(body, new byte[] { '\n' }, pos);
			if (lineEnd < 0 || lineEnd > end) {
				lineEnd = end;
			}
			String line = new String(body, pos, lineEnd - pos, StandardCharsets.UTF_8).trim();
			pos = lineEnd + 1;
			if (line.length() == 0) {
				break;
			}
			String lower = line.toLowerCase(Locale.ROOT);
			if (lower.startsWith("content-disposition:")) {
				disposition = line;
			} else if (lower.startsWith("content-type:")) {
				type = line.substring("content-type:".length()).trim();
			}
		}
		if (disposition == null) {
			return;
		}
		String name = attribute(disposition, "name");
		String fileName = attribute(disposition, "filename");
		byte[] data = new byte[Math.max(0, end - pos)];
		System.arraycopy(body, Math.min(pos, end), data, 0, data.length);
		if (name == null) {
			return;
		}
		if (fileName != null) {
			uploads.put(name, new Upload(fileName, type, data));
		} else if (!params.containsKey(name)) {
			params.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String header, String name) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.startsWith(name + "=")) {
				String value = part.substring(name.length() + 1);
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private int skipLineEnd(int pos) {
		if (pos < body.length && body[pos] == '\r') {
			pos++;
		}
		if (pos < body.length && body[pos] == '\n') {
			pos++;
		}
		return pos;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
