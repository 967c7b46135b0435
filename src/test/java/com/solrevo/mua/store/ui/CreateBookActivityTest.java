/*
 * Tests the photo book flow from sorting to checkout. The first test opens DragSortActivity with
 * five shows, drags one cell onto another, and moves on to CreateBookActivity. There it sets the
 * title, unticks a photo, adds a description and picks a layout, all through the bottom dialogs
 * and EditTextActivity. It then checks the MuaMemory handed to CheckoutActivity and fetches the
 * uploaded cover. The second test opens CreateBookActivity directly with four shows, checks the
 * later spreads, and rebinds the last left page to test how the page fits its layout to the
 * photos. drag() feeds the grid a touch gesture.
 */
package com.solrevo.mua.store.ui;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.store.BookLayoutMgr;
import com.solrevo.mua.store.PageWrap;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.pojo.ShowPics;
import com.solrevo.mua.store.view.BookPageLayout;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

import se.emilsjolander.flipview.FlipView;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.store.ShopFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(MuaTestRunner.class)
public class CreateBookActivityTest {

    @Test
    public void bookIsSortedEditedUploadedAndHandedToCheckout() throws Exception {
        login(USER, "weixin");
        DragSortActivity sort = open(DragSortActivity.class, intent(DragSortActivity.class)
                .putExtra(DragSortActivity.ARG_META, meta("mm1"))
                .putExtra(DragSortActivity.ARG_LAYOUT, layout("photopaperbook_v1_1.json"))
                .putExtra(DragSortActivity.ARG_PICS, shows(5)));
        RecyclerView grid = (RecyclerView) sort.findViewById(R.id.recyclerview);
        // Five shows give six cells, counting the blank cell.
        until(() -> grid.getChildCount() == 6);
        // shop2 is dragged onto shop1 (two photos), first after the blank cell: it becomes the cover.
        drag(grid, grid.getChildAt(2), grid.getChildAt(1));
        click(sort, "下一步");

        // The book screen is opened with the exact intent the sort screen sent.
        CreateBookActivity book = open(CreateBookActivity.class, started(sort, CreateBookActivity.class));
        click(book, "书名");
        edit(book, "乐乐的一年");
        FlipView flip = (FlipView) book.findViewById(R.id.foldable_list);
        // Spread 1 holds pages 1 and 2; bookpage1 is its left page.
        flip.flipTo(1);
        BookPageLayout left = (BookPageLayout) flip.findViewById(R.id.bookpage1);
        assertEquals("shop1", left.pageWrap.showId);
        // Unticking the left page's second photo lays the page out for one photo.
        click(book, "照片");
        // The dialog lists the two photos of shop1; tapping the second unticks it.
        dialogList(book, R.id.image, 2).getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(1, left.pageWrap.pagelayout.getPic().size());
        assertEquals("one photo and the note", 2, left.getChildCount());
        // The one photo left cannot be unticked.
        dialogList(book, R.id.image, 2).getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(1, left.pageWrap.getSelPics().size());
        // The dialog must be closed before another bottom control can be tapped.
        closeDialog(book);
        click(book, "描述");
        edit(book, "生日快乐");
        // The right page takes the second one-photo layout.
        click(book, "版式", 1);
        dialogList(book, R.id.preview, 2).getChildAt(1).findViewById(R.id.preview).performClick();

        click(book, "下一步");
        MuaMemory memory = (MuaMemory) started(book, CheckoutActivity.class).getSerializableExtra(CheckoutActivity.ARG_MEN);
        // Page 0 is the cover, so it holds the dragged show and the title.
        PageWrap cover = memory.pages.get(0);
        assertEquals("shop2", cover.showId);
        assertEquals("layout_0", cover.layout);
        assertEquals("乐乐的一年", cover.title);
        assertEquals("生日快乐", memory.pages.get(1).des);
        assertEquals("layout_1", memory.pages.get(1).layout);
        // Page 2 is the right page of spread 1, and it keeps the second layout picked in the
        // dialog.
        assertEquals(1, memory.pages.get(2).layoutIndex);
        // The snapshot of the cover was uploaded to the image host.
        assertFalse(memory.pic.endsWith("show/print.jpg"));
        // Fetching the uploaded snapshot must return HTTP 200.
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(memory.pic).build()).execute().code());
    }

    @Test
    public void anEvenBookShowsItsLastPageAndAPageTakesALayoutThatFitsItsPhotos() {
        login(USER, "weixin");
        ArrayList<ShowPics> four = shows(4);
        CreateBookActivity book = open(CreateBookActivity.class, intent(CreateBookActivity.class)
                .putExtra("ARG_PIC", four).putExtra("ARG_MEM", meta("mm1"))
                .putExtra("ARG_LAYOUT", layout("photopaperbook_v1_1.json")));
        FlipView flip = (FlipView) book.findViewById(R.id.foldable_list);
        // Spread 2's left page is page 3, which shows the fourth show (index 3).
        flip.flipTo(2);
        assertEquals(four.get(3).getId(), ((BookPageLayout) flip.findViewById(R.id.bookpage1)).pageWrap.showId);
        // Four shows make pages 0 to 3, so spread 2 has no right page to edit.
        assertFalse(book.findViewById(R.id.editor_right).isShown());

        flip.flipTo(3);
        // The last spread's left page shows the title view; it is bound again, to one photo laid out for two.
        BookPageLayout page = (BookPageLayout) flip.findViewById(R.id.bookpage1);
        assertFalse(page.getChildAt(0) instanceof ImageView);
        // One photo from the second show, paired with layout 2, which holds two photos.
        PageWrap wrap = new PageWrap(new ArrayList<>(four.get(1).getPics().subList(0, 1)), BookLayoutMgr.getLayout(2));
        page.bind(wrap);
        // Measuring at 600 px wide and then laying out makes the page place its children for the
        // new binding.
        page.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        page.layout(0, 0, 600, 600);
        // The page trimmed the layout to the single photo it was given.
        assertEquals(1, wrap.pagelayout.getPic().size());
        assertTrue(page.getChildAt(0) instanceof ImageView);
    }

    /** Presses on the from cell and drags it just past the left edge of the to cell. */
    private static void drag(RecyclerView grid, View from, View to) {
        // The gesture starts at the centre of the source cell.
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        // The offset ends 5 px left of the target's left edge: with from at 300 and to at 150, dx
        // is -155.
        float dx = to.getLeft() - from.getLeft() - 5;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five move events, 10 ms apart and each a fifth of dx, make the grid see a drag rather
        // than a jump.
        for (int i = 1; i <= 5; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
        // The grid settles its item animations before the test reads the order.
        until(() -> !grid.isAnimating());
    }
}
