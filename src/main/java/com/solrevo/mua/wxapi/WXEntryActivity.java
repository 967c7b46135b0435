/*
 * Receives callbacks from the WeChat SDK for both login authorization and message sharing.
 * onCreate and onNewIntent pass each incoming intent to the IWXAPI, which calls back onReq or
 * onResp, and onResp routes auth responses to loginBack and share responses to a share counter and
 * a toast. A successful auth starts LoginTask, which on a worker thread exchanges the auth code
 * for a WeChat token and user info, registers the user with the app server, and saves the token,
 * profiles and user locally. onPostExecute then announces the login through EventBus and a "LOGIN"
 * broadcast and closes the activity.
 */
package com.solrevo.mua.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.WeixinServer;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.control.InstallationsControl;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.LoginEvent;
import com.solrevo.mua.provider.Constants;
import com.avos.avoscloud.AVInstallation;
import com.loopj.android.http.AsyncHttpClient;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private ProgressDialog progressDialog = null;

    private IWXAPI api = null;
    private AsyncHttpClient client = null;

    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API is created and registered before handleIntent so that the intent which launched
        // the activity can be dispatched; progressDialog is also built before handleIntent because
        // a dispatched auth response starts LoginTask, whose onPreExecute shows the dialog right
        // away on this thread.
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        api.registerApp(Constants.WX_APP_ID);
        progressDialog = new ProgressDialog(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // When the activity receives a later response, the new intent is dispatched through the
        // same api instance created in onCreate.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        System.out.println("req" + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                loginBack(resp);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                // Only a share whose transaction matches MuaApp.shareTransaction is counted,
                // whatever its errCode; the show id is removed from MuaApp.sharedObj so it is used
                // once, and the result of the count call is ignored.
                if (resp.transaction != null && resp.transaction.equals(MuaApp.shareTransaction)) {
                    Agent.getUserServer().incMeng("share", (String) MuaApp.sharedObj.remove("sharedShowId"),
                            LocalDataManager.getUid(), new Callback() {
                                @Override
                                public void success(Object o, Response response) {

                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {

                                }
                            });
                }
                // Only errCode 0 shows the success toast; any other code closes the activity
                // without a message.
                if (resp.errCode == 0) {
                    Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
                }
                finish();
            default:
                break;
        }
    }

    /**
     * A non-zero errCode ends with a failure toast; otherwise the state field, which may be null,
     * is passed as the invite code together with the one-time auth code to LoginTask on the thread
     * pool executor.
     */
    private void loginBack(BaseResp resp) {
        System.out.println("resp" + resp.toString());

        if (resp.errCode != 0) {
            Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            String inviteCode = null;
            if (((SendAuth.Resp) resp).state != null) {
                inviteCode = ((SendAuth.Resp) resp).state;
            }
            String authCode = ((SendAuth.Resp) resp).code;
            new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authCode, inviteCode);
        }
    }

    /**
     * Takes the auth code and then the invite code, and yields the saved User, or null when any
     * step throws.
     */
    class LoginTask extends AsyncTask<String, Void, User> {

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle(getString(R.string.prompt));
            progressDialog.setMessage(getString(R.string.login_dialog_msg));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected User doInBackground(String... strings) {
            // sharedUid is null when the auth response carried no state, and it is sent to the
            // server as the "code" field unchanged.
            String code = strings[0], sharedUid = strings[1];

            // A new adapter is built for each login; its calls return values directly and block,
            // which is why they run in doInBackground.
            RestAdapter weixinAdapter = new RestAdapter.Builder()
                    .setEndpoint(WeixinServer.endPoint)
                    .build();
            WeixinServer weixinServer = weixinAdapter.create(WeixinServer.class);
            User user = null;
            try {
                // The auth code is traded for an access token and openid, both of which the
                // userInfo call needs; appid is set on the user info before it is forwarded to the
                // app server.
                WeixinServer.Token token = weixinServer.token(Constants.WX_APP_ID, Constants.WX_APP_SECRET, code);
                WeixinServer.UserInfo weixinUserInfo = weixinServer.userInfo(token.access_token, token.openid);
                weixinUserInfo.appid = Constants.WX_APP_ID;
                HashMap map = new HashMap();
                map.put("weixin", weixinUserInfo);
                map.put("appChannel", AnalyticsConfig.getChannel(MuaApp.getAppContext()));
                map.put("code", sharedUid);
                UserServer userServer = Agent.getUserServer();
                UserBase userBase = userServer.createUser(map);
                // The saved token links the WeChat openid and tokens to the server user id, and it
                // is stored before the profile and info calls that use that id.
                LocalDataManager.OpenToken openToken =
                        new LocalDataManager.OpenToken(token.openid, "weixin", token
                                .access_token, userBase.getId());
                openToken.refreshToken = token.refresh_token;
                LocalDataManager.saveToken(openToken);
                ArrayList<Profile> profiles = userServer.profile(userBase.getId());

                LocalDataManager.saveProfiles(profiles);

                user = userServer.info(userBase.getId());
                // The exist flag from createUser is copied onto the user so that onPostExecute can
                // broadcast it as isExist.
                user.setExist(userBase.exist);
                LocalDataManager.saveUser(user);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                user = null;
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            // The dialog is dismissed on both paths, and a null user means a failure toast.
            progressDialog.dismiss();
            if (null == user) {
                Toast.makeText(WXEntryActivity.this, "授权失败",
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // On success the current installation id is passed to InstallationsControl.login,
                // then EventBus listeners get a LoginEvent and receivers of the "LOGIN" action get
                // isExist.
                InstallationsControl.login(WXEntryActivity.this, AVInstallation.getCurrentInstallation().getInstallationId());
                EventBus.getDefault().post(new LoginEvent(user));
                Intent receiver = new Intent("LOGIN");
                receiver.putExtra("isExist", user.isExist());
                sendBroadcast(receiver);
                finish();
            }
        }
    }
}
