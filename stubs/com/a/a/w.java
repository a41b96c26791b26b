/*
 * Stand-in under the renamed (obfuscated) name of Volley's Response.ErrorListener: receives a request's error.
 */
package com.a.a;

public interface w {
    void a(ac error);
}
