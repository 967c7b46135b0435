/*
 * Tests HistoryActivity's two tabs against seeded server data. The first test reads the order rows
 * from MuaHistoryFragment and pays an unpaid order through the Alipay shadow. It watches the row
 * reload the server's status, opens the order detail, and reads the exchange in the BoughtFragment
 * tab. The second test creates a WeChat order on the server, starts paying it, and removes the
 * list fragment before the payment answer arrives. It expects WXPayEntryActivity to start anyway.
 * list() finds the RecyclerView inside a fragment of the given type. row() finds a bound row by
 * its title and returns null until that row is bound, so callers poll with until().
 */
package com.solrevo.mua.store.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.store.PaidBilling;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.pojo.Order;
import com.solrevo.mua.ui.exchange.BoughtFragment;
import com.solrevo.mua.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.store.ShopFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(MuaTestRunner.class)
public class HistoryActivityTest {

    @Test
    @Config(shadows = PaidBilling.Alipay.class)
    public void ordersKeepTheServersPaidStateAndAnUnpaidOneIsPaidLater() {
        login(USER, "weixin");
        HistoryActivity history = open(HistoryActivity.class, null);
        RecyclerView orders = list(history, MuaHistoryFragment.class);
        // Rows bind after the server answers, so both are awaited before reading.
        until(() -> row(orders, "乐乐的拍立得") != null && row(orders, "乐乐的相册") != null);
        assertEquals("已发货", text(row(orders, "乐乐的相册"), R.id.text_status));
        // An order that has already shipped has no pay button.
        assertFalse(row(orders, "乐乐的相册").findViewById(R.id.btn_buy).isShown());
        assertEquals("合计: ¥ 29.90", text(row(orders, "乐乐的拍立得"), R.id.text_pay));

        // Paid later through Alipay (set to paid in this test); the list reloads the server's state.
        row(orders, "乐乐的拍立得").findViewById(R.id.btn_buy).performClick();
        until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The status becomes visible only after the reload that follows the payment.
        until(() -> row(orders, "乐乐的拍立得").findViewById(R.id.text_status).isShown());
        assertEquals("等待制作", text(row(orders, "乐乐的拍立得"), R.id.text_status));

        row(orders, "乐乐的拍立得").performClick();
        OrderDetailActivity detail = open(OrderDetailActivity.class, started(history, OrderDetailActivity.class));
        assertEquals("等待制作", text(detail, R.id.text_status));
        // The detail shows the seeded order number for that order.
        assertTrue(text(detail, R.id.text_info).contains("订单号: oshop2"));
        assertTrue(text(detail, R.id.text_addr).contains("南京市鼓楼区示例街2号"));

        // The second tab holds the meng-value exchanges.
        RecyclerView bought = list(history, BoughtFragment.class);
        // One exchange is seeded for the shop customer.
        until(() -> bought.getChildCount() == 1);
        assertEquals("积木优惠券", text(bought.getChildAt(0), R.id.text_title));
        assertEquals("兑换码:LELE2016", text(bought.getChildAt(0), R.id.text_result));
    }

    @Test
    public void aWeChatPaymentAnsweredAfterTheListIsLeftStillGoesToWeChat() {
        login(USER, "weixin");
        Order order = new Order();
        order.userId = USER;
        order.goodsId = "mm1";
        order.amount = 1;
        order.channel = "wx";
        order.muaMemory = new MuaMemory();
        order.muaMemory.title = "乐乐的新相册";
        order.muaMemory.pic = "show/print.jpg";
        // A blocking call, so the new order exists on the server before the list loads.
        Agent.build(MemoryStoreServer.class).order(order);
        HistoryActivity history = open(HistoryActivity.class, null);
        RecyclerView orders = list(history, MuaHistoryFragment.class);
        until(() -> row(orders, "乐乐的新相册") != null);
        row(orders, "乐乐的新相册").findViewById(R.id.btn_buy).performClick();
        // The list is left before the payment's answer comes.
        FragmentManager fm = history.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MuaHistoryFragment) {
                // commitNow removes the fragment at once, before the payment answer can reach it.
                fm.beginTransaction().remove(f).commitNow();
            }
        }
        // The WeChat start must still come from the activity, even though the fragment that asked
        // for it is gone.
        started(history, WXPayEntryActivity.class);
    }

    private static RecyclerView list(HistoryActivity history, Class<? extends Fragment> type) {
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
            }
        }
        // The message names the fragment type that was not found.
        throw new AssertionError(type.getSimpleName());
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.text_title))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
