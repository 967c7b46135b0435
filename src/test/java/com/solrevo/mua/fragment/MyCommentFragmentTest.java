/*
 * Robolectric tests of MyCommentFragment inside a bare FragmentActivity. The first test signs in,
 * waits for a known comment, checks the adapter's avatar handling when a row view is reused, then
 * taps a row, sends a reply and reads that reply back through the MsgServer callback API. The
 * second test checks that a pull made while the first load is running adds no request, and that a
 * later pull on an empty list makes exactly one. pull() takes the fragment's listener out of
 * SwipeRefreshLayout by reflection, so the test can call it the way a real pull would.
 */
package com.solrevo.mua.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.adapter.MyCommentAdapter;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MsgServer;
import com.solrevo.mua.api.pojo.message.ShowComments;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.bean.UserBean;
import com.solrevo.mua.view.LoadmoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.requests;
import static com.solrevo.mua.fragment.MyNoticeFragmentTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(MuaTestRunner.class)
public class MyCommentFragmentTest {

    @Test
    public void listsCommentsAndRepliesToTheCommenter() {
        login("u1", "weibo");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and builds its view at once, so the findViewById calls
        // that follow can find its views.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCommentFragment()).commitNow();
        final ListView list = (ListView) host.findViewById(R.id.lv_content);
        // find returns -1 until a row shows that text, so this waits for the server's comments to
        // reach the adapter.
        MuaTestRunner.waitFor(() -> find(list, R.id.tv_message_note, "好可爱！") >= 0);
        int pos = find(list, R.id.tv_message_note, "好可爱！");
        // Passing null as convertView makes a new row that is not attached to the list. The same
        // view is later handed to performItemClick.
        View row = list.getAdapter().getView(pos, null, list);
        assertEquals("豆豆爸爸", ((TextView) row.findViewById(R.id.tv_message_title)).getText().toString());
        // The commenter's row, recycled for a sender with an avatar, keeps no tap on its avatar.
        UserBean sender = new UserBean();
        sender.setAvatar("http://example.com/a.png");
        MessageBean withAvatar = new MessageBean();
        withAvatar.setFromUserBean(sender);
        // A separate adapter over two messages: the real comment and a message whose sender has an
        // avatar.
        MyCommentAdapter adapter = new MyCommentAdapter(host, Arrays.asList((MessageBean) list.getAdapter().getItem(pos), withAvatar));
        // Row 0's view is passed as convertView for position 1, so the adapter rebinds that view.
        // The check is that the avatar ends up with no click listener after the rebind.
        View recycled = adapter.getView(1, adapter.getView(0, null, list), list);
        assertFalse(recycled.findViewById(R.id.civ_avatar).hasOnClickListeners());

        // A tap opens the reply bar aimed at the commenter; sending puts the reply on the show.
        list.performItemClick(row, pos, pos);
        View bar = host.findViewById(R.id.ll_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextView edit = (TextView) host.findViewById(R.id.edt_commend);
        // The hint is built from the commenter's name shown in the row title.
        assertEquals("回复豆豆爸爸:", edit.getHint().toString());
        edit.setText("谢谢豆豆爸爸");
        host.findViewById(R.id.tv_send).performClick();
        // The bar is hidden once sending is done. The text box must be empty by then.
        MuaTestRunner.waitFor(() -> bar.getVisibility() == View.GONE);
        assertEquals("", edit.getText().toString());

        // The reply reaches the commenter's list of comments to them.
        final List<ShowComments> toU2 = new ArrayList<>();
        // failure does nothing, so a failed call leaves toU2 empty and the wait below never sees
        // its condition met.
        Agent.build(MsgServer.class).getComment("u2", null, new Callback<MsgServer.CommentResults>() {
            @Override
            public void success(MsgServer.CommentResults results, Response response) {
                // The callback fills a final list that the waiting lambda can read.
                toU2.addAll(results.results);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        MuaTestRunner.waitFor(() -> !toU2.isEmpty());
        assertEquals("谢谢豆豆爸爸", toU2.get(0).body);
        assertEquals("s1", toU2.get(0).showId);
        assertEquals("u1", toU2.get(0).userId);
    }

    /** The pull listener the fragment gave its swipe layout. */
    public static SwipeRefreshLayout.OnRefreshListener pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private field mListener of the support library class. If that field is
        // missing, getDeclaredField throws NoSuchFieldException, which reaches the caller.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
    }

    @Test
    public void pullAsksOnceAtATimeAndStopsOnAnEmptyList() throws Exception {
        // A new user with no shows, so the server has nothing to list for them.
        String uid = UserHomeFragmentTest.newUser("quiet", 0);
        login(uid, "weixin");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCommentFragment()).commitNow();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) host.findViewById(R.id.sr_container);
        final LoadmoreListView list = (LoadmoreListView) host.findViewById(R.id.lv_content);
        // A pull while the first page loads asks for nothing more.
        pull(swipe).onRefresh();
        // An empty footer text is how this list shows that the first load ended with no items.
        MuaTestRunner.waitFor(() -> list.loadMoreView.getText().length() == 0);
        // Sets refreshing by hand, as a real pull would. The wait below then passes only once the
        // fragment clears it.
        swipe.setRefreshing(true);
        pull(swipe).onRefresh();
        MuaTestRunner.waitFor(() -> !swipe.isRefreshing());
        // Two requests: the first page and the second pull. The pull made during loading added
        // none.
        assertEquals(2, requests("GET /api/users/" + uid + "/showcomments"));
    }
}
