/*
 * Registers and refreshes users on the server through asynchronous HTTP calls and reports the
 * results through listeners held by the control. insertBaseBean PUTs the WeChat profile, the app
 * channel and an optional invite code. On a reply it hands the first parsed user to the insert
 * listener, installs its own get listener and calls getFromServer for that user. getFromServer
 * fetches the user info and stores every parsed user in the local database before notifying the
 * get listener. insertWeiboUser sends caller-built params and copies the returned id and exist
 * flag into the given bean. The callbacks call the insert and get listeners without null checks,
 * so they must be set before a request is sent.
 */
package com.solrevo.mua.control;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVInstallation;
import com.solrevo.mua.bean.BaseBean;
import com.solrevo.mua.bean.UserBean;
import com.solrevo.mua.control.Listener.GetControlListener;
import com.solrevo.mua.db.DatabaseHelper;
import com.solrevo.mua.http.MuaAsyncHttpClient;
import com.solrevo.mua.manager.UserManager;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.JsonParseUtil;
import com.solrevo.mua.util.StringUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.AnalyticsConfig;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserControl extends AbstractControl{
	/**
	 * Type codes for postMengValue: 1 adds "showSTB" and 2 adds "share" to the URL; any other
	 * value returns before a request is made.
	 */
	public final static int INC_MENG_SHOW=1;
	public final static int INC_MENG_SHARE=2;//分享增加梦值
	private String mInviteCode;
	public static int LOGIN_TYPE_WEIXIN = 1;
	public static int LOGIN_TYPE_WEIBO = 2;
	public void setInviteCode(String inviteCode) {
		this.mInviteCode = inviteCode;
	}
	public UserControl(Context context) {
		super(context);
	}
	/**
	 * Builds the URL from the type, so type 2 posts showId and userId to URL_API +
	 * "mengvalues/share"; an empty or null userid sends nothing, and the reply is not read.
	 */
	public void postMengValue(String showId,String userid,int type){
		if(TextUtils.isEmpty(userid)){
			return;
		}
		RequestParams params=new RequestParams();
		params.put("showId",showId);
		params.put("userId",userid);
		String url=AsyncHttpUtil.URL_API+"mengvalues/";
		switch (type){
			case INC_MENG_SHOW:
				url+="showSTB";
				break;
			case INC_MENG_SHARE:
				url+="share";
				break;
			default:
				return;
		}
		client.post(url,params,new JsonHttpResponseHandler());
	}
	
	@Override
	public void deleteBaseBean(final BaseBean baseBean) {
		AsyncHttpClient client = new MuaAsyncHttpClient();
	}

	@Override
	public void insertBaseBean(BaseBean baseBean) {
		final UserBean user = (UserBean) baseBean;
		RequestParams params = new RequestParams();
		// The profile fields go into one map so they are sent together under the "weixin" key; sex
		// is sent as its decimal string.
		HashMap<String, String> weixin = new HashMap<>();
		weixin.put("city", user.getCity());
		weixin.put("country", user.getCountry());
		weixin.put("headimgurl", user.getAvatar());
		weixin.put("language", user.getLanguage());
		weixin.put("nickname", user.getName());
		weixin.put("openid", user.getWeixin());
		weixin.put("province", user.getProvince());
		weixin.put("sex", String.valueOf(user.getSex()));
		weixin.put("unionid", user.getUnionid());
		params.put("weixin", weixin);
		params.put("appChannel", AnalyticsConfig.getChannel(mContext));

		// The invite code is added only after setInviteCode has been called with a non-null value,
		// and it stays on this instance for later calls.
		if(mInviteCode != null){
			params.put("code", mInviteCode);
		}
		AsyncHttpClient client = new MuaAsyncHttpClient();

		client.put(AsyncHttpUtil.URL_UPLOAD_USER, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<UserBean> beans = JsonParseUtil.parseUser(new String(responseBody));
				UserBean baseBean=null;
				// Only the first parsed user is passed on. A reply with no user is a failure.
				if (beans == null || beans.isEmpty()) {
					insertControlListener.onInsertFailed();
					return;
				}
				baseBean= beans.get(0);
				//拿到后台返回的用户数据的objectId
				insertControlListener.onInsertSuccess(baseBean);
				// 为了更新DB
				setGetControlListener(new GetControlListener() {
					@Override
					public void onGetSuccess(List<? extends BaseBean> beans) {
						UserBean userBean = (UserBean) beans.get(0);
					}
					@Override
					public void onGetFailed() {}
				});
				// The fetch uses the objectId of the user the server returned, not the bean passed
				// in.
				getFromServer(baseBean);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				insertControlListener.onInsertFailed();
			}
		});
	}

	@Override
	public void getFromServer(BaseBean baseBean) {
		// meId is added only when muaUserObjectId passes StringUtil.isNotNull; otherwise the
		// request has no query parameters.
		RequestParams params = new RequestParams();
		if(StringUtil.isNotNull(muaUserObjectId)){
			params.put("meId", muaUserObjectId);
		}


		// For an objectId of "abc" the request goes to URL_GET_MUA_PHOTO_COUNT_ATTENTION +
		// "/abc/info/v2".
		client.get(AsyncHttpUtil.URL_GET_MUA_PHOTO_COUNT_ATTENTION + "/" + baseBean.getObjectId() + "/info/v2", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				List<UserBean> beans = JsonParseUtil.parseUser(result);
				DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
				UserManager manager = new UserManager(databaseHelper);
				// Only a null parse result counts as failure; an empty list stores nothing and
				// still reaches onGetSuccess.
				if (beans == null) {
					getControlListener.onGetFailed();
					return;
				}
				// Every parsed user is written through UserManager before the listener sees the
				// list.
				for(UserBean u : beans ){
					manager.addBaseBean(u);
				}

				getControlListener.onGetSuccess(beans);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				getControlListener.onGetFailed();
			}
		});
	}

	@Override
	public void getFromLocal() {
	}
	
	/**
	 * The request params come from the caller; the reply must be JSON with an "id" string and an
	 * "exist" boolean, which are copied into userBean.
	 */
	public void insertWeiboUser(RequestParams params ,final UserBean userBean){

		AsyncHttpClient client = new MuaAsyncHttpClient();
		client.put(AsyncHttpUtil.URL_UPLOAD_USER, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				//拿到后台返回的用户数据的objectId
				if (userBean != null) {
					// If either key is missing, the exception is printed and the insert listener
					// gets no callback at all.
					try {
						JSONObject jsonObj = new JSONObject(new String(responseBody));
						userBean.setObjectId(jsonObj.getString("id"));
						userBean.setExist(jsonObj.getBoolean("exist"));
						insertControlListener.onInsertSuccess(userBean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The installation login runs after any successful reply while userBean is
					// non-null, even when JSON parsing failed; with a null userBean a success does
					// nothing.
					InstallationsControl.login(mContext, AVInstallation.getCurrentInstallation().getInstallationId());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				insertControlListener.onInsertFailed();
			}
		});
	}
	
}
