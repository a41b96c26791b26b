/*
 * Stand-in under the renamed (obfuscated) name of Volley's Response.Listener: receives a request's parsed result.
 */
package com.a.a;

public interface x<T> {
    void a(T response);
}
