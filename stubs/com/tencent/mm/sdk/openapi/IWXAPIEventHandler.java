/*
 * Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPIEventHandler): receives requests and responses that the
 * WeChat app sends back.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
