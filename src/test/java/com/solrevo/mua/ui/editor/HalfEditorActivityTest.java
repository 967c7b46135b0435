package com.solrevo.mua.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.solrevo.mua.PublishFixtures.byText;
import static com.solrevo.mua.PublishFixtures.login;
import static com.solrevo.mua.PublishFixtures.photo;
import static com.solrevo.mua.PublishFixtures.publishFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class HalfEditorActivityTest {

    @Test
    public void mergesTwoPhotosAndOpensTheEditorOnTheResult() throws Exception {
        login("u1");
        Intent start = publishFrom("t2");
        HalfEditorActivity half = Robolectric.buildActivity(HalfEditorActivity.class, start).setup().get();

        Intent picker = shadowOf(half).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, picker.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("left.jpg", 600, 800));
        paths.add(photo("right.jpg", 800, 600));
        shadowOf(half).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        assertEquals(paths.get(1), half.findViewById(R.id.editor_img_b).getTag());

        half.findViewById(R.id.btn_vert).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ImageView a = (ImageView) half.findViewById(R.id.editor_img_a);
        assertEquals(a.getWidth(), a.getHeight() * 2);

        byText(half.findViewById(android.R.id.content), "下一步").performClick();
        Intent edit = shadowOf(half).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra(EditorActivity.ARG_NOPICKER, false));
        assertEquals("t2", edit.getStringExtra("topic"));
        assertEquals(40, edit.getIntExtra("catalog", 0));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(edit.getStringExtra(EditorActivity.ARG_PATH), size);
        assertEquals(a.getWidth(), size.outWidth);
        assertEquals(a.getWidth(), size.outHeight);

        // The editor opens on that one picture, without the picker.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.layout_pic_switcher).getVisibility());
        ImageView shown = (ImageView) editor.findViewById(R.id.image_edit);
        assertEquals(size.outWidth, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }
}
