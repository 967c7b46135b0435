/*
 * Exercises the photo editor up to the point where it starts PublishActivity. The helper open
 * builds the editor, checks the picker's maximum and answers it with the given paths. tap clicks a
 * labelled child and then idles the main looper so that posted work runs. The tests cover rotating
 * and cropping, filters, the five-tag limit, a slow tag drag, a topic publish that cuts one photo
 * into nine tiles, a missing file left out across recreation, stickers, and thumbnail frames.
 * Results are read from MuaApp.photos after next has started PublishActivity.
 */
package com.solrevo.mua.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.PublishActivity;
import com.solrevo.mua.adapter.EditMultiSelectAdapter;
import com.solrevo.mua.activity.SearchTagActivity;
import com.solrevo.mua.api.pojo.StickerServer;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.view.SingleFingerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.solrevo.mua.PublishFixtures.photo;
import static com.solrevo.mua.PublishFixtures.publishFrom;
import static com.solrevo.mua.ScreenTestSupport.requestUri;
import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.nextStarted;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class EditorActivityTest {

    /** The editor as the main screen's shot button opens it, with the picker answering paths. */
    private static EditorActivity open(Intent start, int max, String... paths) {
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, start).setup().get();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(max, picker.getIntExtra("max_select_count", 0));
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, result);
        return editor;
    }

    private static Intent fromMain() {
        return new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
    }

    private static EditorLayout shown(Activity editor) {
        // The shown EditorLayout is taken as the last child of the picker layout's parent, so the
        // checks depend on that child order.
        ViewGroup root = (ViewGroup) editor.findViewById(R.id.layout_picker).getParent();
        return (EditorLayout) root.getChildAt(root.getChildCount() - 1);
    }

    private static void tap(Activity editor, int parent, String text) {
        withText(editor.findViewById(parent), text).performClick();
        // Idling runs what the click posted to the main looper before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "标签", then the type's button; SearchTagActivity answers title. */
    private static void addTag(EditorActivity editor, String type, String title) {
        tap(editor, R.id.layout_edit_action, "标签");
        // If the "标签" tap brings up no layout_buttons, no type is chosen and no search is
        // answered, so the tag count stays unchanged.
        if (editor.findViewById(R.id.layout_buttons) != null) {
            tap(editor, R.id.layout_buttons, type);
            Intent search = shadowOf(editor).getNextStartedActivity();
            assertEquals(SearchTagActivity.class.getName(), search.getComponent().getClassName());
            // The answer echoes the type extra the editor sent, or -1 if it is absent, so the tag
            // gets the type its button asked for.
            shadowOf(editor).receiveResult(search, Activity.RESULT_OK,
                    new Intent().putExtra("title", title).putExtra("type", search.getIntExtra("type", -1)));
        }
    }

    private static Intent next(final EditorActivity editor) {
        tap(editor, R.id.layout_picker, "下一步");
        Intent publish = nextStarted(editor);
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        return publish;
    }

    @Test
    public void picksPhotosEditsTagsFiltersAndExports() throws Exception {
        String a = photo("a.jpg", 800, 600);
        EditorActivity editor = open(fromMain(), 9, a, photo("b.jpg", 600, 900));
        ViewGroup strip = (ViewGroup) editor.findViewById(R.id.layout_pic_switcher);
        assertEquals(3, strip.getChildCount()); // two previews and the "add" tile
        assertEquals("file://" + a, requestUri((SimpleDraweeView) strip.getChildAt(0)).toString());
        assertEquals("res://not_bug/" + R.drawable.icon_camero, requestUri((SimpleDraweeView) strip.getChildAt(2)).toString());
        EditorLayout first = shown(editor);

        // Turn by 90 degrees, cut to 1:1: the turn stays on screen after "确定".
        tap(editor, R.id.layout_edit_action, "编辑");
        editor.findViewById(R.id.btn_rotate).performClick();
        editor.findViewById(R.id.btn_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        withText((View) editor.findViewById(R.id.btn_rotate).getParent().getParent(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the 800 x 600 picture, a quarter turn makes the display rect taller than it is wide.
        // This holds only if the turn survived "确定".
        assertTrue(first.attacher.getDisplayRect().height() > first.attacher.getDisplayRect().width());

        tap(editor, R.id.layout_edit_action, "滤镜");
        ViewGroup filters = (ViewGroup) editor.findViewById(R.id.layout_filter);
        assertEquals(11, filters.getChildCount());
        filters.getChildAt(2).performClick();
        // Filter index 2 follows from tapping child 2, so filter position and child index match.
        assertEquals(2, first.usedFilter);

        // Six attempts against a limit of five: the sixth is refused with the toast, and the tag
        // count stays at 5.
        for (int i = 0; i < 6; i++) {
            addTag(editor, "品牌", "乐高" + i);
        }
        assertEquals("最多创建5个标签", ShadowToast.getTextOfLatestToast());
        assertEquals(5, first.tags.size());
        // a tag dragged slowly to the left, each step under the touch slop, moves without opening its menu
        View tag = withText(first, "乐高0");
        long t = SystemClock.uptimeMillis();
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 5, 0));
        // Moves go to 27, 24, 21, 18, 15, 12, 9 and 6, which is eight steps of 3 pixels from the
        // down point at 30, or 24 pixels in total.
        for (int x = 27; x >= 6; x -= 3) {
            tag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 5, 0));
        }
        tag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 6, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No popup menu afterwards shows that the drag did not count as a tap on the tag.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        // Selecting the second thumbnail makes the "地点" tag land on the second photo.
        strip.getChildAt(1).performClick();
        addTag(editor, "地点", "上海");

        Intent publish = next(editor);
        // The default of true makes a missing extra fail; there are no stickers here, so the flag
        // must be false.
        assertFalse(publish.getBooleanExtra("hasStick", true));
        MuaApp.PicHolder one = MuaApp.photos.get(0);
        // Turning 800 x 600 and cutting it to 1:1 exports 600 x 600.
        assertEquals(600, one.bitmap.getWidth());
        assertEquals(600, one.bitmap.getHeight());
        assertEquals("乐高0", one.tags.get(0).getTitle());
        // Brand tags export as type 10, and the place tag below as type 20.
        assertEquals(10, one.tags.get(0).getType());
        MuaApp.PicHolder two = MuaApp.photos.get(1);
        // The second photo, 600 x 900, was not cropped and keeps its height of 900.
        assertEquals(900, two.bitmap.getHeight());
        assertEquals(20, two.tags.get(0).getType());
    }

    @Test
    public void category30CutsTheOnePhotoIntoNineTiles() throws Exception {
        login("u1", "weixin");
        // publishFrom("t5") opens the editor for topic t5, whose picker maximum is 1.
        EditorActivity editor = open(publishFrom("t5"), 1, photo("sleep.jpg", 900, 600));
        addTag(editor, "话题", "春游季");

        Intent publish = next(editor);
        assertEquals("t5", publish.getStringExtra("topic"));
        // The 900 x 600 photo gives nine 200 x 200 tiles, a 3 x 3 split of a 600-pixel square.
        assertEquals(9, MuaApp.photos.size());
        for (MuaApp.PicHolder tile : MuaApp.photos) {
            assertEquals(200, tile.bitmap.getWidth());
            assertEquals(200, tile.bitmap.getHeight());
        }
        assertEquals("春游季", MuaApp.photos.get(0).tags.get(0).getTitle());
        // Only the first tile keeps the topic tag; the other tiles have null tags.
        assertNull(MuaApp.photos.get(1).tags);
    }

    @Test
    public void aPictureThatCannotLoadIsLeftOutAndTheRestOutliveARecreate() throws Exception {
        String gone = new File(Environment.getExternalStorageDirectory(), "gone.jpg").getPath();
        // Without this setting, Robolectric's bitmap shadow would decode even a missing file, and
        // "gone" would not be left out.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        ActivityController<EditorActivity> c = Robolectric.buildActivity(EditorActivity.class, fromMain()).setup();
        Intent picker = shadowOf(c.get()).getNextStartedActivity();
        shadowOf(c.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Arrays.asList(gone, photo("d.jpg", 600, 600)))));
        // Recreating after the result checks that the chosen photos survive a configuration
        // change.
        c.recreate();
        // Two children means one preview plus the add tile: the missing file is dropped and the
        // other photo is kept.
        assertEquals(2, ((ViewGroup) c.get().findViewById(R.id.layout_pic_switcher)).getChildCount());
        next(c.get());
        assertEquals(1, MuaApp.photos.size());
    }

    /**
     * Sends a single move between down and up, then idles the looper so the view applies it.
     */
    private static void drag(View v, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stickersAreChosenMovedScaledAndRemoved() throws Exception {
        EditorActivity editor = open(fromMain(), 9, photo("c.jpg", 800, 800));
        EditorLayout layout = shown(editor);
        tap(editor, R.id.layout_edit_action, "贴纸");
        StickerPicker picker = (StickerPicker) editor.findViewById(R.id.sticker_picker);
        final RecyclerView stickers = (RecyclerView) picker.getChildAt(0);
        // More than five children ensures adapter position 5 has a bound holder.
        MuaTestRunner.waitFor(() -> stickers.getChildCount() > 5);
        // The sticker list is cached under "sticker" in ACache; its second group must be named
        // "装饰".
        StickerServer.StickerResult cached = (StickerServer.StickerResult) ACache.get(editor).getAsObject("sticker");
        assertEquals("装饰", cached.getStickers().get(1).getName());

        // Item 5 is the cloud of "装饰", a 200 x 120 picture: the sticker takes its shape once downloaded.
        View cloud = stickers.findViewHolderForAdapterPosition(5).itemView;
        cloud.performClick();
        assertTrue(cloud.isSelected());
        final SingleFingerView sticker = (SingleFingerView) layout.mLayoutSticker.getChildAt(0);
        // The sticker height must follow the 200 x 120 ratio using integer division; for example,
        // a width of 300 must give a height of 180.
        MuaTestRunner.waitFor(() -> sticker.getViewH() == sticker.getViewW() * 120 / 200);

        // Touch points are offset by a 12 dp handle margin, converted to pixels for this device.
        int handle = DensityUtils.dp2px(editor, 12);
        float x = sticker.getViewX();
        drag(sticker, handle + 20, handle + 20, handle + 50, handle + 20);
        // A 30-pixel drag to the right must move the sticker's x by 30, within 1 pixel.
        assertEquals(x + 30, sticker.getViewX(), 1f);
        int w = sticker.getViewW();
        int h = sticker.getViewH();
        // Dragging the corner point out to 1.5 times its offset must widen the sticker.
        drag(sticker, handle + w, handle + h, handle + w * 1.5f, handle + h * 1.5f);
        assertTrue(sticker.getViewW() > w);

        drag(sticker, handle, handle, handle, handle); // the delete handle
        // Deleting removes the view, clears usedStickers and deselects the picker's item 5.
        assertEquals(0, layout.mLayoutSticker.getChildCount());
        assertTrue(layout.usedStickers.isEmpty());
        assertFalse(stickers.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.imageview).isSelected());

        stickers.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(1, layout.mLayoutSticker.getChildCount());
        // One sticker is on the photo, so hasStick must be true; the default of false makes a
        // missing extra fail.
        assertTrue(next(editor).getBooleanExtra("hasStick", false));
    }

    @Test
    public void aThumbnailRecycledOffTheHighlightedPhotoLosesItsFrame() throws Exception {
        // Built without answering the picker. MuaApp.photos is cleared and filled directly with
        // two 60 x 60 photos that have no tags.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, fromMain()).setup().get();
        MuaApp.photos.clear();
        for (int i = 0; i < 2; i++) {
            MuaApp.photos.add(new MuaApp.PicHolder(photo("d" + i + ".jpg", 60, 60), null));
        }
        EditMultiSelectAdapter chosen = new EditMultiSelectAdapter(editor, 2);
        EditMultiSelectAdapter.ViewHolder holder = chosen.createViewHolder(new RecyclerView(editor), 0);
        // Binding the holder to position 1 draws one frame. Rebinding the same holder to position
        // 0 must draw none, so the frame does not carry over.
        chosen.bindViewHolder(holder, 1);
        assertEquals(1, frames(holder.itemView.findViewById(R.id.adapter_photo)));
        chosen.bindViewHolder(holder, 0);
        assertEquals(0, frames(holder.itemView.findViewById(R.id.adapter_photo)));
    }

    /** How many rectangles, such as the highlight frame, the view draws. */
    private static int frames(View view) {
        // Draws the view onto a 60 x 60 canvas and reads the shadow canvas's count of rectangle
        // paint calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getRectPaintHistoryCount();
    }
}
