/*
 * Stand-in under the renamed (obfuscated) name of Volley's Response: a parsed result with its cache entry, or an error.
 */
package com.a.a;

public class v<T> {
    public final T result;
    public final c cacheEntry;
    public final ac error;

    private v(T result, c cacheEntry, ac error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    /** success */
    public static <T> v<T> a(T result, c cacheEntry) {
        return new v<T>(result, cacheEntry, null);
    }

    /** error */
    public static <T> v<T> a(ac error) {
        return new v<T>(null, null, error);
    }
}
