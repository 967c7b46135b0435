/*
 * Shows one user's pictures in a three-column grid that loads further pages as the list is
 * scrolled. The uid arrives as an intent extra, and every request goes to the show server with a
 * paging token. A PicsCallback built with that same token handles each reply. A null token asks
 * for the first page. Later pages use the token of the last entry in pics, so the order of that
 * list decides where the next page starts.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.MenuItem;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ShowServer;
import com.solrevo.mua.store.pojo.ShowPics;
import com.solrevo.mua.view.LoadMoreRecycler;
import com.solrevo.mua.view.OnLoadMoreListener;
import com.solrevo.mua.view.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridActivity extends AppCompatActivity implements OnLoadMoreListener {
    private ShowServer showServer;
    private String uid;
    List<ShowPics> pics = new ArrayList<>();
    LoadMoreRecycler recycler;
    RecyclerAdapter<PhotoGridHolder> adapter = new PhotoGridAdapter(this);

    /**
     * The uid travels under "ARG_UID", the same key onCreate reads back.
     */
    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, PhotoGridActivity.class);
        intent.putExtra("ARG_UID", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        uid = getIntent().getStringExtra("ARG_UID");
        showServer = Agent.getShowServer();
        recycler = (LoadMoreRecycler) findViewById(R.id.recyclerview);
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setAdapter(adapter);
        recycler.setListener(this);
        int size = getResources().getDimensionPixelSize(R.dimen.space_in_show);
        // Only the left edge gets padding here; SpaceItemDecoration with the same size supplies
        // the remaining gaps between cells.
        recycler.setPadding(size, 0, 0, 0);
        recycler.getRecyclerView().addItemDecoration(new SpaceItemDecoration(this, size));
        loadPics(null);
    }

    @Override
    public void onRefresh() {
        // Clears the end-of-data flag so the recycler will ask for more pages again after a
        // refresh.
        recycler.setNoMore(false);
        loadPics(null);
    }

    @Override
    public void onLoadMore() {
        // With no pictures there is no token to continue from, so no request is made.
        if (pics != null && pics.size() > 0) {
            loadPics(pics.get(pics.size() - 1).getTokenAt());
        }
    }

    private void loadPics(String tokenAt) {
        // The callback receives the token this request used, which ties each reply to the page it
        // answers.
        showServer.getPics(uid, tokenAt, new PicsCallback(this, tokenAt));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
