package com.solrevo.mua.store.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.store.PaidBilling;
import com.solrevo.mua.store.ShopFixtures;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.pojo.OrderHistory;
import com.solrevo.mua.ui.exchange.AddrActivity;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.solrevo.mua.store.ShopFixtures.click;
import static com.solrevo.mua.store.ShopFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class CheckoutActivityTest {

    @After
    public void logout() {
        ShopFixtures.logout();
    }

    private static CheckoutActivity checkout(String goodsId, String title, String address) {
        MuaMemory memory = new MuaMemory();
        memory.title = title;
        memory.pic = AsyncHttpUtil.UPLOAD_IMAGE + "show/print.jpg";
        memory.pages = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckoutActivity.class)
                .putExtra(CheckoutActivity.ARG_INFO, ShopFixtures.meta(goodsId))
                .putExtra(CheckoutActivity.ARG_MEN, memory);
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, intent).setup().get();
        // The reservation brings the user's latest address.
        final TextView addr = (TextView) checkout.findViewById(R.id.text_addr);
        until(() -> addr.getText().toString().contains(address));
        return checkout;
    }

    private static void buy(CheckoutActivity checkout) {
        checkout.findViewById(R.id.btn_buy).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static OrderHistory order(String uid, String title) {
        for (OrderHistory o : Agent.build(MemoryStoreServer.class).getOrderHistory(uid)) {
            if (title.equals(o.muaMemory.title)) {
                return o;
            }
        }
        throw new AssertionError("no order " + title);
    }

    /** Back to the main screen (clear top), with the history above it; the latest start comes first. */
    private static void assertHistoryOverMain(CheckoutActivity checkout) {
        assertEquals(HistoryActivity.class.getName(), shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
        Intent main = shadowOf(checkout).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void newAddressTwoCopiesAndAlipayOrderStaysUnpaid() {
        ShopFixtures.login();
        CheckoutActivity checkout = checkout("mm2", "乐乐的拍立得二", "南京市鼓楼区示例街2号");

        click(checkout, "地址");
        ShadowActivity.IntentForResult request = shadowOf(checkout).getNextStartedActivityForResult();
        AddrActivity addr = Robolectric.buildActivity(AddrActivity.class, request.intent).setup().get();
        final RecyclerView saved = (RecyclerView) addr.findViewById(R.id.recyclerview);
        until(() -> saved.getChildCount() == 1);
        ((EditText) addr.findViewById(R.id.edit_name)).setText("乐乐爸");
        ((EditText) addr.findViewById(R.id.edit_phone)).setText("13700000000");
        ((EditText) addr.findViewById(R.id.edit_addr)).setText("苏州市姑苏区示例巷3号");
        click(addr, "完成");
        until(addr::isFinishing);
        shadowOf(checkout).receiveResult(request.intent, shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
        assertTrue(((TextView) checkout.findViewById(R.id.text_addr)).getText().toString().contains("苏州市姑苏区示例巷3号"));

        click(checkout, "+");
        assertEquals("2", ((TextView) checkout.findViewById(R.id.text_count)).getText().toString());
        assertEquals("¥59.80", ((TextView) checkout.findViewById(R.id.text_pay)).getText().toString());
        checkout.findViewById(R.id.btn_ali_pay).performClick();
        assertTrue(checkout.findViewById(R.id.btn_ali_pay).isSelected());
        buy(checkout);

        // The Alipay stand-in never takes payment: the order waits, unpaid, in the history.
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("支付失败,请尝试在\"我的记录\"重新支付", ShadowToast.getTextOfLatestToast());
        assertHistoryOverMain(checkout);
        OrderHistory order = order(ShopFixtures.USER, "乐乐的拍立得二");
        assertFalse(order.paid);
        assertEquals(2, order.amount);
        assertEquals(59.8f, order.totalFee, 0.001f);
        assertEquals("苏州市姑苏区示例巷3号", order.address.getLocation());
    }

    @Test
    @Config(shadows = PaidBilling.WeChat.class)
    public void weChatReportsPaymentAndTheOrderIsPaid() {
        ShopFixtures.login("u1");
        CheckoutActivity checkout = checkout("mm1", "小米的相册", "上海市浦东新区示例路1号");
        buy(checkout);

        // WeChat (paid in this test) answers at the app's pay entry.
        until(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        Intent answer = shadowOf(checkout).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        until(() -> shadowOf(checkout).peekNextStartedActivity() != null);
        assertHistoryOverMain(checkout);
        OrderHistory order = order("u1", "小米的相册");
        assertTrue(order.paid);
        assertTrue(order.wxTransactionId.startsWith("4200"));
    }
}
