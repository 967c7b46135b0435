package com.solrevo.mua.store.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.store.PaidBilling;
import com.solrevo.mua.store.ShopFixtures;
import com.solrevo.mua.ui.exchange.BoughtFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.solrevo.mua.store.ShopFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void login() {
        ShopFixtures.login();
    }

    @After
    public void logout() {
        ShopFixtures.logout();
    }

    @Test
    @Config(shadows = PaidBilling.Alipay.class)
    public void ordersKeepTheServersPaidStateAndAnUnpaidOneIsPaidLater() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final RecyclerView orders = list(history, MuaHistoryFragment.class);
        until(() -> row(orders, "乐乐的拍立得") != null && row(orders, "乐乐的相册") != null);
        View shipped = row(orders, "乐乐的相册");
        assertEquals("已发货", text(shipped, R.id.text_status));
        assertFalse(shipped.findViewById(R.id.btn_buy).isShown());
        View unpaid = row(orders, "乐乐的拍立得");
        assertEquals("合计: ¥ 29.90", text(unpaid, R.id.text_pay));
        assertFalse(unpaid.findViewById(R.id.text_status).isShown());

        // Paid later through Alipay (set to paid in this test); the list reloads the server's state.
        unpaid.findViewById(R.id.btn_buy).performClick();
        until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        until(() -> row(orders, "乐乐的拍立得").findViewById(R.id.text_status).isShown());
        View paid = row(orders, "乐乐的拍立得");
        assertEquals("等待制作", text(paid, R.id.text_status));

        paid.performClick();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("等待制作", ((TextView) detail.findViewById(R.id.text_status)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.text_info)).getText().toString().contains("订单号: oshop2"));
        assertTrue(((TextView) detail.findViewById(R.id.text_addr)).getText().toString().contains("南京市鼓楼区示例街2号"));

        // The second tab holds the meng-value exchanges.
        final RecyclerView bought = list(history, BoughtFragment.class);
        until(() -> bought.getChildCount() == 1);
        assertEquals("积木优惠券", text(bought.getChildAt(0), R.id.text_title));
        assertEquals("兑换码:LELE2016", text(bought.getChildAt(0), R.id.text_result));
    }

    private static RecyclerView list(HistoryActivity history, Class<? extends Fragment> type) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.text_title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
