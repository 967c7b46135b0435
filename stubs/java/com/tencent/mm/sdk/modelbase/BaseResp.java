// Stand-in for the old WeChat SDK's BaseResp (not served): WeChat's answer to a request
// (errCode 0 = done, -2 = the user cancelled), with the request's transaction.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();
}
