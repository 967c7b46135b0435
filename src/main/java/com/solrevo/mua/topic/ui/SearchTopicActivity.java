/*
 * Searches topics as the user types. Each change of the query that leaves text sends that text
 * with the stored user id to TopicServer.search, whose result goes to SearchResultCallback;
 * clearing the query empties topics and refreshes the adapter. A TopicItemListener observes the
 * adapter, and the cancel text gets a CancelSearchListener.
 */
package com.solrevo.mua.topic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.SearchView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.TopicServer;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.db.LocalDataManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchTopicActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    ArrayList<Topic> topics = new ArrayList<>();
    RecyclerView.Adapter<TopicViewHolder> adapter = new TopicAdapter(this);
    View emptyTip;
    private TopicServer topicServer;
    private String userId;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchTopicActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        emptyTip = findViewById(R.id.tip_empty);

        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerview);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);

        SearchView searchView = (SearchView) findViewById(R.id.searchview);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        // Expands the search field at once, so typing can begin without tapping it.
        searchView.onActionViewExpanded();
        searchView.setQueryHint("输入话题名");

        topicServer = Agent.getTopicServer();

        // Read once here; every search from this screen sends the same id.
        userId = LocalDataManager.getUid();

        adapter.registerAdapterDataObserver(new TopicItemListener(this));

        findViewById(R.id.text_cancel).setOnClickListener(new CancelSearchListener(this));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False leaves submit to the SearchView's default handling; results already arrive on each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (TextUtils.isEmpty(newText)) {
            topics.clear();
            adapter.notifyDataSetChanged();
        } else {
            // Every keystroke that leaves text sends a new request under the "me" and "text" keys.
            HashMap<String, String> opt = new HashMap<>();
            opt.put("me", this.userId);
            opt.put("text", newText);
            topicServer.search(opt, new SearchResultCallback(this));
        }
        return false;
    }
}
