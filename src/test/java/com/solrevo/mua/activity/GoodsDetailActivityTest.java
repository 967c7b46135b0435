/*
 * Exercises the goods detail screen opened by goods id against the seeded server. It covers
 * showing a goods with its comments and posting a reply, and exchanging points for a code. It also
 * covers being refused for too few points, a refusal by the server, and goods sent by post that go
 * through the address form. Each test signs in a seeded user and opens the screen through open,
 * which waits for both the goods and the user's balance. Whether an exchange was sent is judged by
 * comparing counts of logged exchange requests before and after a click.
 */
package com.solrevo.mua.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ExchangeServer;
import com.solrevo.mua.api.pojo.exchange.Exchange;
import com.solrevo.mua.api.pojo.exchange.Record;
import com.solrevo.mua.store.ui.HistoryActivity;
import com.solrevo.mua.ui.exchange.AddrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.requests;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h2400dp")
@RunWith(MuaTestRunner.class)
public class GoodsDetailActivityTest {

    /** The screen as SchemeEntry opens it, by goods id, once the goods and the balance arrived. */
    private static GoodsDetailActivity open(String goodsId, final String uid) {
        // Only ARG_ID is passed, so the screen must fetch the goods itself. setup carries the
        // activity through to resume.
        final GoodsDetailActivity activity = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent().putExtra(GoodsDetailActivity.ARG_ID, goodsId)).setup().get();
        // Two separate loads are awaited here. A non-empty title shows that the goods arrived, and
        // a logged mengvalue request for this uid shows that the balance was asked for.
        MuaTestRunner.waitFor(() -> ((TextView) activity.findViewById(R.id.tv_title)).getText().length() > 0
                && requests("GET /api/users/" + uid + "/mengvalue") > 0);
        return activity;
    }

    /**
     * The count of exchange POSTs is compared before and after a step, so the check holds whatever
     * was logged earlier.
     */
    private static int exchanges() {
        return requests("POST /api/exchanges/exchange");
    }

    @Test
    public void showsTheGoodsItsCommentsAndTakesAReply() throws Exception {
        login("u1", "weixin");
        final GoodsDetailActivity activity = open("g1", "u1");
        // For goods g1, the price is shown after a ￥ sign with the server's two-decimal string.
        assertEquals("￥89.00", ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("柔软的毛绒小熊，陪宝宝入睡", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        // The seeded goods g1 gives two pictures, so the pager has two pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        final ListView comments = (ListView) activity.findViewById(R.id.lv_comment);
        MuaTestRunner.waitFor(() -> withText(comments, "买过，质量不错") != null);
        // The counter shows 评论 followed by the comment count: 1 before the reply and 2 after it.
        assertEquals("评论1", ((TextView) activity.findViewById(R.id.tv_comment)).getText().toString());

        // tapping the comment replies to its author
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        EditText edit = (EditText) activity.findViewById(R.id.edt_commend);
        // The hint names the tapped comment's author. The sent reply is shown with that hint in
        // front of the typed text.
        assertEquals("回复糖糖妈:", edit.getHint().toString());
        edit.setText("谢谢推荐");
        activity.findViewById(R.id.tv_send).performClick();
        MuaTestRunner.waitFor(() -> withText(comments, "回复糖糖妈:谢谢推荐") != null);
        assertEquals("评论2", ((TextView) activity.findViewById(R.id.tv_comment)).getText().toString());
        // The stored comment carries the replied-to author's id as referUserId. This is read
        // straight from the server API.
        assertTrue(ShowTests.call("GET", "api/goods/g1/comments", null).toString().contains("\"referUserId\":\"u4\""));

        // The view link opens the goods' page address in ArticleActivity.
        activity.findViewById(R.id.tv_view).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/g1", page.getStringExtra(ArticleActivity.ARG_URL));

        activity.findViewById(R.id.iv_share).performClick();
        // Sharing opens a list dialog with three choices.
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    @Test
    public void exchangeForACodeCopiesItAndOpensTheRecords() {
        login("u1", "weixin");
        final GoodsDetailActivity activity = open("g3", "u1");
        // The test waits until the activity's mengValue field holds the loaded balance. The
        // exchange button checks points first, as tooFewPointsAreRefused shows.
        MuaTestRunner.waitFor(() -> (int) ReflectionHelpers.getField(activity, "mengValue") > 0);
        // The first dialog asks for confirmation, and its positive button sends the exchange.
        activity.findViewById(R.id.btn_exchange).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For goods g3 the exchange yields a code that is copied to the clipboard, so a primary
        // clip marks the call as finished.
        final ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        MuaTestRunner.waitFor(() -> clip.hasPrimaryClip());
        String code = clip.getPrimaryClip().getItemAt(0).getText().toString();
        // The latest dialog is now the one showing the code. It must match the copied text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(code, ((TextView) dialog.findViewById(R.id.textview_code)).getText().toString());

        // Confirming the code dialog opens the records at tab position 1 and closes the detail
        // screen.
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(1, records.getIntExtra(HistoryActivity.ARG_POS, 0));
        assertTrue(activity.isFinishing());
        boolean kept = false;
        // The server's own records are scanned to prove that the copied code was stored, not only
        // shown.
        for (Record r : Agent.build(ExchangeServer.class).record(20, null).getResults()) {
            kept |= code.equals(r.getCode());
        }
        assertTrue(kept);
    }

    @Test
    public void tooFewPointsAreRefused() {
        login("u3", "weixin");
        GoodsDetailActivity activity = open("g1", "u3");
        // User u3 holds too few points for g1. The click must therefore end with the 萌值不足 toast,
        // with no dialog and no new exchange request.
        int before = exchanges();
        activity.findViewById(R.id.btn_exchange).performClick();
        assertEquals("萌值不足", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, exchanges());
    }

    @Test
    public void aFailedExchangeSaysSoAndStaysUnmade() {
        login("u4", "weixin");
        final GoodsDetailActivity activity = open("g3", "u4");
        MuaTestRunner.waitFor(() -> (int) ReflectionHelpers.getField(activity, "mengValue") > 0);
        // made meanwhile elsewhere, so the server refuses it here
        Agent.build(ExchangeServer.class).exchange("x2", null);
        activity.findViewById(R.id.btn_exchange).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal shows as a toast. The goods' exchange then keeps isExchanged false.
        MuaTestRunner.waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()));
        Exchange exchange = ReflectionHelpers.<com.solrevo.mua.api.pojo.Goods>getField(activity, "goodsBean").getExchange();
        assertFalse(exchange.isExchanged());
    }

    @Test
    public void goodsSentByPostAskForTheAddressAndExchangeThere() {
        login("u1", "weixin");
        final GoodsDetailActivity activity = open("g1", "u1");
        MuaTestRunner.waitFor(() -> (int) ReflectionHelpers.getField(activity, "mengValue") > 0);
        activity.findViewById(R.id.btn_exchange).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // For g1, confirming leads to the address form instead of a code. Idling runs the pending
        // start before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent addr = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddrActivity.class.getName(), addr.getComponent().getClassName());
        // The pending exchange x1 is handed to the form under ARG_BEAN.
        assertEquals("x1", ((Exchange) addr.getSerializableExtra(AddrActivity.ARG_BEAN)).getId());
        assertTrue(activity.isFinishing());

        // the saved address is chosen, then confirmed: the exchange is made with it
        final AddrActivity form = Robolectric.buildActivity(AddrActivity.class, addr).setup().get();
        final View list = form.findViewById(R.id.recyclerview);
        MuaTestRunner.waitFor(() -> withText(list, "上海市浦东新区示例路1号") != null);
        ((View) withText(list, "上海市浦东新区示例路1号").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小米妈妈", ((TextView) form.findViewById(R.id.edit_name)).getText().toString());
        assertFalse(form.isFinishing());
        // Only pressing 完成 sends the exchange. It adds exactly one logged request, closes the form
        // and opens the records.
        int before = exchanges();
        withText(form.getWindow().getDecorView(), "完成").performClick();
        MuaTestRunner.waitFor(() -> form.isFinishing());
        assertEquals(before + 1, exchanges());
        assertEquals(HistoryActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        boolean kept = false;
        // The records are searched by the exchanged goods' title.
        for (Record r : Agent.build(ExchangeServer.class).record(20, null).getResults()) {
            kept |= "安抚小熊".equals(r.getExchange().getTitle());
        }
        assertTrue(kept);
    }
}
