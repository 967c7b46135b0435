/*
 * Background refresh run on the IntentService worker thread: it caches a splash image and the
 * sticker list in ACache, then, for a signed-in user, saves their profiles and updates name and
 * avatar from the social account the stored token belongs to. Each step has its own try/catch, so
 * one failure is printed and later steps still run. localUser is assigned before syncWeibo,
 * syncWeixin and fixOpenId are reached, and they rely on it being non-null.
 */
package com.solrevo.mua.service;

import com.solrevo.mua.api.WeiboServer;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.WeixinServer;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.StickerServer;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.loopj.android.http.RequestParams;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;

public class SyncProfileService extends IntentService {

	/**
	 * Serves as the intent extra key and, in fixOpenId, as the SharedPreferences key that is set
	 * to false after a successful update.
	 */
	private static String ARG_FIXWEIXIN = "fixweixin";

	private User localUser;

	private String TAG = "SyncProfileService";

	public SyncProfileService() {
		super("SyncProfileService");
	}

	/**
	 * Each call queues one onHandleIntent run; the flag travels as an extra and reads as false if
	 * absent.
	 */
	public static void startSync(Context context, boolean fixWeixin) {
		Intent intent = new Intent(context, SyncProfileService.class);
		intent.putExtra(ARG_FIXWEIXIN, fixWeixin);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		final OkHttpClient client = new OkHttpClient();

		Request loadImage = new Request.Builder()
				.url(AsyncHttpUtil.UPLOAD_IMAGE + "launch.jpg").build();

		try {
			Response response = client.newCall(loadImage).execute();
			if (response.code() == 200) {
				// Decodes only when the response did not come from an HTTP cache, so ACache is
				// left as it is for cached replies.
				if (response.cacheResponse() == null) {
					InputStream input = response.body().byteStream();
					Bitmap bitmap = BitmapFactory.decodeStream(input);

					if (bitmap != null) {
						ACache.get(this).put("splashBitmap", bitmap);
						// Recycled straight after put, so the bitmap must not be drawn after this
						// line.
						bitmap.recycle();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			StickerServer.StickerResultWrap stickers = Agent.getStickerServer()
					.get();
			// If the call throws, the previously cached "sticker" entry stays.
			ACache.get(this).put("sticker", stickers.result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		localUser = LocalDataManager.getCurrentUser();
		if (localUser != null) {

			try {
				ArrayList<Profile> profiles = Agent.getUserServer().profile(
						localUser.getId());
				LocalDataManager.saveProfiles(profiles);
			} catch (Exception e) {
				e.printStackTrace();
			}

			LocalDataManager.OpenToken tokenPrefs = LocalDataManager.getToken();
			if (tokenPrefs != null) {
				boolean fix = intent.getBooleanExtra(ARG_FIXWEIXIN, false);
				try {
					// The from field selects the provider; any other value syncs nothing, and a
					// null from throws into the catch below.
					if (tokenPrefs.from.equals("weibo")) {
						syncWeibo(tokenPrefs.openid, tokenPrefs.accessToken);
					} else if (tokenPrefs.from.equals("weixin")) {
						syncWeixin(tokenPrefs.openid, tokenPrefs.refreshToken,
								fix);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the weixin info, stamped with WX_APP_ID, to updateUser for the current user. On
	 * success it writes false under the fix key in the com_solrevo_mua prefs; on failure it only
	 * logs, so the pref keeps its value for a later run.
	 */
	private void fixOpenId(WeixinServer.UserInfo info) {

		info.appid = Constants.WX_APP_ID;
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("weixin", info);
		UserServer us = Agent.getUserServer();
		String uid = localUser.getId();
		try {
			Log.d(TAG, "fixing openid");
			us.updateUser(uid, user);
			// no need to fix, if once success
			SharedPreferences sp = getSharedPreferences("com_solrevo_mua", Context.MODE_PRIVATE);
			sp.edit().putBoolean(ARG_FIXWEIXIN, false).commit();
		} catch (Exception e) {
			Log.d(TAG, "fixing error,retry next time");
			e.printStackTrace();
		}
	}

	/**
	 * Reads screen_name and avatar_large from the weibo users/show call and saves localUser only
	 * if either differs. Null or empty arguments return at once; IO and JSON errors, including a
	 * missing key, are printed and nothing is saved.
	 */
	private void syncWeibo(String openid, String accessToken) {
		if (openid == null || accessToken == null || openid.equals("")
				|| accessToken.equals("")) {
			return;
		}

		final OkHttpClient client = new OkHttpClient();

		Request userInfoReq = new Request.Builder()
				.url(WeiboServer.endPoint + "/2/users/show.json?uid=" + openid
						+ "&access_token=" + accessToken).build();

		String userInfo;

		try {
			Response response = client.newCall(userInfoReq).execute();
			userInfo = response.body().string();
			JSONObject jObj = new JSONObject(userInfo);

			String name = jObj.getString("screen_name");
			String avatar_large = jObj.getString("avatar_large");
			if (!localUser.getAvatar().equals(avatar_large)
					|| !localUser.getName().equals(name)) {
				localUser.setName(name);
				localUser.setAvatar(avatar_large);
				LocalDataManager.saveUser(localUser);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies twelve fields of a weibo user JSON into a map, which is put under "weibo" in a
	 * RequestParams; any absent key throws JSONException.
	 */
	private void uploadWeiboInfo(JSONObject data) throws JSONException {
		HashMap<String, Object> weibo = new HashMap<String, Object>();
		String id = data.getString("id");
		weibo.put("id", id); // 用户UID
		weibo.put("screen_name", data.getString("screen_name")); // 微博昵称
		weibo.put("location", data.getString("location")); // 地址
		weibo.put("description", data.getString("description")); // 个人描述
		weibo.put("url", data.getString("url")); // 个人主页
		weibo.put("gender", data.getString("gender")); // 性别, m--男，f--女, n--未知
		weibo.put("followers_count", data.getString("followers_count")); // 粉丝数
		weibo.put("friends_count", data.getString("friends_count")); // 关注数
		weibo.put("statuses_count", data.getString("statuses_count")); // 微博数
		weibo.put("created_at", data.getString("created_at")); // 创建日期
		weibo.put("avatar_large", data.getString("avatar_large")); // 大图像
		weibo.put("lang", data.getString("lang")); // 语言

		RequestParams params = new RequestParams();
		params.put("weibo", weibo);
	}

	/**
	 * Swaps the refresh token for a new access token, saves both new tokens in the stored
	 * OpenToken, then fetches user info through Retrofit. Returns null for empty arguments;
	 * network and JSON errors reach the caller.
	 */
	private WeixinServer.UserInfo queryWeixinInfo(String openid,
			String refreshToken) throws Exception {
		WeixinServer.UserInfo userInfo = null;
		if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(refreshToken)) {

			final OkHttpClient client = new OkHttpClient();

			Request refreshTokenUrl = new Request.Builder().url(
					WeixinServer.endPoint + "/sns/oauth2/refresh_token?appid="
							+ Constants.WX_APP_ID + "&grant_type="
							+ "refresh_token&refresh_token=" + refreshToken)
					.build();

			Response tokenResponse = client.newCall(refreshTokenUrl).execute();
			String tokenJson = tokenResponse.body().string();

			JSONObject obj = new JSONObject(tokenJson);
			String accessToken = obj.getString("access_token");
			String newRefreshToken = obj.getString("refresh_token");

			// Tokens are saved before the user info call, so a later failure still keeps the
			// rotated refresh token.
			LocalDataManager.OpenToken token = LocalDataManager.getToken();
			token.accessToken = accessToken;
			token.refreshToken = newRefreshToken;

			LocalDataManager.saveToken(token);

			WeixinServer server = new RestAdapter.Builder()
					.setEndpoint(WeixinServer.endPoint).build()
					.create(WeixinServer.class);

			userInfo = server.userInfo(accessToken, openid);
		}
		return userInfo;
	}

	/**
	 * When nickname or headimgurl differ from localUser, saves the user and sends the info plus
	 * the analytics channel to createUser. When asked, fixOpenId runs first, whether or not
	 * anything changed.
	 */
	private void syncWeixin(String openid, String refreshToken,
			boolean fixWeixin) throws Exception {
		if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(refreshToken)) {
			WeixinServer.UserInfo userInfo = queryWeixinInfo(openid,
					refreshToken);
			if (fixWeixin) {
				fixOpenId(userInfo);
			}
			if (!localUser.getAvatar().equals(userInfo.headimgurl)
					|| !localUser.getName().equals(userInfo.nickname)) {
				localUser.setName(userInfo.nickname);
				localUser.setAvatar(userInfo.headimgurl);
				LocalDataManager.saveUser(localUser);

				// update weixin info to app server
				Map<String, Object> user = new HashMap<String, Object>();
				user.put("weixin", userInfo);
				user.put("appChannel", AnalyticsConfig.getChannel(this));
				Agent.getUserServer().createUser(user);
			}
		}
	}
}
