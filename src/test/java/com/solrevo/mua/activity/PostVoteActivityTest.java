/*
 * Drives the vote post screen as u1 for topic t6. A single filled option is refused with a toast.
 * Nine add clicks leave nine rows, and one filled row is then deleted. A picture is picked after a
 * cancelled pick. A publish whose picture file was removed fails with a toast. After the file is
 * recreated, publish finishes the screen and stores a show with category 50, the note, two choices
 * and the uploaded 640-wide picture.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.util.AsyncHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static com.solrevo.mua.PublishFixtures.photo;
import static com.solrevo.mua.PublishFixtures.publishFrom;
import static com.solrevo.mua.PublishFixtures.showsOf;
import static com.solrevo.mua.ScreenTestSupport.requestUri;
import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class PostVoteActivityTest {

    @Test
    public void postsTwoToNineOptionsAndAPictureAsCategory50() throws Exception {
        login("u1", "weixin");
        final PostVoteActivity vote = Robolectric.buildActivity(PostVoteActivity.class, publishFrom("t6")).setup().get();
        View root = vote.findViewById(android.R.id.content);
        ViewGroup options = (ViewGroup) vote.findViewById(R.id.layout_vote_items);
        ((EditText) options.getChildAt(0).findViewById(R.id.edit)).setText("母乳");
        withText(root, "发布").performClick();
        // Only one filled option makes the publish button refuse with this toast and send nothing.
        assertEquals("至少需要两个选项", ShadowToast.getTextOfLatestToast());

        // Row 0 already exists, so nine clicks ending at nine rows shows the list is capped at
        // nine.
        for (int i = 0; i < 9; i++) {
            withText(root, "添加选项").performClick();
        }
        assertEquals(9, options.getChildCount());
        ((EditText) options.getChildAt(1).findViewById(R.id.edit)).setText("混合");
        ((EditText) options.getChildAt(2).findViewById(R.id.edit)).setText("奶粉");
        // Deleting the row filled with 混合 leaves 母乳 and 奶粉 as the only filled rows, which matches
        // the two stored choices with 奶粉 second.
        withText(options.getChildAt(1), "删除").performClick();

        // backing out of the picker keeps the screen
        withText(root, "添加图片").performClick();
        // A cancelled picker result with null data must not end the screen.
        shadowOf(vote).receiveResult(shadowOf(vote).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(vote.isFinishing());
        withText(root, "添加图片").performClick();
        Intent picker = shadowOf(vote).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("milk.jpg", 640, 480));
        // The picker hands back file paths in the "select_result" string list.
        shadowOf(vote).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = (RecyclerView) vote.findViewById(R.id.recyclerview);
        assertEquals("file://" + paths.get(0), requestUri((SimpleDraweeView) strip.getChildAt(0)).toString());
        ((EditText) vote.findViewById(R.id.edit_note)).setText("你家喝什么？");

        // a picture that fails to upload (gone from the device) fails the post, which says so
        new File(paths.get(0)).delete();
        // The picture file was deleted just before, so its upload fails and the whole post fails
        // without finishing the screen.
        withText(root, "发布").performClick();
        MuaTestRunner.waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(vote.isFinishing());
        // Recreates milk.jpg at 640x480 so the retry can upload it.
        photo("milk.jpg", 640, 480);
        withText(root, "发布").performClick();
        MuaTestRunner.waitFor(vote::isFinishing);
        Show show = showsOf("u1").get(0);
        assertEquals(50, show.getCategory());
        assertEquals("你家喝什么？", show.getNote());
        assertEquals(2, show.getChoices().size());
        assertEquals("奶粉", show.getChoices().get(1).text);
        // The stored picture URL points at the upload host, and its width comes from the 640x480
        // file.
        assertTrue(show.getPics().get(0).getPic().startsWith(AsyncHttpUtil.UPLOAD_IMAGE));
        assertEquals(640, (int) show.getPics().get(0).getW());
    }
}
