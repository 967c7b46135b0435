package com.solrevo.mua.store.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.solrevo.mua.MuaTestRunner;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.WelcomeActivity;
import com.solrevo.mua.store.ShopFixtures;
import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.MemoryMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.solrevo.mua.store.ShopFixtures.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class MemoryDetailActivityTest {

    @Test
    public void loadsTheBookLayoutThenAsksForLoginBeforeChoosingPhotos() {
        ShopFixtures.logout();
        MemoryMeta book = ShopFixtures.meta("mm1");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MemoryDetailActivity.class)
                .putExtra(MemoryDetailActivity.ARG_BEAN, book);
        MemoryDetailActivity detail = Robolectric.buildActivity(MemoryDetailActivity.class, start).setup().get();
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadData().data.contains(book.mmLongPic));

        final View create = detail.findViewById(R.id.btn_create);
        until(() -> create.getVisibility() == View.VISIBLE);
        create.performClick();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        ShopFixtures.login();
        create.performClick();
        Intent choice = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChoicePhotoActivity.class.getName(), choice.getComponent().getClassName());
        // config.json names latest1 (photopaperbook_v1_1.json) for this goods; it wins over latest.
        BookLayout layout = (BookLayout) choice.getSerializableExtra(ChoicePhotoActivity.ARG_LAYOUT);
        assertEquals("1.1", layout.getVersion());
        assertEquals(42, layout.getTitle().getFont());
        assertEquals(book.id, ((MemoryMeta) choice.getSerializableExtra(ChoicePhotoActivity.ARG_META)).id);
        ShopFixtures.logout();
    }
}
