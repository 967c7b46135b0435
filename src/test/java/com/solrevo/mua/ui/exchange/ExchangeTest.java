/*
 * Tests the exchange screen and the records that follow from it. Each offer's button text and
 * enabled state depend on the account's balance and on whether the offer is open. Confirming an
 * exchange copies a code to the clipboard and shows it in a dialog, and a new screen shows the
 * lowered balance. Other tests cover the records page in HistoryActivity, a refused exchange, and
 * how paging reacts when rows are bound again. Exchanges made through ExchangeServer directly set
 * up server state before a screen acts. Waits are needed throughout because lists, balances and
 * results load asynchronously.
 */
package com.solrevo.mua.ui.exchange;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ExchangeServer;
import com.solrevo.mua.store.ui.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.requests;
import static com.solrevo.mua.SignInFixtures.rowWith;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets every offer row be laid out, so rowWith and withText can find them.
 */
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(MuaTestRunner.class)
public class ExchangeTest {

    @Test
    public void buttonsFollowTheBalanceAndAnExchangeGivesTheCode() {
        login("u4", "weixin");
        final ExchangeActivity2 activity = Robolectric.buildActivity(ExchangeActivity2.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Waits for all three offers, including the last one, 绘本借阅卡, to be bound.
        MuaTestRunner.waitFor(() -> list.getAdapter().getItemCount() == 3 && withText(list, "绘本借阅卡") != null);
        TextView bear = (TextView) rowWith(list, "安抚小熊").findViewById(R.id.btn_buy);
        TextView coupon = (TextView) rowWith(list, "积木优惠券").findViewById(R.id.btn_buy);
        TextView card = (TextView) rowWith(list, "绘本借阅卡").findViewById(R.id.btn_buy);
        // With u4's balance the bear can't be afforded, so its button reads 萌值不足 and is disabled.
        // The card is shown as 不可兑换, and the coupon can be taken.
        assertEquals("萌值不足", bear.getText().toString());
        assertFalse(bear.isEnabled());
        assertEquals("不可兑换", card.getText().toString());
        assertTrue(coupon.isEnabled());

        coupon.performClick();
        // Tapping only opens a confirmation; the exchange is sent from its positive button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clipboard gets its clip only once the exchange result is back, so it marks that the
        // code has arrived.
        MuaTestRunner.waitFor(() -> ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        String code = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The dialog shows the same code that was copied.
        assertEquals(code, ((TextView) shown.findViewById(R.id.textview_code)).getText().toString());

        // the stand-in lowered the balance: a new screen shows 40 and the coupon's state
        final ExchangeActivity2 again = Robolectric.buildActivity(ExchangeActivity2.class).setup().get();
        // A fresh screen loads the balance again from the server, which should read 40 after this
        // exchange.
        MuaTestRunner.waitFor(() -> "40".equals(((TextView) again.findViewById(R.id.text_value)).getText().toString()));

        // Menu item 1 opens HistoryActivity at page 1; the default of 0 keeps a missing extra from
        // passing.
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(1, records.getIntExtra(HistoryActivity.ARG_POS, 0));
    }

    @Test
    public void recordsListTheUsersExchanges() {
        login("u2", "weixin");
        // An exchange made straight through the API gives u2 a record before the screen opens.
        Agent.build(ExchangeServer.class).exchange("x2", null);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra(HistoryActivity.ARG_POS, 1)).setup().get();
        // The activity holds several fragments, so the loop picks out the BoughtFragment.
        Fragment bought = null;
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof BoughtFragment) {
                bought = f;
            }
        }
        final View page = bought.getView();
        MuaTestRunner.waitFor(() -> withText(page, "积木优惠券") != null);

        // the page after the last row came back empty: binding that row again asks for no more
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swiperefreshlayout);
        // Waits for the first load to finish, so that any refresh seen afterwards can only come
        // from the rebind below.
        MuaTestRunner.waitFor(() -> !swipe.isRefreshing());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerview);
        // With a single record, row 0 is also the last row, and binding it again is what would ask
        // for another page.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        // Nothing starts loading, because the earlier empty page marked the list as complete.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aRefusedExchangeSaysSoAndFreesTheButton() {
        login("u1", "weixin");
        ExchangeActivity2 activity = Robolectric.buildActivity(ExchangeActivity2.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        MuaTestRunner.waitFor(() -> withText(list, "积木优惠券") != null);
        // the same account takes the coupon elsewhere before this screen's exchange arrives
        Agent.build(ExchangeServer.class).exchange("x2", null);
        // The API call above has already taken the coupon, so the server refuses this screen's
        // request.
        TextView coupon = (TextView) rowWith(list, "积木优惠券").findViewById(R.id.btn_buy);
        coupon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal shows up as the 兑换失败 toast.
        MuaTestRunner.waitFor(() -> "兑换失败".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up again, since the list may have rebound it, and its button is
        // enabled again so the user can retry.
        assertTrue(((TextView) rowWith(list, "积木优惠券").findViewById(R.id.btn_buy)).isEnabled());
    }

    @Test
    public void theLastRowBoundAgainWhileAPageLoadsAsksForTheNextPageOnce() throws Exception {
        login("u2", "weixin");
        ExchangeActivity2 activity = Robolectric.buildActivity(ExchangeActivity2.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // This screen's swipe layout uses a different id from the fragment's swiperefreshlayout.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swiperefresh);
        MuaTestRunner.waitFor(() -> withText(list, "安抚小熊") != null && !swipe.isRefreshing());
        // The next-page request is counted by its exact path and query.
        final String next = "GET /api/exchanges?limit=20&beforeId=x1";
        final int before = requests(next);

        // a pull to refresh, and the last row is bound twice while it loads
        activity.onRefresh();
        // The test calls onRefresh directly to act as a pull, and while that load runs it binds
        // the last row, position 2, twice.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(2), 2);
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(2), 2);
        MuaTestRunner.waitFor(() -> requests(next) > before && !swipe.isRefreshing());
        // The pause gives a duplicate request time to arrive before the count is checked.
        Thread.sleep(300);
        // Exactly one next-page request, despite the refresh and the two binds.
        assertEquals(before + 1, requests(next));
    }
}
