/*
 * Shows a web page in a WebView with a title in the action bar. The static start methods build the
 * page URL and title and pass them as extras under ARG_URL and ARG_TITLE. onCreate reads them back
 * and closes the screen when no URL was given; otherwise it loads the page with JavaScript enabled
 * and an extended user agent. Links inside the page stay in the WebView for http and https, go to
 * SchemeEntry for doouyamua links, and are dropped for any other scheme.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrevo.mua.R;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.util.AsyncHttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ArticleActivity extends BaseActivity {
    public static String ARG_URL= "url";
    public static String ARG_TITLE = "title";
    private String mTitle = null;
    private String mUrl;
    private WebView webView;

    /**
     * The check-in and lottery pages are addressed by appending the uid to a path under
     * AsyncHttpUtil.URL.
     */
    public static void startCheckin(Context context, String uid) {
        String url = AsyncHttpUtil.URL + "daily/checkin/" + uid;
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra(ArticleActivity.ARG_URL, url);
        intent.putExtra(ArticleActivity.ARG_TITLE, "每日签到");
        context.startActivity(intent);

    }

    public static void startLottery(Context context, String uid) {
        String url = AsyncHttpUtil.URL + "daily/lottery/" + uid;
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra(ArticleActivity.ARG_URL, url);
        intent.putExtra(ArticleActivity.ARG_TITLE, "拼手气");
        context.startActivity(intent);
    }

    public static void startShowMeng(Context context) {
        Intent intent = new Intent(context, ArticleActivity.class);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The current date, formatted as yyyy-MM-dd in the default time zone, is appended as the
        // query string, so the URL changes once per day.
        intent.putExtra(ArticleActivity.ARG_URL, Constants.PAGE_URL + "meng/meng_introduce.html?" +
                sdf.format(date));
        intent.putExtra(ArticleActivity.ARG_TITLE, "萌值规则");
        context.startActivity(intent);
    }

    public static void startShowSuperUser(Context context) {
        Intent intent = new Intent(context, ArticleActivity.class);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        intent.putExtra(ArticleActivity.ARG_URL,  Constants.PAGE_URL + "info/tobesuperman?" +
                sdf.format(date));
        intent.putExtra(ArticleActivity.ARG_TITLE, "达人规则");
        context.startActivity(intent);
    }

    /**
     * Passes an in-app scheme link to SchemeEntry as the intent's data URI.
     */
    private void startSchema(String url) {
        Intent intent = new Intent(this, SchemeEntry.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL starting with http, including https, is left for the WebView to load
                // itself.
                if (url.startsWith("http")) {
                    return false;
                }
                if (url.startsWith("doouyamua")) {
                    startSchema(url);
                }
                // Returning true cancels loading for every other scheme, so unknown links do
                // nothing.
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        String ua = settings.getUserAgentString();
        // Keeps the system user agent and appends Constants.ua after a space, so requests carry
        // both strings.
        settings.setUserAgentString(ua + " " + Constants.ua);
        mUrl = getIntent().getStringExtra(ArticleActivity.ARG_URL);
        if (mUrl != null) {
            mTitle = getIntent().getStringExtra(ArticleActivity.ARG_TITLE);
            initView();
            webView.loadUrl(mUrl);
        } else {
            // Without a URL there is nothing to show, so the screen closes right away.
            finish();
        }

    }
    private void initView() {
        // Falls back to showing the URL itself when no title extra was passed.
        if (mTitle == null) {
            getSupportActionBar().setTitle(mUrl);
        } else {
            getSupportActionBar().setTitle(mTitle);
        }
        getSupportActionBar().setLogo(android.R.color.transparent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
