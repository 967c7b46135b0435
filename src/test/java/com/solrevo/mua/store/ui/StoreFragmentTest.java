package com.solrevo.mua.store.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.GoodsDetailActivity;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.store.pojo.MemoryMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.solrevo.mua.store.ShopFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class StoreFragmentTest {

    @Test
    public void shopPointsAndHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_gift).performClick();
        until(() -> main.getSupportFragmentManager().findFragmentByTag("main_3") != null);
        StoreFragment store = (StoreFragment) main.getSupportFragmentManager().findFragmentByTag("main_3");
        until(() -> page(store, 0) != null);

        // The shelf keeps the two print goods the app makes (not the story book).
        final RecyclerView shelf = (RecyclerView) page(store, 0).getView();
        until(() -> shelf.getChildCount() == 2);
        assertEquals("成长照片书", text(shelf, 0, R.id.text_title));
        assertEquals("¥29.90领取", text(shelf, 1, R.id.text_price));
        shelf.getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("polaroid", ((MemoryMeta) detail.getSerializableExtra(MemoryDetailActivity.ARG_BEAN)).mmType);

        // The points page: offers by value, a tap opens the offer's goods.
        ((ViewPager) store.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        until(() -> page(store, 1) != null && ((RecyclerView) page(store, 1).getView()).getChildCount() == 3);
        RecyclerView offers = (RecyclerView) page(store, 1).getView();
        assertEquals("积木优惠券", text(offers, 0, R.id.text_title));
        assertEquals("20萌值", text(offers, 0, R.id.text_value));
        assertEquals("剩余0份", text(offers, 1, R.id.text_last));
        store.scrollTop();
        offers.getChildAt(0).performClick();
        assertEquals("g3", shadowOf(main).getNextStartedActivity().getStringExtra(GoodsDetailActivity.ARG_ID));

        store.getView().findViewById(R.id.btn_history).performClick();
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static Fragment page(StoreFragment store, int position) {
        return store.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
