/*
 * Tests the address form in two flows. The first adds an address, where a bad phone number is
 * refused by toast, then reuses it from the form's saved values and the server's list. The second
 * checks that two quick taps on 完成 place one exchange. Server calls are counted with the requests
 * fixture, and each test compares counts from before and after its own actions, so calls made by
 * other tests don't matter.
 */
package com.solrevo.mua.ui.exchange;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ExchangeServer;
import com.solrevo.mua.api.pojo.exchange.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.requests;
import static com.solrevo.mua.SignInFixtures.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The very tall screen gives the list room to lay out its rows as child views, where withText can
 * reach them.
 */
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(MuaTestRunner.class)
public class AddrActivityTest {

    /**
     * Searches the whole window rather than one layout for the view labelled 完成, then clicks it.
     */
    private static void done(Activity a) {
        withText(a.getWindow().getDecorView(), "完成").performClick();
    }

    /**
     * Sets the text directly, without sending key events through the field.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addsAnAddressThenOffersItFromTheServerAndTheCache() {
        login("u3", "weixin");

        // as CheckoutActivity opens it: no exchange, only an address to pick or add
        final AddrActivity first = Robolectric.buildActivity(AddrActivity.class).setup().get();
        type(first, R.id.edit_name, "小助手");
        type(first, R.id.edit_phone, "12345");
        type(first, R.id.edit_addr, "杭州市西湖区示例路2号");
        int before = requests("PUT /api/addresses");
        done(first);
        // The five-digit number is refused locally: the later check of before + 1 shows that this
        // attempt sent no PUT.
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(first, R.id.edit_phone, "+8613900000000");
        done(first);
        // The screen only finishes after the save comes back, which happens asynchronously, so the
        // test polls for it.
        MuaTestRunner.waitFor(() -> first.isFinishing());
        assertEquals(before + 1, requests("PUT /api/addresses"));
        Address saved = (Address) shadowOf(first).getResultIntent().getSerializableExtra(AddrActivity.RES_ADDR);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        // An id on the returned address shows that it came back from the server rather than
        // straight from the form.
        assertNotNull(saved.getId());

        // next time the form is filled from the cache and the server lists the address;
        // choosing it returns it without saving it again
        final AddrActivity again = Robolectric.buildActivity(AddrActivity.class).setup().get();
        // The phone field is filled in again from the address entered last time.
        assertEquals("+8613900000000", ((EditText) again.findViewById(R.id.edit_phone)).getText().toString());
        final View list = again.findViewById(R.id.recyclerview);
        // The server's list arrives asynchronously, so the test waits until the saved address
        // appears as a row.
        MuaTestRunner.waitFor(() -> withText(list, "杭州市西湖区示例路2号") != null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.textview_tip).getVisibility());
        // Listing the addresses alone doesn't close the screen; only picking one does.
        assertFalse(again.isFinishing());
        ((View) withText(list, "杭州市西湖区示例路2号").getParent()).performClick();
        MuaTestRunner.waitFor(() -> again.isFinishing());
        // Still one PUT in total: choosing a listed address doesn't save it again.
        assertEquals(before + 1, requests("PUT /api/addresses"));
        // The chosen address comes back with the same server id as the one saved earlier.
        assertEquals(saved.getId(), ((Address) shadowOf(again).getResultIntent()
                .getSerializableExtra(AddrActivity.RES_ADDR)).getId());
    }

    @Test
    public void aSecondTapWhileSavingPlacesTheExchangeOnce() throws Exception {
        login("u1", "weixin");
        // offers come by value: the third is 安抚小熊, which needs an address
        Intent bear = new Intent().putExtra(AddrActivity.ARG_BEAN,
                Agent.build(ExchangeServer.class).list(20, null, null).getResults().get(2));
        final AddrActivity a = Robolectric.buildActivity(AddrActivity.class, bear).setup().get();
        type(a, R.id.edit_name, "小米妈妈");
        type(a, R.id.edit_phone, "13800000000");
        type(a, R.id.edit_addr, "上海市浦东新区示例路1号");
        // Counts only the exchange requests made from here on.
        final int before = requests("POST /api/exchanges/exchange");
        done(a);
        done(a);
        MuaTestRunner.waitFor(() -> a.isFinishing() && requests("POST /api/exchanges/exchange") > before);
        // The wait returns on the first request, so the extra 300 ms gives any second request time
        // to land before the exact count is checked.
        Thread.sleep(300);
        assertEquals(before + 1, requests("POST /api/exchanges/exchange"));
    }
}
