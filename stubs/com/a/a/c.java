/*
 * Stand-in under the renamed (obfuscated) name of Volley's Cache.Entry: what a response says about caching it.
 */
package com.a.a;

import java.util.Map;

public class c {
    public byte[] data;
    public String etag;
    public long serverDate;
    public long ttl;
    public long softTtl;
    public Map<String, String> responseHeaders;
}
