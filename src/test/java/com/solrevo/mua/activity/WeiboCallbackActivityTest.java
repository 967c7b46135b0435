/*
 * Checks that sharing a show to Weibo, with the Weibo app present, ends in WeiboCallbackActivity
 * confirming the share and the server crediting the share bonus once.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.solrevo.mua.MuaTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.nextStarted;
import static com.solrevo.mua.SignInFixtures.shareBonuses;
import static com.solrevo.mua.SignInFixtures.shareShow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class WeiboCallbackActivityTest {

    @Test
    public void weiboShareOfAShowEarnsTheShareBonus() {
        login("u1", "weibo");
        // A fake installed Weibo package, so the share goes to the app rather than through a
        // fallback.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);

        ShowDetailActivity detail = shareShow("s2", "微博");
        // The share goes out once the show's picture is loaded; Weibo answers in WeiboCallbackActivity.
        Intent answer = nextStarted(detail);
        // Resolving through the package manager checks that the manifest routes Weibo's answer to
        // the callback screen.
        assertEquals(WeiboCallbackActivity.class.getName(),
                detail.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        WeiboCallbackActivity callback = Robolectric.buildActivity(WeiboCallbackActivity.class, answer).setup().get();
        assertEquals("微博分享成功", ShadowToast.getTextOfLatestToast());
        // The callback screen closes itself right after showing its success toast.
        assertTrue(callback.isFinishing());
        // Exactly one bonus: the server credits the share once, even if it is reported more than
        // once.
        MuaTestRunner.waitFor(() -> shareBonuses("u1", "s2") == 1);
    }
}
