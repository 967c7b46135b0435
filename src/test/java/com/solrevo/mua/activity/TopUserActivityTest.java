/*
 * Signs in as a newly made user and opens the recommended-user list and the list of all super
 * users. In each list one row's follow button is toggled on and off, and every toggle is checked
 * against the user's follow state on the server. The first list's row also opens a show from its
 * thumbnail strip, the user from the row itself, and the rules article from the menu. A second
 * visit to the full list, only created, must already show the stored users.
 */
package com.solrevo.mua.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.view.LoadMoreRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.fragment.UserHomeFragmentTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class TopUserActivityTest {

    /** Clicks the row's follow button and waits for the answer; returns the button's text. */
    static String toggle(final TextView button) {
        // Clicks the button and returns its text once it is visible again, which the tests read as
        // the server having answered.
        button.performClick();
        MuaTestRunner.waitFor(() -> button.getVisibility() == View.VISIBLE);
        return button.getText().toString();
    }

    @Test
    public void topUsersFollowOpenAndRules() throws Exception {
        // A user made for this test, so it follows nobody at the start and the first toggle reads
        // as a follow.
        String me = newUser("fan", 0);
        login(me, "weixin");
        TopUserActivity act = Robolectric.buildActivity(TopUserActivity.class).setup().get();
        final RecyclerView list = ((LoadMoreRecycler) act.findViewById(R.id.recyclerview)).getRecyclerView();
        // The two recommended users of the seed, latest recommendation first, and the footer.
        MuaTestRunner.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Idling after the wait lays out the rows, so findViewHolderForAdapterPosition can return
        // position 0.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小米妈妈", text(row, R.id.text_title));
        assertEquals("晒娃达人", text(row, R.id.text_des));

        TextView flow = row.findViewById(R.id.btn_flow);
        // Each toggle flips the button text and the server's follow state together: first to
        // followed, then back.
        assertEquals("已关注", toggle(flow));
        assertTrue(Agent.getUserServer().info("u1").isFollowed());
        assertEquals("+关注", toggle(flow));
        assertEquals(false, Agent.getUserServer().info("u1").isFollowed());

        ShadowActivity shadow = shadowOf(act);
        RecyclerView strip = row.findViewById(R.id.recyclerview);
        // Clicks in the row's inner thumbnail strip start the show, so the first thumbnail opens
        // s1, not the user.
        strip.getChildAt(0).performClick();
        assertEquals("s1", shadow.getNextStartedActivity().getStringExtra(ShowDetailActivity.ARG_ID));
        row.performClick();
        assertEquals("u1", shadow.getNextStartedActivity().getStringExtra(UserDetailActivity.ARG_ID));
        shadow.clickMenuItem(R.id.action_top_user_rule);
        assertTrue(shadow.getNextStartedActivity().getStringExtra(ArticleActivity.ARG_URL).contains("info/tobesuperman"));
    }

    @Test
    public void allSuperUsersCachedThenLoadedAndFollowed() throws Exception {
        String me = newUser("fan", 0);
        login(me, "weixin");
        AllTopUserActivity act = Robolectric.buildActivity(AllTopUserActivity.class).setup().get();
        final RecyclerView list = act.findViewById(R.id.recyclerview);
        // The super mums (role 5) of the seed.
        MuaTestRunner.waitFor(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 is the second of the two laid-out rows; its button starts unfollowed.
        View row = list.getChildAt(1);
        assertEquals("糖糖妈", text(row, R.id.tv_user_name));
        TextView flow = row.findViewById(R.id.btn_flow);
        assertEquals("+关注", flow.getText().toString());
        assertEquals("已关注", toggle(flow));
        assertTrue(Agent.getUserServer().info("u4").isFollowed());
        assertEquals("+关注", toggle(flow));
        assertEquals(false, Agent.getUserServer().info("u4").isFollowed());

        // The next visit shows the stored list before the server answers.
        AllTopUserActivity again = Robolectric.buildActivity(AllTopUserActivity.class).create().get();
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
