// Stand-in for the Weibo SDK's BaseResponse (not served): the Weibo client's answer to a request
// (errCode 0 = done), carrying the request's transaction.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String transaction;
}
