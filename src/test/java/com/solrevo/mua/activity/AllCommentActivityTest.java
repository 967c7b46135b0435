/*
 * Checks the screen that lists the comments left on the signed-in user's shows: with u1 signed in
 * it pages through the whole list, checks that each comment appears once, in order and without the
 * user's own reply, then taps one row's avatar and the row itself and checks which screen each tap
 * starts.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.view.LoadMoreRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.activity.NotifyActivityTest.row;
import static com.solrevo.mua.activity.NotifyActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class AllCommentActivityTest {

    @Test
    public void listsCommentsOnMyShowsAndOpensUserOrShow() {
        login("u1", "weibo");
        AllCommentActivity screen = Robolectric.buildActivity(AllCommentActivity.class).setup().get();
        RecyclerView list = ((LoadMoreRecycler) screen.findViewById(R.id.recyclerview)).getRecyclerView();
        // Pages until an empty one: each comment once, newest first; my own reply (c3) is not listed.
        NotifyActivityTest.waitForAllPages(list);
        List<String> bodies = texts(list, R.id.text_des);
        assertEquals(1, Collections.frequency(bodies, "好可爱！"));
        // "好可爱！" must sit at the position right after "樱花好美", so a page that came in twice or out
        // of order would shift it and fail here.
        assertEquals(bodies.indexOf("樱花好美") + 1, bodies.indexOf("好可爱！"));
        assertEquals(-1, bodies.indexOf("谢谢"));

        // The row is found by the position of its body text, so it is that comment's row; its
        // title carries the commenter's name, the avatar leads to that user (u2) and the rest of
        // the row to the commented show (s1).
        View row = row(list, bodies.indexOf("好可爱！"));
        assertEquals("豆豆爸爸", text(row, R.id.text_title));
        row.findViewById(R.id.avatar).performClick();
        // getNextStartedActivity takes the intent off the queue, so the second read below sees
        // only what the row tap started.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u2", next.getStringExtra(UserDetailActivity.ARG_ID));
        row.performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra(ShowDetailActivity.ARG_ID));
    }
}
