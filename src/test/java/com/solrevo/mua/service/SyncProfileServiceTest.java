/*
 * Runs the profile sync that the splash screen starts for a WeChat user signed in with stale data,
 * and checks what it writes locally and on the server. The test seeds a server user and a local
 * user, plus a token whose access value is "stale" but whose refresh token is real. It opens the
 * splash screen, takes the service intent the splash started, and runs SyncProfileService on that
 * intent. It then polls until the "fixweixin" preference turns false and the server's user name
 * equals the WeChat nickname. The assertions cover the local user, the token, the server record,
 * the profiles and the sticker cache.
 */
package com.solrevo.mua.service;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.activity.SplashActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.WeixinServer;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashMap;

import retrofit.RestAdapter;

import static com.solrevo.mua.SignInFixtures.find;
import static com.solrevo.mua.SignInFixtures.splash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class SyncProfileServiceTest {

    @Test
    public void splashSyncsTheWeixinProfileAndFixesTheOpenidOnce() {
        // A WeChat user signed in with an older version: its stored name and avatar are stale.
        WeixinServer weixin = new RestAdapter.Builder().setEndpoint(WeixinServer.endPoint).build().create(WeixinServer.class);
        // The openid of this token keys the seeded account, and the same "code" is exchanged again
        // below to read the WeChat profile.
        WeixinServer.Token token = weixin.token(Constants.WX_APP_ID, Constants.WX_APP_SECRET, "code");
        HashMap<String, Object> account = new HashMap<>();
        account.put("openid", token.openid);
        account.put("nickname", "旧昵称");
        account.put("headimgurl", "old.png");
        HashMap<String, Object> signUp = new HashMap<>();
        signUp.put("weixin", account);
        // The sign-up map nests the WeChat account under "weixin"; the returned id is the uid
        // checked on the server later.
        String uid = Agent.getUserServer().createUser(signUp).getId();
        // Stores the server's copy as the current user, so the local name starts as the old
        // nickname.
        LocalDataManager.saveUser(Agent.getUserServer().info(uid));
        LocalDataManager.OpenToken stored = new LocalDataManager.OpenToken(token.openid, "weixin", "stale", uid);
        // Only the refresh token is real, so the assertion that the access token is no longer
        // "stale" shows the sync refreshed it.
        stored.refreshToken = token.refresh_token;
        LocalDataManager.saveToken(stored);

        // The first start after the upgrade asks the sync to fix the WeChat openid on the server.
        SplashActivity splash = splash();
        // The intent is taken from the splash screen, so the test runs the service with exactly
        // the extras the splash put in.
        Intent sync = shadowOf(splash).getNextStartedService();
        Robolectric.buildIntentService(SyncProfileService.class, sync).create().startCommand(0, 1);

        // The preference default is true, so a missing key counts as not yet fixed and the wait
        // goes on.
        MuaTestRunner.waitFor(() -> !MuaApp.getAppContext().getSharedPreferences("com_solrevo_mua", Context.MODE_PRIVATE)
                .getBoolean("fixweixin", true));
        // A fresh access token reads the WeChat profile once; its nickname and avatar are the
        // values the sync must copy.
        WeixinServer.UserInfo info = weixin.userInfo(weixin.token(Constants.WX_APP_ID, Constants.WX_APP_SECRET, "code").access_token, token.openid);
        // The stored user, then the user on the server, take the WeChat name and avatar.
        MuaTestRunner.waitFor(() -> info.nickname.equals(find("users", "id", uid).get("name").getAsString()));
        User user = LocalDataManager.getCurrentUser();
        assertEquals(info.nickname, user.getName());
        assertEquals(info.headimgurl, user.getAvatar());
        assertNotEquals("stale", LocalDataManager.getToken().accessToken);
        JsonObject onServer = find("users", "id", uid);
        // The server's WeChat object must now carry the app id, which the seeded account lacked.
        assertEquals(Constants.WX_APP_ID, onServer.getAsJsonObject("weixin").get("appid").getAsString());
        assertNotNull(LocalDataManager.getProfiles());
        assertNotNull(ACache.get(MuaApp.getAppContext()).getAsObject("sticker"));
    }
}
