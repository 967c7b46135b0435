/*
 * Signs in as u1, opens the starred detail list, and waits for at least one row beyond the list's
 * header and footer views. It then builds rows from the adapter and clicks each show image until
 * one starts ShowDetailActivity for s1. Inside that row, every avatar in the grid is clicked, and
 * the User carried under ARG_BEAN is collected from each started intent. The test checks that both
 * expected names are present and that the count text is the number of avatars followed by "人亲过";
 * reaching the end without an s1 row fails.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static com.solrevo.mua.SignInFixtures.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class StaredDetailActivityTest {

    @Test
    public void listsWhoStarredMyShowsThroughStarControl() {
        login("u1", "weibo");
        StaredDetailActivity screen = Robolectric.buildActivity(StaredDetailActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_stared);
        // A ListView's adapter count includes header and footer views, so content exists only once
        // it exceeds their sum.
        MuaTestRunner.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        ListAdapter adapter = list.getAdapter();
        for (int k = list.getHeaderViewsCount(); k < adapter.getCount() - list.getFooterViewsCount(); k++) {
            // With a null convertView, getView inflates a fresh row outside the list. Its click
            // listeners still fire, and the intents they start are recorded on the screen's
            // shadow.
            View row = adapter.getView(k, null, list);
            row.findViewById(R.id.iv_show).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ShowDetailActivity.class.getName(), next.getComponent().getClassName());
            if (!"s1".equals(next.getStringExtra(ShowDetailActivity.ARG_ID))) {
                continue;
            }
            // s1 was starred by u2 and u4: each avatar opens its user, filled from the users list.
            GridView grid = (GridView) row.findViewById(R.id.gv_star_users);
            List<String> names = new ArrayList<>();
            for (int a = 0; a < grid.getAdapter().getCount(); a++) {
                grid.getAdapter().getView(a, null, grid).performClick();
                User user = (User) shadowOf(screen).getNextStartedActivity().getSerializableExtra(UserDetailActivity.ARG_BEAN);
                names.add(user.getName());
            }
            assertTrue(names.toString(), names.contains("豆豆爸爸") && names.contains("糖糖妈"));
            assertEquals(names.size() + "人亲过", ((TextView) row.findViewById(R.id.tv_stared_number)).getText().toString());
            return;
        }
        throw new AssertionError("no row for s1");
    }
}
