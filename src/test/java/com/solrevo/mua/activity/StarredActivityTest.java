/*
 * Signs in as u1, opens the starred list and waits on NotifyActivityTest.waitForAllPages before
 * walking the content rows. It clicks each row until one starts ShowDetailActivity for s1, then
 * fetches that row again and reads the tags of its avatar children as user ids. The test checks
 * that u2 and u4 are among those ids, that the title is the avatar count plus "人亲过", and that the
 * description starts with "最近亲". Clicking u4's avatar must start UserDetailActivity with ARG_ID
 * u4; no s1 row fails the test.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.view.LoadMoreRecycler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.activity.NotifyActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class StarredActivityTest {

    @Test
    public void listsWhoStarredMyShows() {
        login("u1", "weibo");
        StarredActivity screen = Robolectric.buildActivity(StarredActivity.class).setup().get();
        RecyclerView list = ((LoadMoreRecycler) screen.findViewById(R.id.recyclerview)).getRecyclerView();
        NotifyActivityTest.waitForAllPages(list);

        // s1 was starred by u2 and u4: its row counts them and shows their avatars, tagged by id.
        int count = ((LoadMoreRecycler.Adapter<?>) list.getAdapter()).getContentCount();
        // The loop is bounded by getContentCount() rather than getItemCount(), so only the
        // adapter's content rows are clicked.
        for (int k = 0; k < count; k++) {
            row(list, k).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ShowDetailActivity.class.getName(), next.getComponent().getClassName());
            if (!"s1".equals(next.getStringExtra(ShowDetailActivity.ARG_ID))) {
                continue;
            }
            // The row is looked up again after the click rather than kept from it, so its avatars
            // are read from what the list holds now.
            View row = row(list, k);
            ViewGroup avatars = (ViewGroup) row.findViewById(R.id.layout_avatar);
            List<Object> ids = new ArrayList<>();
            for (int a = 0; a < avatars.getChildCount(); a++) {
                ids.add(avatars.getChildAt(a).getTag());
            }
            assertTrue(ids.toString(), ids.contains("u2") && ids.contains("u4"));
            assertEquals(ids.size() + "人亲过", text(row, R.id.text_title));
            assertTrue(text(row, R.id.text_des).startsWith("最近亲"));

            // indexOf relies on each avatar's tag being its user id in child order, so it picks
            // u4's own child view.
            avatars.getChildAt(ids.indexOf("u4")).performClick();
            next = shadowOf(screen).getNextStartedActivity();
            assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("u4", next.getStringExtra(UserDetailActivity.ARG_ID));
            return;
        }
        throw new AssertionError("no row for s1");
    }
}
