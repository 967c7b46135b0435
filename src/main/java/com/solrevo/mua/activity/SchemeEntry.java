/*
 * Turns a URI into a screen launch by its host. startSchema wraps any URL string as intent data
 * and starts this activity. onCreate copies the "id" query parameter and a "title" extra onto a
 * new intent, picks the target class by host, starts it and finishes straight away.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SchemeEntry extends Activity {
    public static void startSchema(Context context, String url) {
        Intent intent = new Intent(context, SchemeEntry.class);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String host = uri.getHost();

        Intent intent = new Intent();
        // The id is copied for every host that has one, not just the ones that use it.
        String id = uri.getQueryParameter("id");
        if (id != null) {
            intent.putExtra("id", id);
        }

        // The title is read from the incoming intent's extras, not the URI; only "brand" takes it
        // from the query.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            intent.putExtra("title", title);
        }

        switch (host) {
            case "show":
                intent.setClass(this, ShowDetailActivity.class);
                break;
            case "topic":
                intent.setClass(this, TopicDetailActivity.class);
                break;
            case "goods":
                intent.setClass(this, GoodsDetailActivity.class);
                break;
            case "user":
                intent.putExtra("userObjectId", id);
                intent.setClass(this, UserDetailActivity.class);
                break;
            case "tag":
                intent.setClass(this, TagActivity.class);
                break;
            case "brand":
                // brand and pmessage start their screens through their own helpers and set intent
                // to null, so nothing else is launched.
                title = uri.getQueryParameter("title");
                TagActivity.start(this, title);
                intent = null;
                break;
            case "web":
                intent.setClass(this, ArticleActivity.class);
                String url = uri.getQueryParameter("url");
                intent.putExtra("url", url);
                break;
            case "pmessage":
                Chat2Activity.start(this, id, "私信");
                intent = null;
                break;
            // An unknown host closes this screen without starting anything.
            default:
                finish();
                return;
        }
        if (intent != null) {
            startActivity(intent);
        }
        // Every path ends by finishing, so this activity never stays on the stack.
        finish();
    }
}
