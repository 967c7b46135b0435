/*
 * Tests the news tab of the main screen for a signed-in user who follows another user. The list
 * holds a check-in bar, the followed user's shows loaded a page at a time, and a footer. The test
 * pages to the end, comments on and shares a card, then follows the check-in bar's links and the
 * search button. The helpers newUser, follow and login set up the server and the local sign-in
 * before MainActivity is built, so the first feed request already sees the follow.
 */
package com.solrevo.mua.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.ArticleActivity;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.activity.SearchActivity;
import com.solrevo.mua.activity.TopUserActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.nextStarted;
import static com.solrevo.mua.SignInFixtures.requests;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.SignInFixtures.withText;
import static com.solrevo.mua.fragment.UserHomeFragmentTest.follow;
import static com.solrevo.mua.fragment.UserHomeFragmentTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class FriendNewsFragmentTest {

    private static String next(ShadowActivity act) {
        // Takes the next intent started by the activity and returns its target class name.
        return act.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void feedOfFollowedUsers() throws Exception {
        String star = newUser("star", 11);
        String fan = newUser("fan", 0);
        follow(fan, star);
        login(fan, "weixin");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The news tab's fragment is added under the tag main_2.
        View news = main.getSupportFragmentManager().findFragmentByTag("main_2").getView();
        // LoadMoreRecycler wraps the actual RecyclerView, which holds the adapter and the rows.
        final RecyclerView list = ((LoadMoreRecycler) news.findViewById(R.id.recyclerview)).getRecyclerView();
        // The check-in bar, a full page of 10 and the footer; the footer brings the last one, once.
        MuaTestRunner.waitFor(() -> list.getAdapter().getItemCount() >= 12);
        // Scrolling to the footer asks for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Thirteen items are the bar, eleven shows and the footer, which means the second page
        // brought the one show left.
        MuaTestRunner.waitFor(() -> list.getAdapter().getItemCount() == 13);
        // Exactly two feed requests: after the short second page the list stops asking.
        assertEquals(2, requests("GET /api/users/" + fan + "/followedShows"));
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View card = list.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 is the newest show of the followed user, with suffix 10.
        assertEquals("note10", text(card, R.id.textview_desc));
        assertEquals("star", text(card, R.id.textview_name));

        // Comment from the card: the bar sends it and the card counts it.
        card.findViewById(R.id.btn_show_comment).performClick();
        View bar = news.findViewById(R.id.comment_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) bar.findViewById(R.id.edit_comment)).setText("好可爱");
        bar.findViewById(R.id.textview_send).performClick();
        // The row is looked up again by position because it may be rebound after the count
        // changes.
        MuaTestRunner.waitFor(() -> text(list.findViewHolderForAdapterPosition(1).itemView, R.id.btn_show_comment).equals("评论1"));
        // The comment is read back from the server on the star's first show to confirm it was
        // stored there.
        Show shown = Agent.getShowServer().myShow(star, 0, null, null, 1).get(0);
        assertEquals("好可爱", Agent.getShowServer().comments(shown.getId(), null).getResults().get(0).getBody());

        // Share to WeChat from the card.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_show_share).performClick();
        // The share button opens a dialog listing targets, and the test taps the WeChat friend
        // entry by its text.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        withText(share.getWindow().getDecorView(), "微信好友").performClick();
        // The WeChat request is started from the application, so it is read there rather than from
        // the main screen.
        assertEquals(WXEntryActivity.class.getName(), nextStarted(main.getApplication()).getComponent().getClassName());

        // The links of the check-in bar, and search.
        View head = list.findViewHolderForAdapterPosition(0).itemView;
        ShadowActivity shadow = shadowOf(main);
        head.findViewById(R.id.btn_checkin).performClick();
        Intent checkin = shadow.getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), checkin.getComponent().getClassName());
        // The check-in and lottery pages are web pages in ArticleActivity, with URLs ending in the
        // signed-in user's id.
        assertTrue(checkin.getStringExtra(ArticleActivity.ARG_URL).endsWith("daily/checkin/" + fan));
        head.findViewById(R.id.btn_imluck).performClick();
        assertTrue(shadow.getNextStartedActivity().getStringExtra(ArticleActivity.ARG_URL).endsWith("daily/lottery/" + fan));
        head.findViewById(R.id.btn_topuser).performClick();
        assertEquals(TopUserActivity.class.getName(), next(shadow));
        // The search button belongs to the fragment's own view, not to the list header.
        news.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(shadow));
    }
}
