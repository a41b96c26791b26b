/*
 * Stand-in under the renamed (obfuscated) name of Volley's VolleyError: a request's failure, with the server's response when there was one.
 */
package com.a.a;

public class ac extends Exception {
    public final m networkResponse;

    public ac() {
        networkResponse = null;
    }

    public ac(String message) {
        super(message);
        networkResponse = null;
    }

    public ac(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public ac(m response) {
        super("HTTP " + response.a);
        networkResponse = response;
    }
}
