// Stand-in for the Weibo SDK's WeiboException (not served): an error reported to a WeiboAuthListener.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
