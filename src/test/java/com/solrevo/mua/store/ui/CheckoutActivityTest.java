/*
 * End-to-end tests of CheckoutActivity against the test server. checkout() signs a user in through
 * WeChat, opens the screen with a goods entry and a titled MuaMemory, and waits for the reserved
 * address to appear. buy() presses buy, confirms the dialog, and runs the test's payment step. It
 * then consumes the HistoryActivity and MainActivity starts and reads the order back from the
 * server by title. One test changes the address and quantity and pays by Alipay without a shadow.
 * The other shadows WeChat as paid and checks the order is marked paid.
 */
package com.solrevo.mua.store.ui;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.store.PaidBilling;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.pojo.OrderHistory;
import com.solrevo.mua.ui.exchange.AddrActivity;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.store.ShopFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class CheckoutActivityTest {

    /** Checkout of a book titled title; the reservation brings the user's latest address. */
    private static CheckoutActivity checkout(String uid, String goods, String title, String address) {
        login(uid, "weixin");
        MuaMemory memory = new MuaMemory();
        memory.title = title;
        // A fixed picture path; the book and polaroid tests assert their uploaded snapshot
        // replaced it.
        memory.pic = AsyncHttpUtil.UPLOAD_IMAGE + "show/print.jpg";
        CheckoutActivity checkout = open(CheckoutActivity.class, intent(CheckoutActivity.class)
                .putExtra(CheckoutActivity.ARG_INFO, meta(goods)).putExtra(CheckoutActivity.ARG_MEN, memory));
        // The address arrives asynchronously, so the screen is polled until the expected text
        // shows.
        until(() -> text(checkout, R.id.text_addr).contains(address));
        return checkout;
    }

    /** Buys, pays, and ends on the history over the main screen (the latest start comes first). */
    private static OrderHistory buy(CheckoutActivity checkout, Runnable payment, String uid, String title) {
        checkout.findViewById(R.id.btn_buy).performClick();
        // Buying asks for confirmation first; without this press no order is placed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        payment.run();
        // started() pops the latest start, so the history must be taken before the main screen.
        started(checkout, HistoryActivity.class);
        started(checkout, MainActivity.class);
        // A blocking Retrofit call; the order is matched by the memory title because the user may
        // hold other orders.
        for (OrderHistory o : Agent.build(MemoryStoreServer.class).getOrderHistory(uid)) {
            if (title.equals(o.muaMemory.title)) {
                return o;
            }
        }
        throw new AssertionError("no order " + title);
    }

    @Test
    public void newAddressTwoCopiesAndAlipayOrderStaysUnpaid() {
        CheckoutActivity checkout = checkout(USER, "mm2", "乐乐的拍立得二", "南京市鼓楼区示例街2号");
        // Tapping the address row asks AddrActivity for a result.
        click(checkout, "地址");
        ShadowActivity.IntentForResult request = shadowOf(checkout).getNextStartedActivityForResult();
        AddrActivity addr = open(AddrActivity.class, request.intent);
        // Wait until the one saved address is listed, so the form is loaded before typing.
        until(() -> ((RecyclerView) addr.findViewById(R.id.recyclerview)).getChildCount() == 1);
        ((EditText) addr.findViewById(R.id.edit_name)).setText("乐乐爸");
        ((EditText) addr.findViewById(R.id.edit_phone)).setText("13700000000");
        ((EditText) addr.findViewById(R.id.edit_addr)).setText("苏州市姑苏区示例巷3号");
        click(addr, "完成");
        until(addr::isFinishing);
        // The result is handed back by hand, the way the system would deliver it to checkout.
        shadowOf(checkout).receiveResult(request.intent, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
        assertTrue(text(checkout, R.id.text_addr).contains("苏州市姑苏区示例巷3号"));

        // One tap of "+" raises the quantity to two: 2 × 29.90 gives the ¥59.80 total checked
        // next.
        click(checkout, "+");
        assertEquals("¥59.80", text(checkout, R.id.text_pay));
        checkout.findViewById(R.id.btn_ali_pay).performClick();
        // The Alipay stand-in never takes payment: the order waits, unpaid, in the history.
        OrderHistory order = buy(checkout, () -> until(() -> ShadowToast.getLatestToast() != null), USER, "乐乐的拍立得二");
        // The toast sends the user to the records screen to pay again.
        assertEquals("支付失败,请尝试在\"我的记录\"重新支付", ShadowToast.getTextOfLatestToast());
        assertFalse(order.paid);
        assertEquals(2, order.amount);
        assertEquals("苏州市姑苏区示例巷3号", order.address.getLocation());
    }

    @Test
    @Config(shadows = PaidBilling.WeChat.class)
    public void weChatReportsThePaymentAndTheOrderIsPaid() {
        // User u1 buys goods mm1 and expects the address reserved for that user.
        CheckoutActivity checkout = checkout("u1", "mm1", "小米的相册", "上海市浦东新区示例路1号");
        // WeChat (paid in this test) answers at the app's pay entry, which tells checkout.
        OrderHistory order = buy(checkout, () -> {
            // The WeChat entry screen is opened with the intent checkout started, which lets its
            // answer reach checkout.
            open(WXPayEntryActivity.class, started(checkout, WXPayEntryActivity.class));
        }, "u1", "小米的相册");
        assertTrue(order.paid);
        assertTrue(order.wxTransactionId.startsWith("4200"));
    }
}
