package com.dratatec.basic.net;

import com.dratatec.basic.http.SyncHttpClient;

/**
 * The blocking GET of {@link SyncHttpClient} under the name some callers use.
 */
public class HttpRequest extends SyncHttpClient {
}
