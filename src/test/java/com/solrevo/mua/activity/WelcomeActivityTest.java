/*
 * Checks the welcome screen's login page: skipping goes to the main screen, and each of the Weibo
 * and WeChat sign-ins creates a server user, stores it and its token locally, registers an
 * installation and opens the main screen. openLoginPage must come first in each test, since the
 * login buttons sit on the pager's second page. assertSignedIn holds the checks shared by both
 * sign-ins; the login tests clear local data first, so the sign-in starts with no stored user.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solrevo.mua.SignInFixtures.find;
import static com.solrevo.mua.SignInFixtures.nextStarted;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity openLoginPage() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
        // The pager has exactly two pages, and the login buttons sit on the second one.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Lets the page change settle so the second page's views are laid out before the tests
        // look up buttons by their text.
        shadowOf(Looper.getMainLooper()).idle();
        return welcome;
    }

    @Test
    public void skipOpensTheMainScreen() {
        WelcomeActivity welcome = openLoginPage();
        withText(welcome.getWindow().getDecorView(), "跳过").performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** Checks what a finished sign-in leaves: the user on the server and stored, the installation, the main screen. */
    private void assertSignedIn(final WelcomeActivity welcome, String from, String accountKey) {
        Intent next = nextStarted(welcome);
        assertTrue(welcome.isFinishing());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LocalDataManager.OpenToken token = LocalDataManager.getToken();
        // The token records which provider signed the user in; from is also the name of the server
        // user's nested account object.
        assertEquals(from, token.from);
        User user = LocalDataManager.getCurrentUser();
        assertEquals(token.userId, user.getId());
        JsonObject onServer = find("users", "id", user.getId());
        // The provider's id field differs by provider, hence accountKey: id for Weibo, openid for
        // WeChat.
        assertEquals(token.openid, onServer.getAsJsonObject(from).get(accountKey).getAsString());
        assertEquals(onServer.get("name").getAsString(), user.getName());
        // The installation is registered after sign-in in the background, so the check waits for
        // it to appear.
        MuaTestRunner.waitFor(() -> find("installations", "userId", user.getId()) != null);
        assertEquals("Active", find("installations", "userId", user.getId()).get("status").getAsString());
    }

    @Test
    public void weiboLoginCreatesAndStoresTheUser() {
        // Clearing stored data removes any earlier token, so the sign-in has to create a new user.
        LocalDataManager.clear();
        WelcomeActivity welcome = openLoginPage();
        withText(welcome.getWindow().getDecorView(), "微博登录").performClick();
        assertSignedIn(welcome, "weibo", "id");
        // A new Weibo user announces the app on Weibo.
        MuaTestRunner.waitFor(() -> find("weiboStatuses", "uid", LocalDataManager.getToken().openid) != null);
    }

    @Test
    public void weixinLoginCreatesAndStoresTheUser() {
        LocalDataManager.clear();
        WelcomeActivity welcome = openLoginPage();
        withText(welcome.getWindow().getDecorView(), "微信登录").performClick();
        // WeChat answers in the app's WXEntryActivity.
        Intent answer = shadowOf(MuaApp.getAppContext()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry screen finishes once it has handled the reply, and only then is the sign-in
        // state checked.
        MuaTestRunner.waitFor(() -> entry.isFinishing());
        assertSignedIn(welcome, "weixin", "openid");
    }
}
