/*
 * Checks the older chat screen, which keeps chats in a local ORMLite database: a message sent
 * beforehand from u3 to u2 must show as the last row and be stored with its sender and chat row,
 * and a reply typed on the screen must show at once as "刚刚" and then be stored with sender,
 * receiver and an object id.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.bean.ChatBean;
import com.solrevo.mua.bean.MessageBean;
import com.solrevo.mua.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.solrevo.mua.SignInFixtures.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class ChatActivityTest {

    /**
     * Selects the last adapter item so the list lays it out, idling the looper before and after
     * for posted work, then reads the last child's text; null while nothing is laid out, which the
     * wait treats as not yet.
     */
    private static String lastRow(ListView list) {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        if (list.getChildCount() == 0) {
            return null;
        }
        return ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_chat_content)).getText().toString();
    }

    @Test
    public void loadsStoresAndSendsThroughMessageControl() {
        Chat2ActivityTest.send("u3", "u2", "来自mua小助手的问候");
        login("u2", "weibo");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivity.buildIntent(host, "u3", "mua小助手")).setup().get();
        assertEquals("mua小助手", chat.getSupportActionBar().getTitle());
        final ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        MuaTestRunner.waitFor(() -> list.getAdapter().getCount() > 0 && "来自mua小助手的问候".equals(lastRow(list)));

        // The page is stored: the sender, the chat row (other id + my id) and the message.
        DatabaseHelper db = OpenHelperManager.getHelper(chat, DatabaseHelper.class);
        assertTrue(chat.getDatabasePath("mua.db").exists());
        // The chat row's id joins the other user's id and the signed-in user's: "u3" + "u2" gives
        // "u3u2".
        ChatBean row = db.getChatDao().queryForId("u3u2");
        assertEquals("来自mua小助手的问候", row.getLatestedMessage());
        assertEquals("u3", row.getOppositeUserObjectId());
        assertEquals("mua小助手", db.getUserDao().queryForId("u3").getName());
        assertEquals(1, db.getMessageDao().queryForEq("body", "来自mua小助手的问候").size());

        ((EditText) chat.findViewById(R.id.edt_commend)).setText("收到，谢谢");
        // Sent from a device west of UTC, the message is still "just now".
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is changed only around the click and restored in
        // finally, keeping it from leaking into later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            chat.findViewById(R.id.tv_send).performClick();
        } finally {
            TimeZone.setDefault(zone);
        }
        // Read with no waitFor, so the new row must be there right after the click and a short
        // looper idle.
        assertEquals("收到，谢谢", lastRow(list));
        assertEquals("刚刚", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_chat_date)).getText().toString());
        final DatabaseHelper helper = db;
        // The reply is stored only after the send completes, so this polls the message table
        // before checking its fields.
        MuaTestRunner.waitFor(() -> !helper.getMessageDao().queryForEq("body", "收到，谢谢").isEmpty());
        List<MessageBean> sent = db.getMessageDao().queryForEq("body", "收到，谢谢");
        assertEquals("u2", sent.get(0).getFromUserId());
        assertEquals("u3", sent.get(0).getToUserId());
        assertTrue(sent.get(0).getObjectId() != null);
        assertEquals("收到，谢谢", db.getChatDao().queryForId("u3u2").getLatestedMessage());
    }
}
