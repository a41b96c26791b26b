/*
 * Stand-in under the renamed (obfuscated) name of Volley's NetworkResponse: a = status code, b = body bytes, c = response headers.
 */
package com.a.a;

import java.util.Map;

public class m {
    public final int a;
    public final byte[] b;
    public final Map<String, String> c;

    public m(int statusCode, byte[] data, Map<String, String> headers) {
        this.a = statusCode;
        this.b = data;
        this.c = headers;
    }
}
