/*
 * Checks the app-link routes. SchemeEntry maps each doouyamua host to its screen and extras and
 * closes itself, and it starts nothing for a host it does not route. Banners keep only headlines
 * whose action is an app link and send taps through SchemeEntry. ArticleActivity loads its page
 * with the app user agent, passes app links on to SchemeEntry, lets web links load in place, and
 * closes without a url. TextActivity shows the given text, or the points rules when ARG_MENG is
 * set.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrevo.mua.MuaTestRunner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrevo.mua.R;
import com.solrevo.mua.adapter.BannerAdapter;
import com.solrevo.mua.api.pojo.Headlines;
import com.solrevo.mua.provider.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(MuaTestRunner.class)
public class LinksTest {

    /**
     * Only create is run, and SchemeEntry must already be finishing. The next start is read from
     * the application shadow, which gives null when nothing was started.
     */
    private Intent open(String link) {
        SchemeEntry entry = Robolectric.buildActivity(SchemeEntry.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        assertTrue(entry.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachRoutedHostOpensItsScreen() {
        // Each row holds the link, the expected screen, the extra's key and its expected value.
        Object[][] routes = {
                {"doouyamua://show?id=s1", ShowDetailActivity.class, "id", "s1"},
                {"doouyamua://topic?id=t2", TopicDetailActivity.class, "id", "t2"},
                {"doouyamua://goods?id=g1", GoodsDetailActivity.class, "id", "g1"},
                {"doouyamua://user?id=u2", UserDetailActivity.class, "userObjectId", "u2"},
                {"doouyamua://tag?id=tg1", TagActivity.class, "id", "tg1"},
                {"doouyamua://web?url=http%3A%2F%2Fexample.org%2Fa", ArticleActivity.class, "url", "http://example.org/a"},
        };
        for (Object[] route : routes) {
            Intent next = open((String) route[0]);
            assertEquals(((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertEquals(route[3], next.getStringExtra((String) route[2]));
        }
        // The brand title is percent-encoded UTF-8. Only its decoded text is checked in the
        // extras, not the key it is stored under.
        Intent brand = open("doouyamua://brand?title=%E5%A5%BD%E5%A5%87");
        assertEquals(TagActivity.class.getName(), brand.getComponent().getClassName());
        assertTrue(brand.getExtras().toString().contains("好奇"));
        // The pmessage host opens the chat screen with the id somewhere in its extras.
        Intent chat = open("doouyamua://pmessage?id=u3");
        assertEquals(Chat2Activity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getExtras().toString().contains("u3"));
        // a host the code does not route opens nothing
        assertNull(open("doouyamua://unknown?id=1"));
    }

    @Test
    public void bannerKeepsTheAppLinksAndOpensThemThroughSchemeEntry() {
        // Two headlines are used: one whose action is a plain web address and one whose action is
        // an app link with a picture.
        List<Headlines> heads = new Gson().fromJson("[{\"title\":\"外链\",\"action\":\"http://example.org\"},"
                + "{\"title\":\"春天\",\"action\":\"doouyamua://topic?id=t1\",\"pic\":\"http://example.org/p.jpg\"}]",
                new TypeToken<List<Headlines>>() { }.getType());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdapter banner = new BannerAdapter(host);
        banner.setData(heads);
        // A count of 1 shows that the web-address headline was dropped.
        assertEquals(1, banner.getCount());
        ((View) banner.instantiateItem(new FrameLayout(host), 0)).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SchemeEntry.class.getName(), next.getComponent().getClassName());
        assertEquals("doouyamua://topic?id=t1", next.getDataString());
        // The banner title travels with the link under the title extra.
        assertEquals("春天", next.getStringExtra("title"));
    }

    @Test
    public void webPageLoadsWithTheAppUserAgentAndPassesAppLinksOn() {
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, new Intent()
                .putExtra(ArticleActivity.ARG_URL, "http://example.org/page")
                .putExtra(ArticleActivity.ARG_TITLE, "页面")).setup().get();
        WebView web = (WebView) article.findViewById(R.id.webview);
        assertEquals("http://example.org/page", shadowOf(web).getLastLoadedUrl());
        // The app's ua constant is appended after a space to the WebView's default user agent.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" " + Constants.ua));
        assertEquals("页面", article.getSupportActionBar().getTitle());

        // Returning true means the WebView does not load the app link itself. The link is
        // forwarded to SchemeEntry as the intent data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "doouyamua://topic?id=t1"));
        Intent next = shadowOf(article).getNextStartedActivity();
        assertEquals(SchemeEntry.class.getName(), next.getComponent().getClassName());
        assertEquals("doouyamua://topic?id=t1", next.getDataString());
        // A web address returns false, so the WebView loads it itself.
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/b"));

        // without a url the page closes
        assertTrue(Robolectric.buildActivity(ArticleActivity.class).create().get().isFinishing());
    }

    @Test
    public void textPageShowsTheGivenTextOrThePointsRules() {
        // With title and content extras, the page shows them as given.
        TextActivity given = Robolectric.buildActivity(TextActivity.class, new Intent()
                .putExtra("title", "说明").putExtra("content", "正文")).setup().get();
        assertEquals("正文", ((TextView) given.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("说明", given.getSupportActionBar().getTitle());

        // ARG_MENG replaces the given content with rules text that mentions 萌值.
        TextActivity rules = Robolectric.buildActivity(TextActivity.class, new Intent()
                .putExtra(TextActivity.ARG_MENG, true).putExtra("content", "正文")).setup().get();
        assertTrue(((TextView) rules.findViewById(R.id.tv_desc)).getText().toString().contains("萌值"));
    }
}
