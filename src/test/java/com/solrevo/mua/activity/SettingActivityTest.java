/*
 * Tests the settings screen in three states. Logged out, its rows open login, the market rating
 * page, the two rule articles and a feedback form that stores trimmed text, and a toast stands in
 * for a missing market. The share sheet sends to WeChat, whose answer comes back through
 * WXEntryActivity, and offers Weibo only when its client is installed. Logged in, feedback opens
 * the helper's chat; logout clears the local user, broadcasts, finishes the screen and marks the
 * device's installation Inactive while keeping its user id.
 */
package com.solrevo.mua.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.avos.avoscloud.AVInstallation;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.control.InstallationsControl;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrevo.mua.SignInFixtures.find;
import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class SettingActivityTest {

    /**
     * Clicks the view with the given text, runs posted main-thread work, and returns the next
     * started intent, or null when nothing was started.
     */
    private static Intent click(SettingActivity setting, String text) {
        withText(setting.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(setting).getNextStartedActivity();
    }

    @Test
    public void loggedOutSettingsOpenLoginFeedbackMarketAndRules() {
        // Clearing local data makes the screen show its logged-out rows.
        LocalDataManager.clear();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), click(setting, "登录").getComponent().getClassName());
        // The rating row opens the market page of the app's own package.
        assertEquals("market://details?id=com.solrevo.mua", click(setting, "给mua评分").getDataString());
        assertEquals("萌值规则", click(setting, "萌值规则").getStringExtra(ArticleActivity.ARG_TITLE));
        assertEquals("达人规则", click(setting, "达人规则").getStringExtra(ArticleActivity.ARG_TITLE));

        Intent feedback = click(setting, "意见反馈");
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup().get();
        ((EditText) form.findViewById(R.id.edit_diary)).setText("  照片打印太慢了  ");
        shadowOf(form).clickMenuItem(R.id.btn_ok);
        MuaTestRunner.waitFor(() -> form.isFinishing());
        // The two spaces on each side are trimmed before storing, so the record is found by the
        // trimmed text.
        assertEquals("照片打印太慢了", find("feedbacks", "content", "照片打印太慢了").get("content").getAsString());

        // With no app market installed the row says so instead of crashing.
        shadowOf(setting.getApplication()).checkActivities(true);
        assertNull(click(setting, "给mua评分"));
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTheAppToWeixinAndWeibo() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.bn_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), "微信好友").performClick();
        // WeChat answers in the app's WXEntryActivity with the transaction the share recorded.
        Intent answer = shadowOf(MuaApp.getAppContext()).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // Weibo shares only when its client is installed.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Registering the com.sina.weibo package makes the Weibo entry usable.
        shadowOf(setting.getPackageManager()).installPackage(weibo);
        setting.findViewById(R.id.bn_share).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微博").performClick();
        Intent weiboAnswer = shadowOf(setting).getNextStartedActivity();
        // The Weibo answer must resolve to WeiboCallbackActivity.
        assertEquals(WeiboCallbackActivity.class.getName(),
                setting.getPackageManager().resolveActivity(weiboAnswer, 0).activityInfo.name);
    }

    @Test
    public void logoutClearsTheUserAndDeregistersTheInstallation() {
        final String device = AVInstallation.getCurrentInstallation().getInstallationId();
        // the registration of this test's app start (a test before it in the class left one of the same device)
        final String started = System.getProperty(MuaTestRunner.STARTED);
        // Both timestamps are compared as strings, so "updated" and the started property must
        // share a format that sorts by time.
        MuaTestRunner.waitFor(() -> find("installations", "deviceToken", device) != null
                && find("installations", "deviceToken", device).get("updated").getAsString().compareTo(started) >= 0);
        login("u1", "weixin");
        // Binds this device's installation to u1, which the next wait confirms on the server.
        InstallationsControl.login(MuaApp.getAppContext(), device);
        MuaTestRunner.waitFor(() -> "u1".equals(find("installations", "deviceToken", device).get("userId").getAsString()));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Intent chat = click(setting, "意见反馈");
        assertEquals(Chat2Activity.class.getName(), chat.getComponent().getClassName());
        // When logged in, the feedback row opens a chat with the helper account instead of the
        // form.
        assertEquals(Constants.MUA_UID, chat.getStringExtra("ARG_ID"));
        // The chat is the helper's: its welcome message shows.
        RecyclerView helper = (RecyclerView) Robolectric.buildActivity(Chat2Activity.class, chat).setup().get().findViewById(R.id.recyclerview);
        // The helper's welcome message is the only item in the new chat.
        MuaTestRunner.waitFor(() -> helper.getAdapter().getItemCount() == 1);

        // Logout clears the token and current user, finishes the screen and sends the logout
        // broadcast as the first broadcast.
        click(setting, "退出登录");
        assertNull(LocalDataManager.getToken());
        assertNull(LocalDataManager.getCurrentUser());
        assertTrue(setting.isFinishing());
        assertEquals(LocalDataManager.AuthenticationHelper.ACTION_LOGOUT_SUCCESS,
                shadowOf(MuaApp.getAppContext()).getBroadcastIntents().get(0).getAction());
        // Deregistration reaches the server later; it sets the status to Inactive but leaves
        // userId as u1.
        MuaTestRunner.waitFor(() -> "Inactive".equals(find("installations", "deviceToken", device).get("status").getAsString()));
        assertEquals("u1", find("installations", "deviceToken", device).get("userId").getAsString());
    }
}
