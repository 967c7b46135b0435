/*
 * Tests ChoicePhotoActivity's grid of the shop customer's photos. start() opens it with a goods
 * entry and a book layout and waits for a given number of cells. tap() clicks a cell and waits for
 * its checkmark, or for a toast explaining the refusal. next() presses "下一步" and reads the photo
 * list passed to the next screen. The cases are the print-size check, the selection counter, a
 * maximum set by a caller asking for a result, and the polaroid cap of three with multi-photo
 * shows split.
 */
package com.solrevo.mua.store.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.store.pojo.ShowPics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.store.ShopFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class ChoicePhotoActivityTest {
    /**
     * Set by start() or by the result test, and read by next().
     */
    private ChoicePhotoActivity activity;

    /** The shop customer's photos for the goods, once items cells show. */
    private RecyclerView start(String goods, String layout, int items) {
        login(USER, "weixin");
        activity = open(ChoicePhotoActivity.class, intent(ChoicePhotoActivity.class)
                .putExtra(ChoicePhotoActivity.ARG_META, meta(goods))
                .putExtra(ChoicePhotoActivity.ARG_LAYOUT, layout(layout)));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        until(() -> grid.getChildCount() == items);
        return grid;
    }

    /** Taps the cell and waits until its mark shows (or, unmarked, a toast tells why). */
    private static void tap(RecyclerView grid, int cell, boolean marked) {
        View item = grid.getChildAt(cell);
        item.performClick();
        // For a refused tap, the extra toast condition ensures the click was handled, not just
        // that the cell is still unmarked.
        until(() -> item.findViewById(R.id.checkmark).isSelected() == marked && (marked || ShadowToast.getLatestToast() != null));
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ShowPics> next(Class<?> screen, String extra) {
        click(activity, "下一步");
        // getSerializableExtra returns a Serializable, hence the unchecked cast back to the list
        // sent.
        return (ArrayList<ShowPics>) started(activity, screen).getSerializableExtra(extra);
    }

    @Test
    public void photoBookChecksPrintSizeThroughImageInfo() {
        RecyclerView grid = start("mm1", "photopaperbook_v1_1.json", 6);
        // The last show's photo is 800 px: too small for a printed page.
        tap(grid, 5, false);
        assertEquals("图片太小,打印模糊", ShadowToast.getTextOfLatestToast());
        ImageView tick = (ImageView) grid.getChildAt(0).findViewById(R.id.checkmark);
        // The current image is kept before any tick, so an identity check can show that the
        // drawable changed.
        Drawable unticked = tick.getDrawable().getCurrent();
        // Ticking cells 0 to 4 fills the book's five places, hence "5/5".
        for (int i = 0; i < 5; i++) {
            tap(grid, i, true);
        }
        // The tick shows the choice.
        assertNotSame(unticked, tick.getDrawable().getCurrent());
        assertEquals("选择照片 5/5张", text(activity, R.id.toolbar_title));
        ArrayList<ShowPics> chosen = next(DragSortActivity.class, DragSortActivity.ARG_PICS);
        assertEquals(5, chosen.size());
        // The first chosen show has at least two photos, and its second photo is 1500 px wide.
        assertEquals(1500, chosen.get(0).getPics().get(1).getW());
    }

    @Test
    public void aPickerAskedForAResultTakesItsMaximum() {
        login(USER, "weixin");
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The toolbar's maximum comes from the third argument, 3, so it reads "0/3" before any
        // choice.
        ChoicePhotoActivity.start(caller, 1, 3, layout("photopaperbook_v1_1.json"));
        activity = open(ChoicePhotoActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
        assertEquals("选择照片 0/3张", text(activity, R.id.toolbar_title));
    }

    @Test
    public void polaroidsSplitMultiPhotoShows() {
        RecyclerView grid = start("mm2", "polaroid_v1.json", 7);
        // The per-cell photo count badge is hidden in the polaroid grid.
        assertFalse(grid.getChildAt(0).findViewById(R.id.text_count).isShown());
        for (int i = 0; i < 4; i++) {
            // Cells 0 to 2 are ticked; the fourth tap is refused because three is the most
            // allowed.
            tap(grid, i, i < 3);
        }
        assertEquals("最多选择3张", ShadowToast.getTextOfLatestToast());
        ArrayList<ShowPics> chosen = next(CreatePolaroidActivity.class, CreatePolaroidActivity.ARG_PICS);
        assertEquals("shop1", chosen.get(1).getId());
        // shop1 reaches the next screen as one single-photo entry.
        assertEquals(1, chosen.get(1).getPics().size());
    }
}
