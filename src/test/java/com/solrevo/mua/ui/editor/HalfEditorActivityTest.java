/*
 * A Robolectric test of the two-photo merge screen, run end to end. After sign-in, the screen
 * opens a picker capped at two photos and takes back two paths. It stacks them vertically, and on
 * 下一步 writes one merged file and starts EditorActivity on it. The test then builds that
 * EditorActivity from the same intent to check that it shows the file without opening a picker.
 */
package com.solrevo.mua.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static com.solrevo.mua.PublishFixtures.photo;
import static com.solrevo.mua.PublishFixtures.publishFrom;
import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class HalfEditorActivityTest {

    @Test
    public void mergesTwoPhotosAndOpensTheEditorOnTheResult() throws Exception {
        login("u1", "weixin");
        // setup runs create, start and resume, and by then the screen has already started the
        // picker, so getNextStartedActivity can return it.
        HalfEditorActivity half = Robolectric.buildActivity(HalfEditorActivity.class, publishFrom("t2")).setup().get();
        Intent picker = shadowOf(half).getNextStartedActivity();
        // The default of 0 makes the check fail if the cap extra is missing.
        assertEquals(2, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("left.jpg", 600, 800));
        paths.add(photo("right.jpg", 800, 600));
        // receiveResult hands the list back to the screen as the picker's OK result under
        // "select_result".
        shadowOf(half).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // The list order decides which slot each photo takes: the second path ends up in
        // editor_img_b.
        assertEquals(paths.get(1), half.findViewById(R.id.editor_img_b).getTag());

        half.findViewById(R.id.btn_vert).performClick();
        // Running the queued main-thread work lets the layout settle after the click, so the sizes
        // read below are final.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView top = (ImageView) half.findViewById(R.id.editor_img_a);
        // In vertical mode each half is twice as wide as it is tall, for example 720 by 360, so
        // two stacked halves make a square.
        assertEquals(top.getWidth(), top.getHeight() * 2);

        withText(half.findViewById(android.R.id.content), "下一步").performClick();
        Intent edit = shadowOf(half).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra(EditorActivity.ARG_NOPICKER, false));
        assertEquals("t2", edit.getStringExtra("topic"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(edit.getStringExtra(EditorActivity.ARG_PATH), size);
        // A square file whose side equals the top view's width matches two such halves stacked.
        assertEquals(top.getWidth(), size.outWidth);
        assertEquals(top.getWidth(), size.outHeight);

        // The editor opens on that one picture, without the picker.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        // A null here means EditorActivity started nothing, so the ARG_NOPICKER flag kept the
        // picker closed.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.layout_pic_switcher).getVisibility());
        ImageView shown = (ImageView) editor.findViewById(R.id.image_edit);
        // The bitmap on show is as wide as the merged file.
        assertEquals(size.outWidth, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }
}
