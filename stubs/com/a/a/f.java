/*
 * Stand-in under the renamed (obfuscated) name of Volley's DefaultRetryPolicy: the socket timeout of the first try, how many times a timed-out request
 * is tried again, and by what factor the timeout grows each time.
 */
package com.a.a;

public class f {
    final int initialTimeoutMs;
    final int maxNumRetries;
    final float backoffMultiplier;

    public f(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
