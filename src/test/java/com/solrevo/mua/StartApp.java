package com.solrevo.mua;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.activity.SplashActivity;
import com.solrevo.mua.fragment.HomeFeedsTest;
import com.solrevo.mua.fragment.HotTopicFragment;
import com.solrevo.mua.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test suite): starts the server stand-in, opens the
 * app as a user does (SplashActivity, which opens the main screen) and prints what the home tab
 * shows.
 */
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(MuaTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        System.out.println("server stand-in at " + StandInServer.start().getBaseUrl());
        SplashActivity splash = SignInFixtures.splash();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("main_1");
        View topics = null;
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof HotTopicFragment) {
                topics = page.getView();
            }
        }
        final View list = topics;
        MuaTestRunner.waitFor(() -> HomeFeedsTest.texts(list).contains("没有更多了"));
        List<String> shown = HomeFeedsTest.texts(list);
        System.out.println("Main screen, home tab, topics:");
        for (String text : shown) {
            System.out.println("  " + text);
        }
    }
}
