/*
 * Tests the notice screen's paging, refresh and taps against the seeded server. refollow creates a
 * fresh follow notice through the real UserServer calls. The row, texts and waitForAllPages
 * helpers scroll the LoadMoreRecycler's inner RecyclerView and idle the looper so that rows are
 * laid out before they are read. The test loads every page, checks the notices in order, follows
 * three kinds of tap, then refreshes after a new notice and expects only the newest page.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.view.LoadMoreRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class NotifyActivityTest {

    /** Follows other afresh (unfollow, then follow) through UserServer: a new follow notice. */
    private static void refollow(String uid, String other) {
        // Both calls share one callback and one counter, so the second wait needs a total of 2.
        final AtomicInteger done = new AtomicInteger();
        // Only successes are counted. A failure leaves the count short, and the next wait keeps
        // polling.
        Callback<Response> cb = new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                done.incrementAndGet();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        };
        // Unfollowing first lets the follow that follows count as new.
        Agent.getUserServer().unFlow(other, uid, cb);
        MuaTestRunner.waitFor(() -> done.get() == 1);
        Agent.getUserServer().flow(other, uid, cb);
        MuaTestRunner.waitFor(() -> done.get() == 2);
    }

    /** Row k of a LoadMoreRecycler's content, scrolled into view (valid until the next scroll). */
    static View row(RecyclerView list, int k) {
        // The row must be laid out before its holder exists. Idling 20 ms runs that layout, and an
        // unlaid position gives a null holder.
        list.scrollToPosition(k);
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(k).itemView;
    }

    /** The text of one view of every content row. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // getContentCount leaves out the footer, so only notice rows are read.
        int count = ((LoadMoreRecycler.Adapter<?>) list.getAdapter()).getContentCount();
        for (int k = 0; k < count; k++) {
            texts.add(text(row(list, k), id));
        }
        return texts;
    }

    /** Loads until the footer says there is no more. */
    static void waitForAllPages(final RecyclerView list) {
        MuaTestRunner.waitFor(() -> {
            // Each poll scrolls to the footer, the last item, which also asks for the next page
            // until none is left.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
            // The footer's second child carries the status text. The loading ends when it reads
            // 没有更多了.
            return footer != null && "没有更多了".equals(((TextView) ((ViewGroup) footer.itemView).getChildAt(1)).getText().toString());
        });
    }

    @Test
    public void pagesRefreshesAndFollowsTaps() {
        // Eleven refollows give u1 eleven follow notices from u3, more than one page of 10.
        for (int k = 0; k < 11; k++) {
            refollow("u3", "u1");
        }
        login("u1", "weibo");
        NotifyActivity screen = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        RecyclerView list = ((LoadMoreRecycler) screen.findViewById(R.id.recyclerview)).getRecyclerView();
        waitForAllPages(list);

        // 11 follow notices, then (second page, before the 10th) the show notice and the action one.
        List<String> bodies = texts(list, R.id.text_des);
        int n = bodies.size();
        // Eleven follow notices plus the show notice and the topic notice give at least 13 rows.
        assertTrue(n >= 13);
        // The first and last follow notices lie at least 10 rows apart, so the eleven follow
        // notices span at least 11 rows.
        assertTrue(bodies.lastIndexOf("关注了你") - bodies.indexOf("关注了你") >= 10);
        assertEquals("亲了你的照片", bodies.get(n - 2));
        assertEquals("新话题：春天去公园", bodies.get(n - 1));
        assertEquals("新粉丝", text(row(list, 0), R.id.text_title));

        // The topic notice's tap goes through SchemeEntry with its app link as data.
        row(list, n - 1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SchemeEntry.class.getName(), next.getComponent().getClassName());
        assertEquals("doouyamua://topic?id=t1", next.getDataString());
        // The show notice opens the show by its id.
        row(list, n - 2).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra(ShowDetailActivity.ARG_ID));
        // A follow notice opens the follower's home.
        row(list, bodies.indexOf("关注了你")).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u3", next.getStringExtra(UserDetailActivity.ARG_ID));

        refollow("u2", "u1");
        // Refreshing after u2's new follow must bring that notice in.
        screen.onRefresh();
        // the newest page replaces the list
        MuaTestRunner.waitFor(() -> ((LoadMoreRecycler.Adapter<?>) list.getAdapter()).getContentCount() == 10);
        // The newest notice, u2's follow, is now at the top.
        row(list, 0).performClick();
        assertEquals("u2", shadowOf(screen).getNextStartedActivity().getStringExtra(UserDetailActivity.ARG_ID));
    }
}
