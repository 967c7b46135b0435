/*
 * Checks the photo grid screen for user u4 against the live server. It first fetches the user's
 * pictures straight through the API to learn the expected list. It then opens the grid and waits
 * until paging reaches its end, and uses the server's request log to confirm that the next page
 * was asked for with the last item's tokenAt. It also checks the three-column layout, the item
 * count with its footer, and the small-size image URIs of the first two cells. Last, it checks
 * that a refresh reloads the same pictures as new objects.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.store.pojo.ShowPics;
import com.solrevo.mua.server.StandInServer;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.view.ShowImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.solrevo.mua.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(MuaTestRunner.class)
public class PhotoGridActivityTest {

    /**
     * Reads the text in the second child of the recycler's last visible child, which is expected
     * to be the footer row; this only works once the footer is laid out as the last child.
     */
    private static String footerText(RecyclerView rv) {
        View footer = rv.getChildAt(rv.getChildCount() - 1);
        return ((TextView) ((android.view.ViewGroup) footer).getChildAt(1)).getText().toString();
    }

    @Test
    public void threeColumnsOfTheUsersPicturesPagedByTokenAt() throws Exception {
        // the user's pictures as the server has them now
        final List<ShowPics> expected = new ArrayList<>();
        // A null token asks for the first page, and the callback fills expected on another thread,
        // which is why the wait below polls until the list is non-empty.
        Agent.getShowServer().getPics("u4", null, new Callback<List<ShowPics>>() {
            @Override
            public void success(List<ShowPics> pics, Response response) {
                expected.addAll(pics);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        MuaTestRunner.waitFor(() -> !expected.isEmpty());
        // Two pictures are the minimum, because the test compares the first two cells side by
        // side.
        assertTrue(expected.size() >= 2);

        Activity from = caller();
        PhotoGridActivity.start(from, "u4");
        final PhotoGridActivity grid = Robolectric.buildActivity(PhotoGridActivity.class, started(from)).setup().get();
        final RecyclerView rv = ((LoadMoreRecycler) grid.findViewById(R.id.recyclerview)).getRecyclerView();
        // the first page, then the footer asks for the page after the last tokenAt, which is empty
        MuaTestRunner.waitFor(() -> "没有更多了".equals(footerText(rv)));
        // The follow-up page is asked for with before set to the last shown item's tokenAt; for
        // example, a last tokenAt of T means a logged GET containing before=T counts.
        String next = "before=" + expected.get(expected.size() - 1).getTokenAt();
        boolean asked = false;
        // toArray takes a snapshot of the log; each entry is URL-decoded because query values are
        // logged encoded.
        for (String request : StandInServer.start().requests.toArray(new String[0])) {
            request = URLDecoder.decode(request, "UTF-8");
            asked |= request.startsWith("GET /api/users/u4/pics?") && request.contains(next);
        }
        assertTrue(next, asked);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // The one extra adapter item is the footer row.
        assertEquals(expected.size() + 1, rv.getAdapter().getItemCount());
        View first = rv.getChildAt(0);
        View second = rv.getChildAt(1);
        // Equal tops and a larger left mean the first two cells share a row.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getLeft());
        // Each cell loads the first picture of its show, with the small-size suffix appended to
        // the URL.
        assertEquals(expected.get(0).getPics().get(0).getPic() + QiniuParam.SHOW_SMALL,
                requestUri((ShowImageView) first).toString());
        assertEquals(expected.get(1).getPics().get(0).getPic() + QiniuParam.SHOW_SMALL,
                requestUri((ShowImageView) second).toString());

        // a refresh starts over: the same pictures once, paging on again until the end
        final ShowPics shown = grid.pics.get(0);
        // The first object is kept before the refresh, so the wait can tell by identity when the
        // list has been replaced.
        grid.onRefresh();
        // until the refreshed page is in (new objects), the old list and footer still hold
        MuaTestRunner.waitFor(() -> "没有更多了".equals(footerText(rv)) && grid.pics.size() == expected.size()
                && grid.pics.get(0) != shown);
        // The same first id after a refresh shows that it restarts at the first page rather than
        // appending.
        assertEquals(expected.get(0).getId(), grid.pics.get(0).getId());
    }
}
