/*
 * Opens UserTopicActivity through startByUid and builds it from the intent that call started, so
 * it gets the same extras. It then waits for u1's topics to load and taps one. The check is that
 * TopicDetailActivity starts with that topic and the uid.
 */
package com.solrevo.mua.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.pojo.Topic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solrevo.mua.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class UserTopicActivityTest {

    /**
     * Scans only rows laid out as children and matches on tv_title's text. It returns null when no
     * such row is showing, including rows scrolled out of view.
     */
    private static View row(RecyclerView rv, String title) {
        for (int k = 0; k < rv.getChildCount(); k++) {
            View row = rv.getChildAt(k);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listsTheUsersTopicsAndOpensOne() {
        Activity from = caller();
        UserTopicActivity.startByUid(from, "u1");
        // started(from) supplies the intent that startByUid launched from the caller activity.
        UserTopicActivity list = Robolectric.buildActivity(UserTopicActivity.class, started(from)).setup().get();
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerview);
        // u1 has shown in the park topic and in the bedtime story topic
        MuaTestRunner.waitFor(() -> row(rv, "春天去公园") != null && row(rv, "睡前故事") != null);

        // The rows are looked up again after the wait, because the list may have rebuilt its child
        // views in the meantime.
        View story = row(rv, "睡前故事");
        assertNotNull(story);
        story.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
        // The tapped row's Topic travels serialized under ARG_BEAN, and its id, t3, identifies the
        // story topic.
        assertEquals("t3", ((Topic) open.getSerializableExtra(TopicDetailActivity.ARG_BEAN)).getId());
        assertEquals("u1", open.getStringExtra(TopicDetailActivity.ARG_UID));
    }
}
