/*
 * Checks the experience page: it opens from an Experience bean fetched from the server and shows
 * the web page, the related shows and the comments in one RecyclerView, where the signed-in user
 * can comment, reply and delete; the second test checks that comments come in pages of ten and
 * that the next page is taken in once. The helpers fetch the bean and server comments, find a
 * laid-out comment row by its text, and type and send from the comment bar.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Comment;
import com.solrevo.mua.api.pojo.Experience;
import com.solrevo.mua.provider.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.solrevo.mua.ScreenTestSupport.*;
import static com.solrevo.mua.SignInFixtures.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class ExperienceDetailActivityTest {

    /**
     * Searches only the first page the server returns; an id not on it fails the test.
     */
    private static Experience experience(String id) {
        for (Experience e : Agent.getExperienceServer().getPage(null, null).getExperiences()) {
            if (id.equals(e.getId())) {
                return e;
            }
        }
        throw new AssertionError("no experience " + id);
    }

    /**
     * Only children currently laid out are searched, so null can mean off-screen as well as
     * absent; children without R.id.tv_comment, such as the web page, are skipped.
     */
    private static View row(RecyclerView rv, String text) {
        for (int k = 0; k < rv.getChildCount(); k++) {
            TextView comment = (TextView) rv.getChildAt(k).findViewById(R.id.tv_comment);
            if (comment != null && text.equals(comment.getText().toString())) {
                return rv.getChildAt(k);
            }
        }
        return null;
    }

    /**
     * Reads e1's comments from the server, not the screen, so tests can check both sides; only the
     * first result page is searched.
     */
    private static Comment onServer(String body) {
        for (Comment c : Agent.getExperienceServer().comments("e1", null).getResults()) {
            if (body.equals(c.getBody())) {
                return c;
            }
        }
        return null;
    }

    private static void send(View bar, String text) {
        ((EditText) bar.findViewById(R.id.edit_comment)).setText(text);
        bar.findViewById(R.id.textview_send).performClick();
    }

    @Test
    public void pageShowsAndCommentsThenCommentReplyAndDelete() {
        login("u4", "weibo");
        Experience exp = experience("e1");
        Activity from = caller();
        ExperienceDetailActivity.startByBean(from, exp);
        ExperienceDetailActivity page = Robolectric.buildActivity(ExperienceDetailActivity.class, started(from)).setup().get();
        final RecyclerView rv = (RecyclerView) page.findViewById(R.id.recyclerview);
        MuaTestRunner.waitFor(() -> row(rv, "很有用，收藏了") != null);

        // Child 0 is the WebView; its URL ends with the experience's updated value, so a changed
        // value gives a different URL.
        WebView web = (WebView) rv.getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(Constants.PAGE_URL + "experience/e1?" + exp.getUpdated(), url);
        // The shadow WebView does not finish loading by itself, so the client's onPageFinished is
        // called by hand and the clock run 500 ms before the list is expected to be visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, rv.getVisibility());

        // the related show opens from its thumbnail
        ViewGroup shows = (ViewGroup) rv.getChildAt(1).findViewById(R.id.layout_shows);
        assertEquals(1, shows.getChildCount());
        shows.getChildAt(0).performClick();
        Intent show = shadowOf(page).getNextStartedActivity();
        assertEquals("s3", show.getStringExtra(ShowDetailActivity.ARG_ID));

        View bar = page.findViewById(R.id.comment_bar);
        send(bar, "谢谢分享");
        // Waits until the comment is both on screen and on the server.
        MuaTestRunner.waitFor(() -> row(rv, "谢谢分享") != null && onServer("谢谢分享") != null);

        // a tap on someone else's comment answers them
        row(rv, "很有用，收藏了").performClick();
        // The hint uses an ASCII colon and a trailing space, while the posted row below reads "回复
        // 豆豆爸爸：不客气" with a full-width colon.
        assertEquals("回复 豆豆爸爸: ", ((EditText) bar.findViewById(R.id.edit_comment)).getHint().toString());
        send(bar, "不客气");
        MuaTestRunner.waitFor(() -> row(rv, "回复 豆豆爸爸：不客气") != null);
        assertEquals("豆豆爸爸", onServer("不客气").getReferUserName());

        // a long press on one's own comment deletes it
        assertTrue(row(rv, "谢谢分享").performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the long-press menu deletes; the toast is there at once, while the row and the
        // server record go only later, hence the wait.
        shadowOf(dialog).clickOnItem(0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        MuaTestRunner.waitFor(() -> row(rv, "谢谢分享") == null && onServer("谢谢分享") == null);
    }

    @Test
    public void commentsComeInPagesOfTen() throws Exception {
        // A one-element array lets the anonymous callback count; each comment waits for its own
        // success, so they are posted in order with 第1条 the oldest.
        final int[] posted = {0};
        for (int k = 1; k <= 12; k++) {
            final int count = k;
            Agent.getCommentServer().put("第" + k + "条", "u1", null, null, "e3", null, null, new Callback<Comment>() {
                @Override
                public void success(Comment comment, Response response) {
                    posted[0]++;
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            MuaTestRunner.waitFor(() -> posted[0] == count);
        }
        Activity from = caller();
        ExperienceDetailActivity.startByBean(from, experience("e3"));
        ExperienceDetailActivity page = Robolectric.buildActivity(ExperienceDetailActivity.class, started(from)).setup().get();
        final RecyclerView rv = (RecyclerView) page.findViewById(R.id.recyclerview);
        // the page, the shows, the header and the newest ten; the last one shown asks for the rest
        MuaTestRunner.waitFor(() -> rv.getAdapter().getItemCount() >= 3 + 10);
        // while that page loads the last row is shown again: the page comes in once
        final CountDownLatch hold = new CountDownLatch(1);
        // Blocks AsyncTask's serial executor until hold is released, so work queued there behind
        // it cannot finish while the last row is scrolled to and bound again.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        rv.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        // A task queued after the blocker runs only once everything ahead of it has, so awaiting
        // it lets the serial executor drain before the count is read.
        final CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        loaded.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // 3 fixed rows plus all 12 comments: the second page added only the remaining 2, not a
        // second copy.
        assertEquals(3 + 12, rv.getAdapter().getItemCount());
        // Position 3 + 11 = 14 is the last row, which holds the oldest comment, 第1条.
        rv.scrollToPosition(3 + 11);
        MuaTestRunner.waitFor(() -> row(rv, "第1条") != null);
    }
}
