/*
 * Tests the friend screen with its following and fans tabs as one user's home opens it. The first
 * test builds eleven followed users, one of them with a child profile, and one fan. It then checks
 * paging in 10s, newest first, row recycling, unfollowing by long press, and opening a fan. The
 * second starts with no friends and checks that a pull-to-refresh after a follow replaces the
 * empty state with the list.
 */
package com.solrevo.mua.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.fragment.MyCommentFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.fragment.UserHomeFragmentTest.follow;
import static com.solrevo.mua.fragment.UserHomeFragmentTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class MyFriendActivityTest {

    @Test
    public void followingAndFans() throws Exception {
        String me = newUser("me", 0);
        List<String> followed = new ArrayList<>();
        // Eleven follows exceed one page of 10, so a second page is needed.
        for (int k = 0; k < 11; k++) {
            followed.add(newUser("idol" + k, 0));
            follow(me, followed.get(k));
        }
        // Only the last followed user, idol10, gets a child profile.
        ShowTests.call("POST", "api/users/" + followed.get(10) + "/profiles", "{\"name\":\"朵朵\",\"birthday\":\"2015-01-01T00:00:00.000Z\"}");
        String fan = newUser("fan", 0);
        follow(fan, me);
        login(me, "weixin");
        // As the header of one's home opens it.
        MyFriendActivity act = Robolectric.buildActivity(MyFriendActivity.class, new Intent(MuaApp.getAppContext(), MyFriendActivity.class)
                .putExtra("count", new int[]{11, 1}).putExtra("pos", 0)).setup().get();
        // Each ViewPager child holds one tab's list: 0 for following and 1 for fans.
        ViewPager pager = act.findViewById(R.id.viewpager);
        final ListView following = pager.getChildAt(0).findViewById(R.id.listview_friend);
        // A page of 10, then the rest when the last row is shown.
        MuaTestRunner.waitFor(() -> following.getAdapter().getCount() == 10);
        // Selecting row 9, the last loaded one, triggers the next page.
        following.setSelection(9);
        MuaTestRunner.waitFor(() -> following.getAdapter().getCount() == 11);
        following.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, following.getAdapter().getCount());
        // idol10 was followed last and shows first, so the list runs newest first.
        assertEquals("idol10", text(following.getChildAt(0), R.id.tv_user_name));
        // A row of a friend with one child, recycled for a friend with none, shows no child.
        View row = following.getAdapter().getView(0, null, following);
        // The baby text for idol10 comes from the profile posted above.
        assertEquals("男孩朵朵", text(row, R.id.tv_baby_name));
        // Reusing the row for a friend without a child must clear the old child text and hide
        // tv_point. Otherwise the stale values would remain.
        following.getAdapter().getView(1, row, following);
        assertEquals("", text(row, R.id.tv_baby_name));
        assertEquals(View.GONE, row.findViewById(R.id.tv_point).getVisibility());

        // A long press unfollows, and the row goes.
        following.getOnItemLongClickListener().onItemLongClick(following, following.getChildAt(0), 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The first item of the long-press menu unfollows.
        shadowOf(menu).clickOnItem(0);
        MuaTestRunner.waitFor(() -> following.getAdapter().getCount() == 10);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Once idol10 is removed, idol9 becomes the top row.
        assertEquals("idol9", text(following.getChildAt(0), R.id.tv_user_name));
        // The server now lists 10 follows for this user.
        assertEquals(10, Agent.getUserServer().followUsers(me, null, 0).getResults().size());

        // The fans tab; a tap opens the fan's home.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView fans = pager.getChildAt(1).findViewById(R.id.listview_friend);
        // The single follower fills the fans tab. A tap opens that user's home by userObjectId.
        MuaTestRunner.waitFor(() -> fans.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        fans.performItemClick(fans.getChildAt(0), 0, 0);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(fan, open.getStringExtra("userObjectId"));
    }

    @Test
    public void aRefreshThatFindsFriendsShowsThem() throws Exception {
        String me = newUser("alone", 0);
        login(me, "weixin");
        MyFriendActivity act = Robolectric.buildActivity(MyFriendActivity.class, new Intent(MuaApp.getAppContext(), MyFriendActivity.class)
                .putExtra("count", new int[]{0, 0}).putExtra("pos", 0)).setup().get();
        View page = ((ViewPager) act.findViewById(R.id.viewpager)).getChildAt(0);
        final ListView following = page.findViewById(R.id.listview_friend);
        // With counts of zero and no follows, the page ends at the load-fail image.
        MuaTestRunner.waitFor(() -> page.findViewById(R.id.iv_load_fail).getVisibility() == View.VISIBLE);
        // The follow is made after the screen has loaded, so only a refresh can show it.
        follow(me, newUser("first", 0));
        // The refresh is fired straight on the swipe container's listener.
        MyCommentFragmentTest.pull(page.findViewById(R.id.swipe_container)).onRefresh();
        MuaTestRunner.waitFor(() -> following.getAdapter().getCount() == 1);
        // Finding a friend must show the list again and hide the fail image.
        assertEquals(View.VISIBLE, following.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv_load_fail).getVisibility());
    }
}
