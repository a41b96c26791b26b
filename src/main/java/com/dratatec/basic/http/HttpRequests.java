package com.dratatec.basic.http;

/**
 * The asynchronous client {@link HttpClient2} under the name some callers use.
 */
public class HttpRequests extends HttpClient2 {
}
