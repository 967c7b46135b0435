/*
 * Shows a memory's long picture in a WebView. Meanwhile it fetches the asset server's memory
 * config in the background and downloads the BookLayout that the entry for mmLayout points to. The
 * create button is made visible and clickable only after that layout loads. A click requires
 * login, then opens ChoicePhotoActivity with the meta and the loaded layout. A progress dialog
 * covers the load and is dismissed on the result or when the screen is destroyed.
 */
package com.solrevo.mua.store.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.SourceServer;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.MemoryConfig;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.util.AsyncHttpUtil;

import java.util.Map;

/**
 *
 * 详情
 */
public class MemoryDetailActivity extends AppCompatActivity implements View.OnClickListener{
    public static String ARG_BEAN = "ARG_BEAN";

    private MemoryMeta memoryBean;

    private BookLayout bookLayout;
    private ProgressDialog dialog;

    private int REQ_CHOICE = 821;
    private int REQ_SORT = 822;

    public static void start(Context context, MemoryMeta m) {
        Intent intent = new Intent(context, MemoryDetailActivity.class);
        intent.putExtra(ARG_BEAN, m);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memoryBean = (MemoryMeta) getIntent().getSerializableExtra(ARG_BEAN);
        // Without the meta extra there is nothing to show, so the screen closes before any layout
        // is set.
        if (memoryBean == null) {
            finish();
            return;
        }

        getSupportActionBar().setTitle(memoryBean.title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_memory_detail);

        final View btnCreate =findViewById(R.id.btn_create);
        final View progressBar =findViewById(R.id.progress_bar);

        btnCreate.setOnClickListener(this);
        WebView webView =(WebView) findViewById(R.id.webview);
        // The long picture is drawn full width with no body margin, so it scales to the screen.
        webView.loadData("<html><head></head><body style='margin: 0;'><img width='100%' src='"+memoryBean.mmLongPic  +"'></body></html>", "text/html", "utf-8");

        dialog =new ProgressDialog(this);
        dialog.setMessage("正在加载...");
        dialog.show();


        new AsyncTask<Void,Void,BookLayout>(){

            @Override
            protected BookLayout doInBackground(Void... params) {
                try {
                    SourceServer sourceServer = Agent.build(SourceServer.class, AsyncHttpUtil.ASSETS, false);
                    Map<String, MemoryConfig> configAll = sourceServer.getMemoryConfig();
                    // A layout name missing from the map gives null, and the following access
                    // throws. The catch turns that into a null result, so the button stays hidden.
                    MemoryConfig memoryConfig = configAll.get(memoryBean.mmLayout);
                    mmType =memoryBean.mmType;
                    final Uri layoutUrl;
                    // latest1 is preferred when present; otherwise latest's URL is used.
                    if (memoryConfig.latest1!=null) {
                        layoutUrl =Uri.parse(memoryConfig.latest1.url);
                    } else {
                        layoutUrl = Uri.parse(memoryConfig.latest.url);
                    }
                    // Only the last path segment is passed to getBookLayout, e.g.
                    // ".../layouts/book.json" becomes "book.json".
                    String fileName = layoutUrl.getLastPathSegment();
                    // Stored in the field for onClick, which can only run after the button has
                    // been shown, and that happens after this succeeds.
                    bookLayout =sourceServer.getBookLayout(fileName);
                    return bookLayout;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return  null;
            }

            @Override
            protected void onPostExecute(BookLayout bookLayout) {
                dialog.dismiss();
                // On failure the dialog still closes, but the progress bar stays and the button is
                // not revealed.
                if (bookLayout != null) {
                    //加载成功
                    progressBar.setVisibility(View.GONE);
                    btnCreate.setVisibility(View.VISIBLE);
                    btnCreate.setClickable(true);
                }
            }
        }.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String mmType;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The layout may still be loading: its dialog closes with the screen.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // A user who is not logged in stops here, and ChoicePhotoActivity is not opened.
        if (!LocalDataManager.AuthenticationHelper.isLogin(this, true)) {
            return;
        }
        ChoicePhotoActivity.start(this, memoryBean, bookLayout);
    }


}
