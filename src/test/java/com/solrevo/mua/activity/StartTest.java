/*
 * Checks the app's start: the splash screen hands over to MainActivity, and on an upgrade it also
 * loads the stored user. Before the splash runs, the upgrade test saves a token and an older
 * version code in the "com_solrevo_mua" preferences. MainActivity's tab buttons are then driven
 * one by one, looking up each fragment by its "main_" tag and checking which button is selected. A
 * "toPage" extra given across a pause and resume switches to the fourth tab.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.fragment.FriendNewsFragment;
import com.solrevo.mua.fragment.MainFragment;
import com.solrevo.mua.fragment.UserHomeFragment;
import com.solrevo.mua.store.ui.StoreFragment;
import com.solrevo.mua.ui.editor.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.solrevo.mua.SignInFixtures.splash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainScreen() {
        assertTrue(MuaApp.getAppContext() instanceof MuaApp);
        SplashActivity splash = splash();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void upgradeFetchesTheStoredUserFromTheServer() {
        LocalDataManager.saveToken(new LocalDataManager.OpenToken("wb1", "weibo", "token1", "u1"));
        SharedPreferences prefs = MuaApp.getAppContext().getSharedPreferences("com_solrevo_mua", 0);
        // commit() writes the preferences synchronously, so the older version code is in place
        // before the splash reads it.
        prefs.edit().putInt("versioncode", 26).commit();
        SplashActivity splash = splash();
        assertEquals("小米妈妈", LocalDataManager.getCurrentUser().getName());
        // The splash rewrites the stored version code from 26 to 27 while fetching u1, whose
        // server name becomes the current user's.
        assertEquals(27, prefs.getInt("versioncode", 0));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchFragments() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Tabs are found by tag "main_" plus their number 1 to 4; home is the first tab and starts
        // selected.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_1") instanceof MainFragment);
        View home = main.findViewById(R.id.btn_home);
        assertTrue(home.isSelected());

        main.findViewById(R.id.btn_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment news = main.getSupportFragmentManager().findFragmentByTag("main_2");
        assertTrue(news instanceof FriendNewsFragment);
        assertTrue(news.isVisible());
        assertFalse(home.isSelected());
        assertTrue(main.findViewById(R.id.btn_news).isSelected());

        main.findViewById(R.id.btn_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_3") instanceof StoreFragment);
        // Switching to the gift tab hides the news fragment; the test checks only that it is no
        // longer visible.
        assertFalse(news.isVisible());

        main.findViewById(R.id.btn_shot).performClick();
        // The shot button starts EditorActivity instead of switching to a fragment.
        assertEquals(EditorActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // No new activity is created. The "toPage" extra of 4 on the replaced intent is read when
        // the activity resumes, so the tab changes after pause and resume.
        main.setIntent(new Intent().putExtra("toPage", 4));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_4") instanceof UserHomeFragment);
        assertTrue(main.findViewById(R.id.btn_baby).isSelected());
    }
}
