/*
 * Signs a user in with Weibo. loginWeibo starts SSO authorization, and a valid token starts
 * LoginTask. Off the main thread, LoginTask reads the Weibo profile, creates or looks up the
 * account on the app server, and stores the user, token and profiles locally. For new accounts it
 * also hands a share request to ShareUtils. On success it posts a LoginEvent, broadcasts LOGIN and
 * finishes the activity; any failure shows a toast and finishes it too. The hosting activity must
 * forward onActivityResult here, and setInviteCode must be called before login for the code to be
 * sent.
 */
package com.solrevo.mua.weibo;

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
import com.solrevo.mua.api.WeiboServer;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.control.InstallationsControl;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.LoginEvent;
import com.solrevo.mua.util.ShareUtils;
import com.avos.avoscloud.AVInstallation;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.analytics.AnalyticsConfig;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RestAdapter;

public class WeiboLogin {
	private AuthInfo authInfo = null;
	private Activity activity = null;
	private SsoHandler ssoHandler = null;

	private ProgressDialog progressDialog = null;

	public WeiboLogin(Activity activity) {
		this.activity = activity;
	}

	public void loginWeibo() {
		// The third argument is the comma-separated list of permission scopes requested.
		authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
				"http://app.example/auth",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(activity, authInfo);

		ssoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken
						.parseAccessToken(values);

				// A token that parses but is not session-valid counts as a failed login.
				if (token.isSessionValid()) {
					new LoginTask().execute(token);
				} else {
					fail();
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Log.e("WeiboLoginError", String.valueOf(e.getMessage()));
				fail();
			}

			@Override
			public void onCancel() {
				Log.e("WeiboLoginError", "User Cancel");
				fail();
			}
		});
	}

	private void fail() {
		Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
		activity.finish();
	}

	/**
	 * Sent as the code parameter when the account is created; it is null if never set.
	 */
	private String mInviteCode;

	public String getInviteCode() {
		return mInviteCode;
	}

	public void setInviteCode(String mInviteCode) {
		this.mInviteCode = mInviteCode;
	}

	class LoginTask extends AsyncTask<Oauth2AccessToken, Void, User> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity.getString(R.string.prompt));
			progressDialog.setMessage(activity
					.getString(R.string.login_dialog_msg));
			// The dialog stays up until onPostExecute dismisses it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected User doInBackground(Oauth2AccessToken... params) {
			Oauth2AccessToken token = params[0];

			// 获取用户信息
			WeiboServer weibo = new RestAdapter.Builder()
					.setEndpoint(WeiboServer.endPoint).build()
					.create(WeiboServer.class);
			
			User user = null;

			try {
				// The Retrofit calls in this block return their results directly and block, so
				// they must stay on this background thread. Any of them throwing lands in the
				// catch below.
				WeiboServer.UserInfo info = weibo.userInfo(token.getToken(), token.getUid());
				HashMap<String, Object> _params = new HashMap<String, Object>();
				
				//新浪微薄信息
				HashMap<String, Object> _user = new HashMap<String, Object>();
				_user.put("id", info.id);
				_user.put("screen_name", info.screen_name);
				_user.put("location", info.location);
				_user.put("description", info.description);
				_user.put("url", info.url);
				_user.put("gender", info.gender);
				_user.put("followers_count", info.followers_count);
				_user.put("friends_count", info.friends_count);
				_user.put("statuses_count", info.statuses_count);
				_user.put("created_at", info.created_at);
				_user.put("avatar_large", info.avatar_large);
				_user.put("lang", info.lang);

				_params.put("weibo", _user);
				_params.put("appChannel", AnalyticsConfig.getChannel(MuaApp.getAppContext()));
				_params.put("code", mInviteCode);
				UserServer server = Agent.getUserServer();
				// createUser returns the id and whether the account already existed; the full user
				// is then fetched by that id.
				UserBase userBase = server.createUser(_params);
				user = server.info(userBase.getId());
				// The exist flag is copied onto the user so onPostExecute can pass it in the LOGIN
				// broadcast.
				user.setExist(userBase.isExist());
				LocalDataManager dataManager = new LocalDataManager(activity);
				dataManager.saveUser(user);
				// The saved token links the Weibo uid and access token to the app user id; the
				// refresh token is added next.
				LocalDataManager.OpenToken openToken = new LocalDataManager.OpenToken(token.getUid(), "weibo", token.getToken(), user.getId());
				openToken.refreshToken = token.getRefreshToken();
				dataManager.saveToken(openToken);
				ArrayList<Profile> profiles = server.profile(userBase.getId());
				dataManager.saveProfiles(profiles);
				// Only newly created accounts post the welcome share.
				if(!userBase.isExist()){
					share(token.getToken());
				}
			} catch (Exception e) {
				Log.e("WeiboAuthError", String.valueOf(e.getMessage()));
				// A null result is how doInBackground signals failure to onPostExecute.
				user = null;
			}
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			progressDialog.dismiss();
			if (user == null) {
				fail();
			} else {
				// Registers this device's installation id for the logged-in user.
				InstallationsControl.login(activity, AVInstallation.getCurrentInstallation().getInstallationId());
				EventBus.getDefault().post(new LoginEvent(user));
				Intent intent = new Intent("LOGIN");
				intent.putExtra("isExist", user.isExist());
				activity.sendBroadcast(intent);
				activity.finish();
			}
		}
	}

	/**
	 * Before loginWeibo has run there is no handler, so results are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void share(String token) {
		// 分享
		RequestParams params = new RequestParams();
		params.put("access_token", token);
		params.put("status","全世界的妈妈都在#Mua#，晒娃、淘货、交流育儿心得。点击这里>>http://app.example @ExampleOfficial");
		try {
			InputStream is = activity.getAssets().open("new_user_share_weibo.jpg");
			params.put("pic", is);
		} catch (IOException e) {
			e.printStackTrace();
			// If the image asset cannot be opened, the share is skipped rather than sent without a
			// picture.
			return;
		}
		ShareUtils.shareWB(params);
	}

}
