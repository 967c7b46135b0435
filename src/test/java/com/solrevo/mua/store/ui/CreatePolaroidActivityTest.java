package com.solrevo.mua.store.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.store.PageWrap;
import com.solrevo.mua.store.ShopFixtures;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.util.AsyncHttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.solrevo.mua.store.ShopFixtures.click;
import static com.solrevo.mua.store.ShopFixtures.edit;
import static com.solrevo.mua.store.ShopFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class CreatePolaroidActivityTest {

    @Before
    public void login() {
        ShopFixtures.login();
    }

    @After
    public void logout() {
        ShopFixtures.logout();
    }

    @Test
    public void cardsWithNotesAreUploadedAndHandedToCheckout() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreatePolaroidActivity.class)
                .putExtra(CreatePolaroidActivity.ARG_MEM, ShopFixtures.meta("mm2"))
                .putExtra(CreatePolaroidActivity.ARG_LAYOUT, ShopFixtures.layout("polaroid_v1.json"))
                .putExtra(CreatePolaroidActivity.ARG_PICS, new ArrayList<>(ShopFixtures.shows(4).subList(1, 4)));
        CreatePolaroidActivity polaroid = Robolectric.buildActivity(CreatePolaroidActivity.class, start).setup().get();
        TextView indicate = (TextView) polaroid.findViewById(R.id.text_indicate);
        assertEquals("1/3", indicate.getText().toString());

        ((ViewPager) polaroid.findViewById(R.id.viewpager)).setCurrentItem(1);
        until(() -> "2/3".equals(indicate.getText().toString()));
        click(polaroid, "描述");
        edit(polaroid, "第二张");

        click(polaroid, "下一步");
        until(() -> shadowOf(polaroid).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(polaroid).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), checkout.getComponent().getClassName());
        MuaMemory memory = (MuaMemory) checkout.getSerializableExtra(CheckoutActivity.ARG_MEN);
        assertEquals("拍立得照片", memory.title);
        assertEquals(3, memory.pages.size());
        for (PageWrap card : memory.pages) {
            assertEquals("layout_1", card.layout);
        }
        assertEquals("shop3", memory.pages.get(1).showId);
        assertEquals("第二张", memory.pages.get(1).des);
        // Card one, snapshotted and uploaded, is the order's picture.
        assertTrue(memory.pic.startsWith(AsyncHttpUtil.UPLOAD_IMAGE));
        assertFalse(memory.pic.endsWith("show/print.jpg"));
    }
}
