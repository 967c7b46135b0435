package com.solrevo.mua.store.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.store.ShopFixtures;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.ShowPics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.solrevo.mua.store.ShopFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class ChoicePhotoActivityTest {

    @Before
    public void login() {
        ShopFixtures.login();
    }

    @After
    public void logout() {
        ShopFixtures.logout();
    }

    private static ChoicePhotoActivity start(MemoryMeta meta, String layoutFile, final int items) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoicePhotoActivity.class)
                .putExtra(ChoicePhotoActivity.ARG_META, meta)
                .putExtra(ChoicePhotoActivity.ARG_LAYOUT, ShopFixtures.layout(layoutFile));
        ChoicePhotoActivity activity = Robolectric.buildActivity(ChoicePhotoActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        until(() -> grid.getChildCount() == items);
        return activity;
    }

    /** Taps the grid cell and waits until its mark shows the expected state. */
    private static void tap(ChoicePhotoActivity activity, int cell, final boolean marked) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        final View item = grid.getChildAt(cell);
        item.performClick();
        until(() -> item.findViewById(R.id.checkmark).isSelected() == marked
                && (marked || ShadowToast.getLatestToast() != null));
    }

    @Test
    public void photoBookChecksPrintSizeThroughImageInfo() {
        ChoicePhotoActivity activity = start(ShopFixtures.meta("mm1"), "photopaperbook_v1_1.json", 6);
        TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        assertEquals("选择照片 0/5张", title.getText().toString());

        // The last show's photo is 800 px: too small for a printed page.
        tap(activity, 5, false);
        assertEquals("图片太小,打印模糊", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            tap(activity, i, true);
        }
        assertEquals("选择照片 5/5张", title.getText().toString());

        ShopFixtures.click(activity, "下一步");
        Intent sort = shadowOf(activity).getNextStartedActivity();
        assertEquals(DragSortActivity.class.getName(), sort.getComponent().getClassName());
        ArrayList<ShowPics> chosen = (ArrayList<ShowPics>) sort.getSerializableExtra(DragSortActivity.ARG_PICS);
        assertEquals(5, chosen.size());
        assertEquals("shop1", chosen.get(0).getId());
        assertEquals(2, chosen.get(0).getPics().size());
        assertEquals(1500, chosen.get(0).getPics().get(1).getW());
    }

    @Test
    public void polaroidsSplitMultiPhotoShows() {
        ChoicePhotoActivity activity = start(ShopFixtures.meta("mm2"), "polaroid_v1.json", 7);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        assertFalse(grid.getChildAt(0).findViewById(R.id.text_count).isShown());
        for (int i = 0; i < 4; i++) {
            tap(activity, i, i < 3);
        }
        assertEquals("最多选择3张", ShadowToast.getTextOfLatestToast());

        ShopFixtures.click(activity, "下一步");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatePolaroidActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<ShowPics> chosen = (ArrayList<ShowPics>) next.getSerializableExtra(CreatePolaroidActivity.ARG_PICS);
        assertEquals(3, chosen.size());
        assertEquals("shop1", chosen.get(1).getId());
        assertEquals(1, chosen.get(1).getPics().size());
        assertTrue(chosen.get(1).getPics().get(0).getPic().endsWith("show/print.jpg"));
    }
}
