/*
 * Robolectric tests of the main screen's home tab, whose fragment tagged "main_1" holds
 * HotTopicFragment and Exp4Fragment as child pages. Each test builds MainActivity, gets a child
 * page through page(), and checks what the list shows, which requests the server logged, what
 * ACache holds and which activity a tap starts. texts() turns a view tree into its TextView
 * strings, so a title can be found anywhere on screen. The last test removes the home fragment
 * right after a refresh and then lets queued tasks and one second of main-looper time run; it has
 * no assertions and fails only if something throws.
 */
package com.solrevo.mua.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.ExperienceDetailActivity;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.server.StandInServer;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.solrevo.mua.SignInFixtures.requests;
import static com.solrevo.mua.SignInFixtures.rowWith;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// a tall screen, so that the whole first page and the list's end are laid out
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(MuaTestRunner.class)
public class HomeFeedsTest {

    /**
     * Depth-first walk that appends strings in child order. TextView subclasses such as Button and
     * EditText count too. A view that is neither a TextView nor a ViewGroup adds nothing.
     */
    static void texts(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Gives back a new list, so callers may keep or change it. Strings come in tree order, and
     * repeated texts appear once per view.
     */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    /**
     * Returns the first child fragment that is an instance of type, so subclasses also match.
     * Failing with an AssertionError puts the missing type in the test report instead of leaving a
     * null to fail later.
     */
    private Fragment page(MainActivity main, Class<?> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("main_1");
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void homeTopicsComeFromTheServerAndAreCached() {
        // setup() takes the activity through create, start, resume and visible, so the home tab
        // and its child pages exist before page() runs.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View list = page(main, HotTopicFragment.class).getView();
        assertTrue(list instanceof LoadMoreRecycler);
        // the list (not hot) topics, then the footer after the empty next page
        MuaTestRunner.waitFor(() -> texts(list).contains("睡前故事") && texts(list).contains("没有更多了"));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("母乳还是奶粉"));
        // The request log doubles as the failure message. The whole query must match, including
        // the order of the repeated topicCategory values.
        assertTrue(StandInServer.start().requests.toString(),
                StandInServer.start().requests.contains("GET /view/home?limit=10&topicCategory=0&topicCategory=10"
                        + "&topicCategory=20&topicCategory=30&topicCategory=40&topicCategory=50&before=1"));

        // The hot topics are checked in the cache, not on screen. If the key were absent, hot
        // would be null and size() would throw.
        ArrayList<?> hot = (ArrayList<?>) ACache.get(MuaApp.getAppContext()).getAsObject("27HotTopicFragmenthot");
        assertEquals(2, hot.size());
        assertEquals("春天去公园", ((Topic) hot.get(0)).getTitle());

        View row = withText(list, "睡前故事");
        // Climbs from the TextView to the row's root, the view the RecyclerView holds as a direct
        // child, so the click lands where a tap on the row would land.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only
        // activities started after this point.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t3", ((Topic) next.getSerializableExtra("bean")).getId());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void experiencesArePagedUnderDateHeaders() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View page = page(main, Exp4Fragment.class).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
        // The second condition shows that reaching the end of the three items asked for the page
        // before item e3.
        MuaTestRunner.waitFor(() -> list.getAdapter().getItemCount() == 3
                && StandInServer.start().requests.contains("GET /view/experience?limit=10&beforeId=e3&beforePublishAt=2016-01-15"));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("宝宝辅食添加顺序"));
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> headers =
                (StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The header is created and bound straight through the sticky-header adapter for position
        // 0. No sticky decoration has to draw it first.
        RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(list);
        headers.onBindHeaderViewHolder(header, 0);
        assertEquals("3月2日", ((TextView) header.itemView).getText().toString());

        rowWith(list, "宝宝辅食添加顺序").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ExperienceDetailActivity.class.getName(), next.getComponent().getClassName());

        // After a pull, the last row bound twice while its older page loads asks for that page once.
        UserHomeFragmentTest.drainTasks();
        String older = "GET /view/experience?limit=10&beforeId=e3";
        int asked = requests(older);
        ((Exp4Fragment) page(main, Exp4Fragment.class)).onRefresh();
        // Binding position 2, the last of the three items, twice in a row stands in for the last
        // row being bound again while its older page is still loading.
        list.getAdapter().bindViewHolder(list.getAdapter().createViewHolder(list, 0), 2);
        list.getAdapter().bindViewHolder(list.getAdapter().createViewHolder(list, 0), 2);
        UserHomeFragmentTest.drainTasks();
        // Exactly one more request means the second bind during the load asked for nothing.
        assertEquals(asked + 1, requests(older));
    }

    @Test
    public void leavingHomeAtOnceLeavesNoWorkBehind() throws Exception {
        // The heart jumps 1 s after the process's first home; the topics come after the screen is gone.
        java.lang.reflect.Field first = MainFragment.class.getDeclaredField("firstVisible");
        // The field is private, so it has to be made accessible before it can be set.
        first.setAccessible(true);
        // A null target works only because firstVisible is static.
        first.set(null, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((HotTopicFragment) page(main, HotTopicFragment.class)).onRefresh();
        // commitNow removes the home fragment at once, before the refresh's results or the delayed
        // jump can reach it.
        main.getSupportFragmentManager().beginTransaction().remove(main.getSupportFragmentManager().findFragmentByTag("main_1")).commitNow();
        UserHomeFragmentTest.drainTasks();
        // Moving the main looper on by one second lets the delayed heart jump run after its screen
        // is gone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }
}
