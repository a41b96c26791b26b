package com.dratatec.basic.http;

/**
 * The same client as {@link ContentTypes} under the name some callers use.
 */
public class HttpClient extends ContentTypes {
}
