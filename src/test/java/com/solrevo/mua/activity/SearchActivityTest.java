/*
 * Creates two users whose names share a key made unique by nanoTime, then searches as a third
 * user. It checks that the list reflects only the text as last typed. Clicking a row opens that
 * user's detail, and each row's follow button follows its own user. The follow must survive a
 * rebind of the rows and show on the server.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.api.pojo.UserBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.fragment.UserHomeFragmentTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchOpensAndFollowsPerRow() throws Exception {
        // nanoTime makes the key unique, so users left by earlier runs don't match the search.
        String key = "寻" + System.nanoTime();
        String first = newUser(key + "甲", 0);
        String second = newUser(key + "乙", 0);
        login(newUser("seeker", 0), "weixin");
        SearchActivity act = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView search = act.getSupportActionBar().getCustomView().findViewById(R.id.searchview);
        // Two queries in quick succession; the results must match the second, shorter text, which
        // matches both new users.
        search.setQuery(key + "甲", false);
        search.setQuery(key, false);
        final ListView list = act.findViewById(R.id.searchList);
        // The results of the text as last typed, under the list's empty header row.
        MuaTestRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is the header, so row 1 holds the first result.
        assertEquals(key + "甲", text(list.getChildAt(1), R.id.tv_user_name));

        // Position 2 is the second user, whose id is passed to the detail screen under ARG_ID.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(second, open.getStringExtra(UserDetailActivity.ARG_ID));

        // Following the first row changes that row's button, also after the rows are bound again.
        final TextView button = list.getChildAt(1).findViewById(R.id.btn_flow);
        button.performClick();
        // The button text changes right after the click, before the server answers.
        assertEquals("已关注", button.getText().toString());
        // the row is bound again from its user, which takes the follow from the answer (after the server has it)
        MuaTestRunner.waitFor(() -> Agent.getUserServer().info(first).isFollowed()
                && ((UserBase) list.getAdapter().getItem(1)).isFollowed());
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已关注", text(list.getChildAt(1), R.id.btn_flow));
        // The second row stays unfollowed; following one row touches no other.
        assertEquals(" + 关注", text(list.getChildAt(2), R.id.btn_flow));
        list.getChildAt(2).findViewById(R.id.btn_flow).performClick();
        MuaTestRunner.waitFor(() -> Agent.getUserServer().info(second).isFollowed());
        assertEquals("已关注", text(list.getChildAt(2), R.id.btn_flow));
        // Following the second user leaves the first one's follow in place.
        assertTrue(Agent.getUserServer().info(first).isFollowed());
    }
}
