/*
 * Shows the story book catalogue in a two-column grid. onCreate wires the grid, whose per-item
 * spans come from SpanSizeProvider, to a StoryBookAdapter and then requests the books from
 * MemoryStoreServer; StoryBooksCallback receives the response. The adapter, span lookup and
 * callback are each built with this activity.
 */
package com.solrevo.mua.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.store.pojo.MemoryMeta;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StoryBookActivity extends AppCompatActivity {

    List<StoryBookItem> items = new ArrayList<>();
    StoryBookAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped before inflation so the Calligraphy wrapper covers this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public static void start(Context context, MemoryMeta memoryMeta) {
        Intent intent = new Intent(context, StoryBookActivity.class);
        intent.putExtra("ARG_META", memoryMeta);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_book);
        // Enables the up arrow that onOptionsItemSelected turns into finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerview);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new SpanSizeProvider(this));
        rv.setLayoutManager(layoutManager);

        adapter = new StoryBookAdapter(this);
        rv.setAdapter(adapter);

        // Issued only here, so the catalogue loads once per activity creation.
        Agent.build(MemoryStoreServer.class).getStoryBooks(new StoryBooksCallback(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
