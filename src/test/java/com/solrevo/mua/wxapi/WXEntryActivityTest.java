/*
 * Checks WeChat share bonuses. A show shared to 朋友圈 earns one bonus for that show once WeChat's
 * answer reaches WXEntryActivity. A later app share from the settings screen earns the app's own
 * bonus. Each answer intent is taken from the app context's next started activity and used to
 * build WXEntryActivity.
 */
package com.solrevo.mua.wxapi;

import android.content.Intent;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.nextStarted;
import static com.solrevo.mua.SignInFixtures.shareBonuses;
import static com.solrevo.mua.SignInFixtures.shareShow;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;

@RunWith(MuaTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weixinShareOfAShowEarnsTheShareBonus() {
        login("u1", "weixin");
        shareShow("s3", "朋友圈");
        // WeChat answers in WXEntryActivity with the transaction of the share.
        Intent answer = nextStarted(MuaApp.getAppContext());
        // Building the activity with the answer intent is what makes it handle WeChat's response.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        // The bonus is recorded asynchronously, so the test polls until exactly one exists for
        // show s3.
        MuaTestRunner.waitFor(() -> shareBonuses("u1", "s3") == 1);

        // A later share of the app earns the app's bonus, not the show's again.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.bn_share).performClick();
        // 微信好友 is the option in the share dialog that sends to a WeChat friend.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友").performClick();
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted(MuaApp.getAppContext())).setup();
        // A null show id counts the app's own bonus, which should now be one.
        MuaTestRunner.waitFor(() -> shareBonuses("u1", null) == 1);
    }
}
