package com.solrevo.mua.store.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.store.PageWrap;
import com.solrevo.mua.store.ShopFixtures;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.view.BookPageLayout;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.flipview.FlipView;

import static com.solrevo.mua.store.ShopFixtures.click;
import static com.solrevo.mua.store.ShopFixtures.closeDialog;
import static com.solrevo.mua.store.ShopFixtures.dialogList;
import static com.solrevo.mua.store.ShopFixtures.edit;
import static com.solrevo.mua.store.ShopFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class CreateBookActivityTest {

    @Before
    public void login() {
        ShopFixtures.login();
    }

    @After
    public void logout() {
        ShopFixtures.logout();
    }

    @Test
    public void bookIsSortedEditedUploadedAndHandedToCheckout() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DragSortActivity.class)
                .putExtra(DragSortActivity.ARG_META, ShopFixtures.meta("mm1"))
                .putExtra(DragSortActivity.ARG_LAYOUT, ShopFixtures.layout("photopaperbook_v1_1.json"))
                .putExtra(DragSortActivity.ARG_PICS, ShopFixtures.shows(5));
        DragSortActivity sort = Robolectric.buildActivity(DragSortActivity.class, start).setup().get();
        final RecyclerView grid = (RecyclerView) sort.findViewById(R.id.recyclerview);
        until(() -> grid.getChildCount() == 6);
        // The second photo (shop2) is dragged onto the first (shop1, two photos): it becomes the cover.
        drag(grid, grid.getChildAt(2), grid.getChildAt(1));
        click(sort, "下一步");

        CreateBookActivity book = Robolectric.buildActivity(CreateBookActivity.class,
                shadowOf(sort).getNextStartedActivity()).setup().get();
        click(book, "书名");
        edit(book, "乐乐的一年");

        FlipView flip = (FlipView) book.findViewById(R.id.foldable_list);
        flip.flipTo(1);
        assertTrue(book.findViewById(R.id.editor_left).isShown());
        BookPageLayout left = (BookPageLayout) flip.findViewById(R.id.bookpage1);
        assertEquals("shop1", left.pageWrap.showId);
        // Untick the second photo of the left page: it is laid out for one photo.
        click(book, "照片");
        dialogList(book, R.id.image, 2).getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(1, left.pageWrap.getSelPics().size());
        assertEquals(1, left.pageWrap.pagelayout.getPic().size());
        closeDialog(book);
        assertEquals("one photo and the note", 2, left.getChildCount());
        click(book, "描述");
        edit(book, "生日快乐");

        // The right page takes the second one-photo layout.
        click(book, "版式", 1);
        dialogList(book, R.id.preview, 2).getChildAt(1).findViewById(R.id.preview).performClick();
        assertEquals(1, ((BookPageLayout) flip.findViewById(R.id.bookpage2)).pageWrap.layoutIndex);

        click(book, "下一步");
        until(() -> shadowOf(book).peekNextStartedActivity() != null);
        MuaMemory memory = (MuaMemory) shadowOf(book).getNextStartedActivity().getSerializableExtra(CheckoutActivity.ARG_MEN);
        assertEquals("乐乐的一年", memory.title);
        assertEquals("1.1", memory.version);
        PageWrap cover = memory.pages.get(0);
        assertEquals("shop2", cover.showId);
        assertEquals("layout_0", cover.layout);
        assertEquals("乐乐的一年", cover.title);
        assertEquals("生日快乐", memory.pages.get(1).des);
        assertEquals("layout_1", memory.pages.get(1).layout);
        assertEquals(1, memory.pages.get(2).layoutIndex);
        // The cover snapshot was uploaded to the image host.
        assertFalse(memory.pic.endsWith("show/print.jpg"));
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(memory.pic).build()).execute().code());
    }

    /** Presses on the from cell and drags it just past the left edge of the to cell. */
    private static void drag(RecyclerView grid, View from, View to) {
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float dx = to.getLeft() - from.getLeft() - 5;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        until(() -> !grid.isAnimating());
    }
}
