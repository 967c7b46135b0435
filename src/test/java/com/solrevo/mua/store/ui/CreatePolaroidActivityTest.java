/*
 * Tests the polaroid flow. The test opens CreatePolaroidActivity with three one-show cards, moves
 * the pager to the second card, and writes a description through EditTextActivity. It then presses
 * "下一步" and checks the MuaMemory handed to CheckoutActivity: the layout of each card, the show and
 * note of the second card, and the uploaded picture.
 */
package com.solrevo.mua.store.ui;

import android.support.v4.view.ViewPager;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.store.PageWrap;
import com.solrevo.mua.store.pojo.MuaMemory;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.SignInFixtures.text;
import static com.solrevo.mua.store.ShopFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(MuaTestRunner.class)
public class CreatePolaroidActivityTest {

    @Test
    public void cardsWithNotesAreUploadedAndHandedToCheckout() {
        login(USER, "weixin");
        CreatePolaroidActivity polaroid = open(CreatePolaroidActivity.class, intent(CreatePolaroidActivity.class)
                .putExtra(CreatePolaroidActivity.ARG_MEM, meta("mm2"))
                .putExtra(CreatePolaroidActivity.ARG_LAYOUT, layout("polaroid_v1.json"))
                .putExtra(CreatePolaroidActivity.ARG_PICS, new ArrayList<>(shows(4).subList(1, 4))));
        ((ViewPager) polaroid.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The indicator is polled because the page change and its "2/3" text are applied
        // asynchronously.
        until(() -> "2/3".equals(text(polaroid, R.id.text_indicate)));
        click(polaroid, "描述");
        // The description goes to the card on screen, the second.
        edit(polaroid, "第二张");

        click(polaroid, "下一步");
        MuaMemory memory = (MuaMemory) started(polaroid, CheckoutActivity.class).getSerializableExtra(CheckoutActivity.ARG_MEN);
        for (PageWrap card : memory.pages) {
            // Every card keeps layout_1.
            assertEquals("layout_1", card.layout);
        }
        // The second card comes from shows index 2.
        assertEquals("shop3", memory.pages.get(1).showId);
        assertEquals("第二张", memory.pages.get(1).des);
        // Card one, snapshotted and uploaded, is the order's picture.
        assertFalse(memory.pic.endsWith("show/print.jpg"));
    }
}
