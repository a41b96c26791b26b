/*
 * Stand-in under the renamed (obfuscated) name of Volley's Request: one HTTP request. The request
 * queue (com.android.volley.RequestQueue) runs execute() on a worker thread: the request is sent
 * with HttpURLConnection (headers from n(), timeouts and retries from the retry policy f), the
 * response is parsed with a(m), and the result (b(T)) or the error (the error listener) is
 * delivered on the main looper.
 */
package com.a.a;

import android.os.Handler;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class p<T> {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE"};

    private final int method;
    private final String url;
    private final w errorListener;
    private f retryPolicy = new f(2500, 1, 1f);

    public p(int method, String url, w errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    /** setRetryPolicy */
    public p<T> a(f policy) {
        retryPolicy = policy;
        return this;
    }

    /** getUrl */
    public String d() {
        return url;
    }

    /** The request headers. */
    protected Map<String, String> n() {
        return Collections.emptyMap();
    }

    /** parseNetworkResponse */
    protected abstract v<T> a(m response);

    /** deliverResponse */
    protected abstract void b(T response);

    /** Sends the request on the calling thread and delivers the outcome through the handler. */
    public final void execute(Handler delivery) {
        v<T> parsed;
        try {
            parsed = a(fetch());
            if (parsed == null) {
                parsed = v.a(new VolleyError("response not parsed"));
            }
        } catch (ac e) {
            parsed = v.a(e);
        } catch (RuntimeException e) {
            parsed = v.a(new VolleyError(e));
        }
        final v<T> outcome = parsed;
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (outcome.error == null) {
                    b(outcome.result);
                } else if (errorListener != null) {
                    errorListener.a(outcome.error);
                }
            }
        });
    }

    private m fetch() throws ac {
        int timeout = retryPolicy.initialTimeoutMs;
        for (int attempt = 0; ; attempt++) {
            try {
                return open(timeout);
            } catch (SocketTimeoutException e) {
                if (attempt >= retryPolicy.maxNumRetries) {
                    throw new VolleyError(e);
                }
                timeout += (int) (timeout * retryPolicy.backoffMultiplier);
            } catch (IOException e) {
                throw new VolleyError(e);
            }
        }
    }

    private m open(int timeoutMs) throws IOException, ac {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setRequestMethod(method >= 0 && method < METHODS.length ? METHODS[method] : "GET");
            Map<String, String> headers = n();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            if (status == -1) {
                throw new IOException("no valid HTTP response");
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in != null ? readAll(in) : new byte[0];
            Map<String, String> responseHeaders = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            m response = new m(status, data, responseHeaders);
            if (status < 200 || status > 299) {
                throw new VolleyError(response);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
