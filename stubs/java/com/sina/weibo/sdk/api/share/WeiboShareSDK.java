// Stand-in for the Weibo SDK's WeiboShareSDK (not served). No Weibo client exists here, so this
// answers as the Weibo client would once the user has posted: sendRequest starts the app's
// activity for the action ACTION_SDK_REQ_ACTIVITY with the answer (done, 0) and the request's
// transaction in its extras, and handleWeiboResponse turns those extras back into the response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    private static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String EXTRA_ERR_CODE = "weibo_resp_err_code";
    private static final String EXTRA_TRANSACTION = "weibo_resp_transaction";

    private static final int ERR_OK = 0;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareApi();
    }

    private static class ShareApi implements IWeiboShareAPI {
        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY);
            answer.setPackage(activity.getPackageName());
            answer.addCategory(Intent.CATEGORY_DEFAULT);
            answer.putExtra(EXTRA_ERR_CODE, ERR_OK);
            answer.putExtra(EXTRA_TRANSACTION, request.transaction);
            activity.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_OK);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
