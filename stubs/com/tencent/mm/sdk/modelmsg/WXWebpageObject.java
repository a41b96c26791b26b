/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject): a web page link to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
