package com.dratatec.basic.http;

/**
 * The same blocking GET as {@link SyncHttpClient} under the name some callers use.
 */
public class HttpHelper extends SyncHttpClient {
}
