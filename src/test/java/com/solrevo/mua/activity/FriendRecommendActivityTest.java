/*
 * Opens the friend-recommend screen as a freshly made user and checks it against the seeded
 * server. The header shows that user's name, and the list fills with recommended users. One row's
 * follow button is toggled both ways, and each toggle is checked on the server and in a rebound
 * row. The skip link closes the screen. Every step after a server call waits with
 * MuaTestRunner.waitFor before asserting, because loads and follow calls finish asynchronously.
 */
package com.solrevo.mua.activity;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.SignInFixtures.withText;
import static com.solrevo.mua.fragment.UserHomeFragmentTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class FriendRecommendActivityTest {

    @Test
    public void recommendedUsersFollowedPerRow() throws Exception {
        login(newUser("newbie", 0), "weixin");
        FriendRecommendActivity act = Robolectric.buildActivity(FriendRecommendActivity.class).setup().get();
        PullToZoomListViewEx zoom = act.findViewById(R.id.lv_friend_recommend);
        assertEquals("newbie", text(zoom.getHeaderView(), R.id.tv_user_name));
        final ListView list = (ListView) zoom.getPullRootView();
        // The seed's recommended and hot users, under the header row.
        MuaTestRunner.waitFor(() -> list.getAdapter().getCount() == 4);
        // Idling the main looper runs the pending layout so that the rows exist as child views
        // before they are searched by text.
        shadowOf(Looper.getMainLooper()).idle();
        // The follow button is reached two parents above the name text, so it is the button in
        // that name's row. The two levels follow the row layout and must change with it.
        final TextView button = (TextView) ((View) withText(list, "小米妈妈").getParent().getParent()).findViewById(R.id.tv_isfollowed);
        button.performClick();
        MuaTestRunner.waitFor(() -> button.getText().toString().equals("取消关注"));
        // The follow is checked on the server for user u1, not only on the button label.
        assertTrue(Agent.getUserServer().info("u1").isFollowed());
        // The row bound again shows the follow state.
        assertEquals("取消关注", text(list.getAdapter().getView(list.getPositionForView(button), null, list), R.id.tv_isfollowed));
        button.performClick();
        MuaTestRunner.waitFor(() -> button.getText().toString().equals("+关注"));
        assertEquals(false, Agent.getUserServer().info("u1").isFollowed());

        // The tv_tomua link ends the screen.
        act.findViewById(R.id.tv_tomua).performClick();
        assertTrue(act.isFinishing());
    }
}
