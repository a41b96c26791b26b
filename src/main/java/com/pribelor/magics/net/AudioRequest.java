package com.pribelor.magics.net;

import android.text.TextUtils;

import com.a.a.m;
import com.a.a.o;
import com.a.a.p;
import com.a.a.v;
import com.a.a.w;
import com.a.a.x;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.utils.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class AudioRequest extends p {
	private final x<String> listener;
	private final Map<String, String> headers = new HashMap<String, String>();

	public AudioRequest(int method, String url, Map<String, String> headers, x<String> listener, w errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		
		if (!TextUtils.isEmpty(url)) {
			if (headers != null) {
				this.headers.putAll(headers);
			}
			a(new com.a.a.f(15000, 2, 0f));
		}
	}

	public AudioRequest(String url, Map<String, String> headers, x<String> listener, w errorListener) {
		this(0, url, headers, listener, errorListener);
	}

	@Override
	protected v<String> a(m response) {
		byte[] data = response.b;
		File file = new File(Constant.AUDIO_CACHE_PATH);
		if(!file.exists()) {
			file.mkdirs();
		}
		String name = d().substring(d().lastIndexOf("/")+1);
		File audioFile = new File(file.getPath(), name);
		if (!audioFile.exists()) {
			v<String> resultResponse = null;
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(audioFile);
				outputStream.write(data);
				outputStream.close();
				resultResponse = v.a(
						audioFile.getPath(),
						com.a.a.a.h.a(response));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return v.a(new o(e));
			} catch (IOException e) {
				e.printStackTrace();
				audioFile.delete();
				return v.a(new o(e));
			} finally {
				StreamUtils.close(outputStream);
			}
			return resultResponse;
		}
		return v.a(audioFile.getPath(), com.a.a.a.h.a(response));
	}

	@Override
	protected void b(Object response) {
		notifyListener((String) response);
	}

	protected void notifyListener(final String filePath) {
		if (listener != null) {
			listener.a(filePath);
		}
	}

	@Override
	protected Map<String, String> n() {
		return headers;
	}

}
