/*
 * Signs in as "u2" and checks posting a topic and then editing it. Backing out of the cover picker
 * must leave the screen open. The next pick must ask SelectorActivity for a single picture, and it
 * is answered with a local copy of an uploaded image. With a title, a note and the category "图文"
 * set, the form's last child posts the topic. The screen then finishes and opens the topic detail.
 * The stored topic must carry the typed text, category 20 and the same cover bytes. Reopening it
 * for editing shows the title disabled, and only the new description is saved.
 */
package com.solrevo.mua.topic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.common.selector.SelectorActivity;
import com.solrevo.mua.util.AsyncHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static com.solrevo.mua.ScreenTestSupport.*;
import static com.solrevo.mua.SignInFixtures.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class PostTopicActivityTest {

    @Test
    public void picksACoverPostsTheTopicAndOpensIt() throws Exception {
        login("u2", "weibo");
        Activity from = caller();
        PostTopicActivity.startBlank(from);
        // started(from) is the intent that startBlank fired, so the built activity receives
        // exactly those extras.
        final PostTopicActivity post = Robolectric.buildActivity(PostTopicActivity.class, started(from)).setup().get();
        final ShadowActivity shadow = shadowOf(post);

        // backing out of the picker keeps the screen
        post.findViewById(R.id.image).performClick();
        // A cancelled result with null data models the user backing out of the picker.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(post.isFinishing());
        post.findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(SelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The default of 0 makes a missing ARG_MAX fail; a value of 1 limits the cover to one
        // picture.
        assertEquals(1, pick.intent.getIntExtra("ARG_MAX", 0));
        // the picker hands back the path of a picture on the device
        byte[] picture = download(AsyncHttpUtil.UPLOAD_IMAGE + "topic/park.jpg");
        File cover = new File(post.getCacheDir(), "cover.jpg");
        Files.write(cover.toPath(), picture);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("ARG_PATH", new ArrayList<>(Collections.singletonList(cover.getPath()))));

        ((EditText) post.findViewById(R.id.edit_title)).setText("周末亲子手工");
        ((EditText) post.findViewById(R.id.edit_note)).setText("晒晒和宝宝一起做的手工");
        post.findViewById(R.id.btn_category).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // Clicks the dialog item whose text is "图文". If no item matches, nothing is clicked and
        // the category check below fails.
        for (int k = 0; k < items.getCount(); k++) {
            if ("图文".equals(items.getItem(k).toString())) {
                shadowOf(dialog).clickOnItem(k);
            }
        }
        assertEquals("图文", ((TextView) post.findViewById(R.id.text_topic_catagory)).getText().toString());

        ViewGroup form = (ViewGroup) post.findViewById(R.id.edit_note).getParent();
        // The post button is reached as the last child of the note field's parent, so reordering
        // that layout breaks this line.
        form.getChildAt(form.getChildCount() - 1).performClick();
        // The started activity is read only after the screen reports finishing.
        MuaTestRunner.waitFor(() -> post.isFinishing());
        Intent open = shadow.getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());

        Topic topic = Agent.getTopicServer().getTopic(open.getStringExtra(TopicDetailActivity.ARG_ID));
        assertEquals("周末亲子手工", topic.getTitle());
        assertEquals("晒晒和宝宝一起做的手工", topic.getDes());
        // 20 is the category value stored for "图文".
        assertEquals(20, topic.getCategory());
        assertArrayEquals(picture, download(topic.getCover()));

        // editing it changes only the description
        from = caller();
        PostTopicActivity.start(from, topic);
        final PostTopicActivity edit = Robolectric.buildActivity(PostTopicActivity.class, started(from)).setup().get();
        assertEquals("周末亲子手工", ((EditText) edit.findViewById(R.id.edit_title)).getText().toString());
        // The title is shown but disabled in edit mode.
        assertFalse(edit.findViewById(R.id.edit_title).isEnabled());
        ((EditText) edit.findViewById(R.id.edit_note)).setText("用纸杯做的小动物");
        form = (ViewGroup) edit.findViewById(R.id.edit_note).getParent();
        form.getChildAt(form.getChildCount() - 1).performClick();
        MuaTestRunner.waitFor(() -> edit.isFinishing());
        // Editing opens the same topic id instead of creating a new one.
        assertEquals(topic.getId(), shadowOf(edit).getNextStartedActivity().getStringExtra(TopicDetailActivity.ARG_ID));
        assertEquals("用纸杯做的小动物", Agent.getTopicServer().getTopic(topic.getId()).getDes());
    }
}
