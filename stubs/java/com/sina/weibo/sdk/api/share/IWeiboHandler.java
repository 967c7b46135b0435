// Stand-in for the Weibo SDK's IWeiboHandler (not served): the callback for the Weibo client's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
