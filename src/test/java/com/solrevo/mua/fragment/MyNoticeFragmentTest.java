/*
 * Tests of MyNoticeFragment. The first test checks that notices load from the server into the
 * list, are saved through the ORMLite DatabaseHelper, and that a row opens the show and its avatar
 * opens the sender's page. find() is also used by MyCommentFragmentTest. The second test repeats
 * the comment list's pull checks against the notify endpoint, where the end of the list shows a
 * footer text instead of an empty one.
 */
package com.solrevo.mua.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.ShowDetailActivity;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.db.DatabaseHelper;
import com.solrevo.mua.view.LoadmoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class MyNoticeFragmentTest {

    /** The adapter position of the first row whose view shows text under id, or -1. */
    static int find(ListView list, int id, String text) {
        // Builds a new view for each position with a null convertView, so it checks what the
        // adapter would show, not what is on screen. Each position costs one new row view.
        ListAdapter adapter = list.getAdapter();
        for (int k = 0; k < adapter.getCount(); k++) {
            View row = adapter.getView(k, null, list);
            // Rows without a view under id are skipped. A view that has the id is taken to be a
            // TextView.
            if (row != null && row.findViewById(id) != null
                    && text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                // Only the first match counts: if rows 3 and 5 both match, the result is 3.
                return k;
            }
        }
        return -1;
    }

    @Test
    public void listsNoticesFromServerAndStoresThem() {
        login("u1", "weibo");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyNoticeFragment()).commitNow();
        final ListView list = (ListView) host.findViewById(R.id.lv_content);
        // Category 40: the sender's name before the body.
        final String starTitle = "豆豆爸爸亲了你的照片";
        MuaTestRunner.waitFor(() -> find(list, R.id.tv_message_title, starTitle) >= 0);

        // The same DatabaseHelper the app uses, so this reads what the fragment saved.
        DatabaseHelper db = OpenHelperManager.getHelper(host, DatabaseHelper.class);
        // Notice n2 is the one shown with starTitle. Its category, show and sender were all saved.
        MessageBean stored = db.getMessageDao().queryForId("n2");
        assertEquals(40, stored.getCategory());
        assertEquals("s1", stored.getShowId());
        assertEquals("u2", stored.getFromUserId());
        // n1 was saved as well, not only the notice the test looked at.
        assertTrue(db.getMessageDao().idExists("n1"));

        int pos = find(list, R.id.tv_message_title, starTitle);
        // The item click gets a new row view and uses pos as the id too.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ShowDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s1", next.getStringExtra(ShowDetailActivity.ARG_ID));

        // The avatar of a new row view for the same position opens the page of the notice's
        // sender.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.notice_avatar).performClick();
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u2", next.getStringExtra(UserDetailActivity.ARG_ID));
    }

    @Test
    public void pullAsksOnceAtATimeAndStopsOnAnEmptyList() throws Exception {
        String uid = UserHomeFragmentTest.newUser("quiet", 0);
        login(uid, "weixin");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyNoticeFragment()).commitNow();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) host.findViewById(R.id.sr_container);
        final LoadmoreListView list = (LoadmoreListView) host.findViewById(R.id.lv_content);
        // A pull while the first page loads asks for nothing more.
        MyCommentFragmentTest.pull(swipe).onRefresh();
        // This footer text marks the end of the list for this fragment. The comment list shows an
        // empty footer instead.
        MuaTestRunner.waitFor(() -> list.loadMoreView.getText().toString().equals("加载完毕"));
        // Set by hand so the wait below passes only after the fragment ends the second pull.
        swipe.setRefreshing(true);
        MyCommentFragmentTest.pull(swipe).onRefresh();
        MuaTestRunner.waitFor(() -> !swipe.isRefreshing());
        // Two requests: the first page and the second pull.
        assertEquals(2, requests("GET /api/users/" + uid + "/notify"));
    }
}
