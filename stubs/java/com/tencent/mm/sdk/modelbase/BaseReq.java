// Stand-in for the old WeChat SDK's BaseReq (not served): a request sent to WeChat; its
// transaction comes back in the response.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
