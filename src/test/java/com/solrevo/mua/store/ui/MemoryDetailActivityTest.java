/*
 * Runs the memory detail screen for the fixture meta "mm1" and checks that its web view content
 * includes the meta's long picture. The create button is then tapped twice. With no user signed
 * in, the tap must open the welcome screen. After login, the same tap must start photo choice with
 * the same meta id and a layout whose version is "1.1".
 */
package com.solrevo.mua.store.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.WelcomeActivity;
import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.MemoryMeta;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.solrevo.mua.SignInFixtures.login;
import static com.solrevo.mua.store.ShopFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class MemoryDetailActivityTest {

    @Test
    public void loadsTheBookLayoutThenAsksForLoginBeforeChoosingPhotos() {
        MemoryMeta book = meta("mm1");
        MemoryDetailActivity detail = open(MemoryDetailActivity.class,
                intent(MemoryDetailActivity.class).putExtra(MemoryDetailActivity.ARG_BEAN, book));
        // The shadow keeps the last loadData call, so this checks that the page content embeds
        // mmLongPic.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadData().data.contains(book.mmLongPic));

        View create = detail.findViewById(R.id.btn_create);
        // Every click in this test happens only after the create button reports VISIBLE.
        until(() -> create.getVisibility() == View.VISIBLE);
        create.performClick();
        started(detail, WelcomeActivity.class);

        // The button is not looked up again: this second click on the same view must now take the
        // signed-in path.
        login(USER, "weixin");
        create.performClick();
        Intent choice = started(detail, ChoicePhotoActivity.class);
        assertEquals(book.id, ((MemoryMeta) choice.getSerializableExtra(ChoicePhotoActivity.ARG_META)).id);
        // config.json gives this goods latest1 (photopaperbook_v1_1.json) besides latest; latest1 wins.
        assertEquals("1.1", ((BookLayout) choice.getSerializableExtra(ChoicePhotoActivity.ARG_LAYOUT)).getVersion());
    }
}
