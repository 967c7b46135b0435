/*
 * Builds the age-grouped goods screen from two goods groups passed in the intent, giving one tab
 * per group. It checks that binding the last goods of a section requests the next page of that
 * section, and that binding it twice only asks once. Tapping a goods opens its detail screen. The
 * page request is matched by counting logged server requests by their exact method and query.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Explorer3;
import com.solrevo.mua.api.pojo.Goods;
import com.solrevo.mua.fragment.UserHomeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static com.solrevo.mua.SignInFixtures.requests;
import static com.solrevo.mua.SignInFixtures.rowWith;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h2400dp")
@RunWith(MuaTestRunner.class)
public class GoodsAgeActivityTest {

    /**
     * Parses one group from JSON so that the test builds the same beans the server would send.
     */
    private static Explorer3.GoodsGroup group(String json) {
        return new Gson().fromJson(json, Explorer3.GoodsGroup.class);
    }

    @Test
    public void tabsPerGroupPageOnAndOpenTheGoods() {
        ArrayList<Explorer3.GoodsGroup> groups = new ArrayList<>();
        // The first group holds only goods g1, and the second holds none, so the pager has two
        // pages.
        groups.add(group("{\"id\":\"age0\",\"title\":\"0-1岁\",\"goodses\":[{\"id\":\"g1\",\"title\":\"安抚小熊\","
                + "\"price\":\"89.00\",\"pics\":[{\"pic\":\"http://img.example/g1.jpg\"}]}]}"));
        groups.add(group("{\"id\":\"age1\",\"title\":\"1-3岁\",\"goodses\":[]}"));
        GoodsAgeActivity activity = Robolectric.buildActivity(GoodsAgeActivity.class, new Intent()
                .putExtra(GoodsAgeActivity.ARG_BEANS, groups)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());

        // binding the last goods asks for the next page of its section after it
        final RecyclerView grid = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview);
        // A count of 2 means a second page, found after g1, added the goods with this title. The
        // test later shows that this goods is g2.
        MuaTestRunner.waitFor(() -> grid.getAdapter().getItemCount() == 2
                && withText(grid, "宽口奶瓶") != null);
        // The page request asks for goods before the last id shown, with a limit of 10.
        assertTrue(requests("GET /api/goods/byAge?ageSection=age0&before=g1&limit=10") > 0);
        // bound twice before its page is in, the last goods asks for that page once
        UserHomeFragmentTest.drainTasks();
        int asked = requests("GET /api/goods/byAge?ageSection=age0&before=g2");
        // Position 1, now the last goods, is bound twice on fresh holders without draining between
        // the binds, so the second bind comes while the first request is unanswered.
        grid.getAdapter().bindViewHolder(grid.getAdapter().createViewHolder(grid, 0), 1);
        grid.getAdapter().bindViewHolder(grid.getAdapter().createViewHolder(grid, 0), 1);
        UserHomeFragmentTest.drainTasks();
        // Exactly one more request means the second bind was not sent as a duplicate.
        assertEquals(asked + 1, requests("GET /api/goods/byAge?ageSection=age0&before=g2"));

        rowWith(grid, "宽口奶瓶").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the whole Goods bean under ARG_BEAN, not only its id.
        assertEquals("g2", ((Goods) detail.getSerializableExtra(GoodsDetailActivity.ARG_BEAN)).getId());
    }
}
