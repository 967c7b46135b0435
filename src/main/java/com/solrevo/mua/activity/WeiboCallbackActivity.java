/*
 * Receives the Weibo share SDK's response and closes at once. onCreate passes its intent to
 * handleWeiboResponse, which calls onResponse. After a successful share whose transaction matches
 * MuaApp.shareTransaction, a "share" increment is reported for the shared show id under the
 * current uid.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.db.LocalDataManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WeiboCallbackActivity extends Activity implements IWeiboHandler.Response {
    private IWeiboShareAPI weiboAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            weiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            //微博回调
            weiboAPI.handleWeiboResponse(getIntent(), WeiboCallbackActivity.this);
        }

        // Runs whether or not there was an intent, so this activity never stays on screen.
        finish();
    }

    public void onResponse(BaseResponse baseResp) {
        // Error codes other than 0 and 2 are ignored without any message.
        switch (baseResp.errCode) {
            // share succeeded
            case 0:
                Toast.makeText(this, "微博分享成功", Toast.LENGTH_SHORT).show();
                // Only the transaction the app recorded is counted; other successful shares just
                // show the toast.
                if (baseResp.transaction.equals(MuaApp.shareTransaction)) {
                    Agent.getUserServer().incMeng(
                            "share",
                            (String) MuaApp.sharedObj.remove("sharedShowId"),
                            LocalDataManager.getUid(),
                            new Callback() {
                                // The increment's outcome is ignored whether it succeeds or fails.
                                @Override
                                public void success(Object o, Response response) {

                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            }
                    );
                }
                break;
            // share failed
            case 2:
                Toast.makeText(this, "微博分享失败",
                        Toast.LENGTH_SHORT).show();
                break;
        }

    }
}
