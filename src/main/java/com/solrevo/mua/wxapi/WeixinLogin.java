package com.solrevo.mua.wxapi;

import android.app.Activity;

import com.solrevo.mua.provider.Constants;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Starts the WeChat sign-in. WeChat answers in WXEntryActivity, which reads the invite code back
 * from the response's state.
 */
public class WeixinLogin {
    private Activity activity;

    public WeixinLogin(Activity activity) {
        this.activity = activity;
    }

    public void login(String inviteCode) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, false);
        api.registerApp(Constants.WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = inviteCode;
        api.sendReq(req);
    }
}
