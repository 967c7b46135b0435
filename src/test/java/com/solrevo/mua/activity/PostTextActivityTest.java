package com.solrevo.mua.activity;

import android.os.Looper;
import android.widget.EditText;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Show;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solrevo.mua.PublishFixtures.publishFrom;
import static com.solrevo.mua.PublishFixtures.showsOf;
import static com.solrevo.mua.SignInFixtures.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class PostTextActivityTest {

    @Test
    public void sendsTheNoteToTheTopic() {
        login("u4", "weixin");
        final PostTextActivity post = Robolectric.buildActivity(PostTextActivity.class, publishFrom("t3")).setup().get();
        // An empty note sends nothing and keeps the screen.
        shadowOf(post).clickMenuItem(R.id.btn_ok);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(post.isFinishing());

        ((EditText) post.findViewById(R.id.edit_diary)).setText("今天讲了三只小猪");
        shadowOf(post).clickMenuItem(R.id.btn_ok);
        MuaTestRunner.waitFor(post::isFinishing);
        Show show = showsOf("u4").get(0);
        assertEquals("今天讲了三只小猪", show.getNote());
        assertEquals(10, show.getCategory());
    }
}
