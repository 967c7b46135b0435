/*
 * Checks the two-person chat screen: messages are first sent through the app's PmServer, then the
 * screen is opened as the receiver and must page older messages in on scroll, send a reply with a
 * progress bar, and reload when a new-message broadcast arrives. The send helper is public and is
 * reused by ChatActivityTest.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.PmServer;
import com.solrevo.mua.api.pojo.message.Message;
import com.solrevo.mua.broadcast.MessageBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.requests;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class Chat2ActivityTest {

    /** Sends messages one after another from one user to another through the app's PmServer. */
    public static void send(String from, String to, String... bodies) {
        for (String body : bodies) {
            // A fresh counter per body, and the wait for it to reach 1, make each send finish
            // before the next starts, so the server gets them in the given order; a failure never
            // counts, so waitFor then fails the test once its time runs out.
            final AtomicInteger sent = new AtomicInteger();
            Agent.build(PmServer.class).send(from, to, body, new Callback<Message>() {
                @Override
                public void success(Message message, Response response) {
                    sent.incrementAndGet();
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            MuaTestRunner.waitFor(() -> sent.get() == 1);
        }
    }

    /**
     * Null while the row at pos has no view holder, i.e. is not laid out yet, which shows() treats
     * as not matching.
     */
    private static String textAt(RecyclerView list, int pos) {
        RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(pos);
        return vh == null ? null : ((TextView) vh.itemView.findViewById(R.id.tv_chat_content)).getText().toString();
    }

    private static boolean shows(RecyclerView list, int count, int pos, String body) {
        // The main looper's clock runs a little on each poll so that posted layout and adapter
        // work happens before the check.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        return list.getAdapter().getItemCount() == count && body.equals(textAt(list, pos));
    }

    @Test
    public void sessionPagesSendsAndReloadsOnNewMessage() {
        // Eleven messages, #0 to #10, one more than a page of ten, so exactly one older page is
        // needed.
        String[] older = new String[11];
        for (int k = 0; k < older.length; k++) {
            older[k] = "u2 to u4 #" + k;
        }
        send("u2", "u4", older);
        login("u4", "weibo");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Chat2Activity.start(host, "u2", "豆豆爸爸");
        Intent started = shadowOf(host).getNextStartedActivity();
        final Chat2Activity chat = Robolectric.buildActivity(Chat2Activity.class, started).setup().get();
        assertEquals("豆豆爸爸", chat.getSupportActionBar().getTitle());
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerview);

        // The first page holds the 10 newest; the oldest comes with the page before the 10th,
        // asked for once when the 10th is scrolled into view at the top.
        String olderPage = "GET /api/pmessages/session?limit=10&me=u4&other=u2&before=";
        // Baseline of older-page requests: loading the first page must leave it unchanged, and the
        // whole scroll must add exactly one.
        int asked = requests(olderPage);
        MuaTestRunner.waitFor(() -> shows(list, 10, 0, "u2 to u4 #10"));
        assertEquals(asked, requests(olderPage));
        list.scrollToPosition(9);
        MuaTestRunner.waitFor(() -> shows(list, 11, 9, "u2 to u4 #1"));
        // Position 10 exists only once the older page has been appended, giving 11 rows.
        list.scrollToPosition(10);
        MuaTestRunner.waitFor(() -> shows(list, 11, 10, "u2 to u4 #0"));
        assertEquals(asked + 1, requests(olderPage));
        // Back to the top, where the newest message and the reply to be sent appear at position 0.
        list.scrollToPosition(0);

        ((EditText) chat.findViewById(R.id.edit_comment)).setText("u4 answers");
        chat.findViewById(R.id.textview_send).performClick();
        // The progress bar shows at once on the tap and hides when the send ends; the emptied
        // input then shows the send went through.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.progressBar).getVisibility());
        MuaTestRunner.waitFor(() -> chat.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_comment)).getText().toString());
        // The reply is added to the list in place: 11 rows plus one make 12.
        MuaTestRunner.waitFor(() -> shows(list, 12, 0, "u4 answers"));

        send("u2", "u4", "u2 again");
        chat.sendBroadcast(new Intent(MessageBroadcast.ACTION_NEW_MESSAGE));
        // The reload replaces the list with the newest page from the server, the sent one included.
        MuaTestRunner.waitFor(() -> shows(list, 10, 0, "u2 again"));
        // The reload keeps only the newest page, so the count drops from 12 to 10, with the
        // broadcast message at 0 ahead of the reply.
        assertEquals("u4 answers", textAt(list, 1));
    }
}
