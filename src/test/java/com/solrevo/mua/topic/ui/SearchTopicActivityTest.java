/*
 * Opens the topic search screen while signed in as "u2" and types two queries. "哄睡" must list
 * exactly one row titled "哄睡大法" with the empty tip hidden, and tapping that row opens topic "t5".
 * A query with no matches must leave the activity's topics list empty and show the tip.
 */
package com.solrevo.mua.topic.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solrevo.mua.ScreenTestSupport.*;
import static com.solrevo.mua.SignInFixtures.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class SearchTopicActivityTest {

    @Test
    public void typingListsMatchingTopicsAndATapOpensOne() {
        login("u2", "weibo");
        Activity from = caller();
        SearchTopicActivity.start(from);
        final SearchTopicActivity search = Robolectric.buildActivity(SearchTopicActivity.class, started(from)).setup().get();
        SearchView box = (SearchView) search.findViewById(R.id.searchview);
        final RecyclerView rv = (RecyclerView) search.findViewById(R.id.recyclerview);
        final View emptyTip = search.findViewById(R.id.tip_empty);

        // Passing false sets the text without submitting, so the results come from the text change
        // alone.
        box.setQuery("哄睡", false);
        MuaTestRunner.waitFor(() -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        assertEquals("哄睡大法", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, emptyTip.getVisibility());
        row.performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t5", open.getStringExtra(TopicDetailActivity.ARG_ID));

        box.setQuery("没有这个话题", false);
        // The activity's topics list is checked, not the row count. The tip's visibility is
        // asserted only once the list is empty.
        MuaTestRunner.waitFor(() -> search.topics.isEmpty());
        assertEquals(View.VISIBLE, emptyTip.getVisibility());
    }
}
