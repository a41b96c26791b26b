/*
 * Stand-in under the renamed (obfuscated) name of Volley's toolbox.HttpHeaderParser: reads the caching headers (Date, Cache-Control, Expires, ETag)
 * of a response into a cache entry; null when the response must not be cached.
 */
package com.a.a.a;

import com.a.a.c;
import com.a.a.m;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class h {

    /** parseCacheHeaders */
    public static c a(m response) {
        Map<String, String> headers = response.c != null ? response.c : Collections.<String, String>emptyMap();
        long now = System.currentTimeMillis();
        long serverDate = parseDate(header(headers, "Date"));
        long serverExpires = parseDate(header(headers, "Expires"));
        long maxAge = -1;
        String cacheControl = header(headers, "Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring("max-age=".length()));
                    } catch (NumberFormatException e) {
                        maxAge = -1;
                    }
                }
            }
        }
        long ttl = 0;
        if (maxAge >= 0) {
            ttl = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            ttl = now + (serverExpires - serverDate);
        }
        c entry = new c();
        entry.data = response.b;
        entry.etag = header(headers, "ETag");
        entry.serverDate = serverDate;
        entry.ttl = ttl;
        entry.softTtl = ttl;
        entry.responseHeaders = headers;
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static long parseDate(String value) {
        if (value == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
