/*
 * Checks the text post screen for topic t3 as user u4. An empty note sends nothing, and a send to
 * the topic "gone" fails while keeping both the screen and the note. A real send finishes the
 * screen and stores a show with the note and category 10.
 */
package com.solrevo.mua.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Show;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.solrevo.mua.PublishFixtures.publishFrom;
import static com.solrevo.mua.PublishFixtures.showsOf;
import static com.solrevo.mua.SignInFixtures.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class PostTextActivityTest {

    @Test
    public void sendsTheNoteToTheTopic() throws Exception {
        login("u4", "weixin");
        final PostTextActivity post = Robolectric.buildActivity(PostTextActivity.class, publishFrom("t3")).setup().get();
        // An empty note sends nothing and keeps the screen.
        shadowOf(post).clickMenuItem(R.id.btn_ok);
        // Idling the main looper runs anything the click posted before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(post.isFinishing());

        // A send that fails (the topic is gone) keeps the screen and the note.
        final PostTextActivity gone = Robolectric.buildActivity(PostTextActivity.class,
                new Intent(post, PostTextActivity.class).putExtra(PostTextActivity.ARG_TOPIC, "gone")).setup().get();
        ((EditText) gone.findViewById(R.id.edit_diary)).setText("今天讲了三只小猪");
        shadowOf(gone).clickMenuItem(R.id.btn_ok);
        // The send runs on AsyncTask's serial executor, which runs tasks one at a time. Queueing a
        // countdown there and waiting up to 10 s ensures the failed send is done, and the idle
        // that follows then delivers its result.
        final CountDownLatch sent = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        sent.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gone.isFinishing());
        assertEquals("今天讲了三只小猪", ((EditText) gone.findViewById(R.id.edit_diary)).getText().toString());

        ((EditText) post.findViewById(R.id.edit_diary)).setText("今天讲了三只小猪");
        shadowOf(post).clickMenuItem(R.id.btn_ok);
        // A successful send is seen only as the screen finishing, so the test polls for that.
        MuaTestRunner.waitFor(post::isFinishing);
        Show show = showsOf("u4").get(0);
        assertEquals("今天讲了三只小猪", show.getNote());
        // A text note is stored with category 10.
        assertEquals(10, show.getCategory());
    }
}
