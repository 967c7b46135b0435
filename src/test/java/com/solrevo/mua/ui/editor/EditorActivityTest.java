package com.solrevo.mua.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.PublishActivity;
import com.solrevo.mua.activity.SearchTagActivity;
import com.solrevo.mua.api.pojo.StickerServer;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.view.SingleFingerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.solrevo.mua.PublishFixtures.byText;
import static com.solrevo.mua.PublishFixtures.login;
import static com.solrevo.mua.PublishFixtures.photo;
import static com.solrevo.mua.PublishFixtures.publishFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class EditorActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditorLayout editorOf(Activity editor) {
        ViewGroup root = (ViewGroup) editor.findViewById(R.id.layout_picker).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditorLayout) {
                return (EditorLayout) root.getChildAt(i);
            }
        }
        return null;
    }

    /** The picker the editor opened answers with these paths. */
    private static void pick(EditorActivity editor, int max, String... paths) {
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(max, picker.getIntExtra("max_select_count", 0));
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
    }

    private static void addTag(EditorActivity editor, String button, String title) {
        View root = editor.findViewById(android.R.id.content);
        byText(editor.findViewById(R.id.layout_edit_action), "标签").performClick();
        View layer = editor.findViewById(R.id.layout_buttons);
        if (layer == null) {
            return;
        }
        byText(layer, button).performClick();
        Intent search = shadowOf(editor).getNextStartedActivity();
        assertEquals(SearchTagActivity.class.getName(), search.getComponent().getClassName());
        Intent result = new Intent().putExtra("title", title).putExtra("type", search.getIntExtra("type", -1));
        shadowOf(editor).receiveResult(search, Activity.RESULT_OK, result);
        idle();
    }

    private static Intent next(final EditorActivity editor) {
        byText(editor.findViewById(R.id.layout_picker), "下一步").performClick();
        MuaTestRunner.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent publish = shadowOf(editor).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        return publish;
    }

    @Test
    public void picksPhotosEditsTagsFiltersAndExports() throws Exception {
        String a = photo("a.jpg", 800, 600);
        String b = photo("b.jpg", 600, 900);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)).setup().get();
        pick(editor, 9, a, b);
        ViewGroup strip = (ViewGroup) editor.findViewById(R.id.layout_pic_switcher);
        assertEquals(3, strip.getChildCount()); // two previews and the "add" tile
        EditorLayout first = editorOf(editor);

        // Turn by 90 degrees, then cut to 1:1.
        byText(editor.findViewById(R.id.layout_edit_action), "编辑").performClick();
        editor.findViewById(R.id.btn_rotate).performClick();
        editor.findViewById(R.id.btn_rate).performClick();
        idle();
        byText((View) editor.findViewById(R.id.btn_rotate).getParent().getParent(), "确定").performClick();
        idle();
        assertEquals(90, first.rotate);
        assertTrue(first.attacher.getDisplayRect().height() > first.attacher.getDisplayRect().width());

        byText(editor.findViewById(R.id.layout_edit_action), "滤镜").performClick();
        ViewGroup filters = (ViewGroup) editor.findViewById(R.id.layout_filter);
        assertEquals(11, filters.getChildCount());
        filters.getChildAt(2).performClick();
        assertTrue(filters.getChildAt(2).isSelected());
        byText((View) filters.getParent().getParent(), "确定").performClick();
        assertEquals(2, first.usedFilter);

        for (int i = 0; i < 5; i++) {
            addTag(editor, "品牌", "乐高" + i);
        }
        assertEquals(5, first.tags.size());
        assertEquals(10, first.tags.get(0).getType());
        addTag(editor, "品牌", "贝亲");
        assertEquals("最多创建5个标签", ShadowToast.getTextOfLatestToast());
        assertEquals(5, first.tags.size());

        strip.getChildAt(1).performClick();
        assertTrue(editorOf(editor) != first);
        addTag(editor, "地点", "上海");

        Intent publish = next(editor);
        assertFalse(publish.getBooleanExtra("hasStick", true));
        assertEquals(2, MuaApp.photos.size());
        MuaApp.PicHolder one = MuaApp.photos.get(0);
        assertEquals(600, one.bitmap.getWidth());
        assertEquals(600, one.bitmap.getHeight());
        assertEquals("乐高0", one.tags.get(0).getTitle());
        MuaApp.PicHolder two = MuaApp.photos.get(1);
        assertEquals(600, two.bitmap.getWidth());
        assertEquals(900, two.bitmap.getHeight());
        assertEquals(1, two.tags.size());
        assertEquals(20, two.tags.get(0).getType());
    }

    @Test
    public void category30CutsTheOnePhotoIntoNineTiles() throws Exception {
        String a = photo("sleep.jpg", 900, 600);
        login("u1");
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, publishFrom("t5")).setup().get();
        pick(editor, 1, a);
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.layout_pic_switcher)).getChildCount());
        addTag(editor, "话题", "春游季");

        Intent publish = next(editor);
        assertEquals("t5", publish.getStringExtra("topic"));
        assertEquals("topic", publish.getStringExtra("activity_from"));
        assertEquals(9, MuaApp.photos.size());
        for (MuaApp.PicHolder tile : MuaApp.photos) {
            assertEquals(200, tile.bitmap.getWidth());
            assertEquals(200, tile.bitmap.getHeight());
        }
        assertEquals(1, MuaApp.photos.get(0).tags.size());
        assertEquals("春游季", MuaApp.photos.get(0).tags.get(0).getTitle());
        assertNull(MuaApp.photos.get(1).tags);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void stickersAreChosenMovedScaledAndRemoved() throws Exception {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)).setup().get();
        pick(editor, 9, photo("c.jpg", 800, 800));
        EditorLayout layout = editorOf(editor);

        byText(editor.findViewById(R.id.layout_edit_action), "贴纸").performClick();
        StickerPicker picker = (StickerPicker) editor.findViewById(R.id.sticker_picker);
        final RecyclerView stickers = (RecyclerView) picker.getChildAt(0);
        RecyclerView groups = (RecyclerView) picker.getChildAt(1);
        MuaTestRunner.waitFor(() -> stickers.getChildCount() > 5);
        StickerServer.StickerResult cached = (StickerServer.StickerResult) ACache.get(editor).getAsObject("sticker");
        assertEquals(2, cached.getStickers().size());
        assertEquals(1, cached.getMarks().size());
        assertEquals("可爱", ((TextView) stickers.getChildAt(0)).getText().toString());
        assertEquals(3, groups.getAdapter().getItemCount());

        // "装饰" group: header 3, crown 4, cloud 5 (a 200 x 120 picture).
        View cloud = stickers.findViewHolderForAdapterPosition(5).itemView;
        cloud.performClick();
        assertTrue(cloud.isSelected());
        assertEquals(1, layout.mLayoutSticker.getChildCount());
        final SingleFingerView sticker = (SingleFingerView) layout.mLayoutSticker.getChildAt(0);
        MuaTestRunner.waitFor(() -> sticker.getViewH() == sticker.getViewW() * 120 / 200);
        idle();

        int handle = DensityUtils.dp2px(editor, 12);
        float x = sticker.getViewX();
        touch(sticker, MotionEvent.ACTION_DOWN, handle + 20, handle + 20);
        touch(sticker, MotionEvent.ACTION_MOVE, handle + 50, handle + 20);
        touch(sticker, MotionEvent.ACTION_UP, handle + 50, handle + 20);
        idle();
        assertEquals(x + 30, sticker.getViewX(), 1f);

        int w = sticker.getViewW();
        float cornerX = handle + w;
        float cornerY = handle + sticker.getViewH();
        touch(sticker, MotionEvent.ACTION_DOWN, cornerX, cornerY);
        touch(sticker, MotionEvent.ACTION_MOVE, cornerX + w / 2f, cornerY + sticker.getViewH() / 2f);
        touch(sticker, MotionEvent.ACTION_UP, cornerX + w / 2f, cornerY + sticker.getViewH() / 2f);
        idle();
        assertTrue(sticker.getViewW() > w);

        touch(sticker, MotionEvent.ACTION_DOWN, handle, handle);
        touch(sticker, MotionEvent.ACTION_UP, handle, handle);
        idle();
        assertEquals(0, layout.mLayoutSticker.getChildCount());
        assertTrue(layout.usedStickers.isEmpty());
        assertFalse(stickers.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imageview).isSelected());

        stickers.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(1, layout.mLayoutSticker.getChildCount());
        byText((View) picker.getParent(), "确定").performClick();
        Intent publish = next(editor);
        assertTrue(publish.getBooleanExtra("hasStick", false));
        assertEquals(1, MuaApp.photos.size());
    }
}
