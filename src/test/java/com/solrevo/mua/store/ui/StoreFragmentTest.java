/*
 * Opens the main screen, reaches the store fragment through the gift button, and walks its two
 * pages. The shelf page must hold two rows; its second row shows a price and opens the memory
 * detail screen with a polaroid meta. The points page must hold three offers; its first row opens
 * goods "g3". The history button must start the history screen. The page helper finds each page's
 * fragment by the tag that ViewPager fragment adapters give it.
 */
package com.solrevo.mua.store.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.GoodsDetailActivity;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.store.pojo.MemoryMeta;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.store.ShopFixtures.*;
import static org.junit.Assert.assertEquals;

@RunWith(MuaTestRunner.class)
public class StoreFragmentTest {

    @Test
    public void shopPointsAndHistory() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn_gift).performClick();
        // Fragment transactions commit after the click returns, so the fragment is fetched by
        // "main_3" only once that lookup stops returning null.
        until(() -> main.getSupportFragmentManager().findFragmentByTag("main_3") != null);
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentByTag("main_3");

        // The shelf keeps the print goods the app makes (not the story book); a tap opens one.
        until(() -> page(store, 0) != null && page(store, 0).getChildCount() == 2);
        assertEquals("¥29.90领取", text(page(store, 0).getChildAt(1), R.id.text_price));
        page(store, 0).getChildAt(1).performClick();
        MemoryMeta meta = (MemoryMeta) started(main, MemoryDetailActivity.class).getSerializableExtra(MemoryDetailActivity.ARG_BEAN);
        assertEquals("polaroid", meta.mmType);

        // The points page: offers by value; a tap opens the offer's goods.
        ((ViewPager) store.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        until(() -> page(store, 1) != null && page(store, 1).getChildCount() == 3);
        assertEquals("积木优惠券", text(page(store, 1).getChildAt(0), R.id.text_title));
        // The second offer's "remaining" text reads a count of zero; it stays on the list rather
        // than being filtered out.
        assertEquals("剩余0份", text(page(store, 1).getChildAt(1), R.id.text_last));
        store.scrollTop();
        page(store, 1).getChildAt(0).performClick();
        assertEquals("g3", started(main, GoodsDetailActivity.class).getStringExtra(GoodsDetailActivity.ARG_ID));

        store.getView().findViewById(R.id.btn_history).performClick();
        started(main, HistoryActivity.class);
    }

    /**
     * Returns null while the page's fragment or view is not there yet, so the conditions above can
     * test it without a NullPointerException. For position 1, the tag is "android:switcher:"
     * followed by the viewpager id and ":1".
     */
    private static RecyclerView page(StoreFragment store, int position) {
        Fragment f = store.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return f == null ? null : (RecyclerView) f.getView();
    }
}
