/*
 * Searches users on the server as the query text changes and lists the results. Each change
 * cancels the previous SearchTask and starts a new one, and empty text clears the list without a
 * request. A finished search refills friendslist and sets a new adapter. More than ten results
 * turns load-more on, while ten or fewer marks loading complete. The action bar holds the
 * SearchView and a cancel text that closes the screen.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.adapter.FriendListOnServerAdapter;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.view.LoadmoreListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private SearchView searchView;
    private LoadmoreListView loadmoreListView;
    /**
     * True when the last result set had ten or fewer users. Scrolling to the end then triggers
     * nothing, and the load-more view gets hidden.
     */
    private Boolean isLoadComplete = false;
    /**
     * The newest search, kept so the next text change can cancel it.
     */
    private AsyncTask<String, Void, List<UserBase>> preTask;
    private List<UserBase> friendslist;
    private String mCurrentUserObjectId;
    private FriendListOnServerAdapter serverAdapter;
    private TextView tv_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must run first, because it sets searchView and tv_cancel, which the listeners below use.
        initActionBar();
        loadmoreListView = (LoadmoreListView) findViewById(R.id.searchList);
        // Creates friendslist and serverAdapter, which onQueryTextChange needs before any text
        // arrives.
        configureListView();

        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = inflator.inflate(R.layout.actionbar_seach_layout, null);
        getSupportActionBar().setCustomView(
                titleView,
                new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(this, 50)));
        searchView = (SearchView) titleView.findViewById(R.id.searchview);
        tv_cancel = (TextView) titleView.findViewById(R.id.tv_cancel);
        // Opens the search view expanded instead of as an icon.
        searchView.onActionViewExpanded();
        // Looks up the platform's id for the SearchView's text field by name, so its hint color
        // and text size can be restyled.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setHintTextColor(getResources().getColor(R.color.text_color));
        textView.setTextSize(14);
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling; searching happens on
        // each text change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text clears the list without contacting the server.
        if (newText.equals("")) {
            friendslist.clear();
            serverAdapter.notifyDataSetChanged();
        } else {
            getUsersFromServer(newText);
        }
        return false;
    }

    private void getUsersFromServer(String newText) {
        // A search still running is for older text: it is cancelled, so only the newest one shows.
        if (preTask != null) {
            preTask.cancel(true);
        }
        // execute returns the task itself, so the running search can be kept for cancelling.
        // Android does not call onPostExecute for a cancelled task.
        preTask = new SearchTask().execute(newText);
    }

    class SearchTask extends AsyncTask<String, Void, List<UserBase>> {

        @Override
        protected List<UserBase> doInBackground(String... params) {
            String key = params[0];
            List<UserBase> searchResults = null;
            try {
                String currentUserObjectId = LocalDataManager.getUid();
                UserServer.SearchResult search = Agent.getUserServer().search(key, currentUserObjectId);
                // Any exception leaves the results null.
                searchResults = search.getResults();
            } catch (Exception e) {
            }

            return searchResults;
        }

        @Override
        protected void onPostExecute(List<UserBase> queryUsers) {
            // The list is cleared before the null check, so a failed search leaves it empty.
            friendslist.clear();
            serverAdapter.notifyDataSetChanged();
            if (queryUsers != null) {
                friendslist.addAll(queryUsers);

                // Each successful search sets a fresh adapter over the same friendslist.
                serverAdapter = new FriendListOnServerAdapter(SearchActivity.this, friendslist);
                loadmoreListView.setAdapter(serverAdapter);
                serverAdapter.notifyDataSetChanged();

                // For example, 11 results give onLoadComplete with isLoadComplete false, so
                // scrolling to the end calls onLoad. 10 results give onLessDataLoadComplete with
                // isLoadComplete true.
                if (friendslist.size() > 10) {
                    loadmoreListView.onLoadComplete();
                    isLoadComplete = false;
                } else {
                    loadmoreListView.onLessDataLoadComplete();
                    isLoadComplete = true;
                }
            }
        }
    }

    private void configureListView() {
        friendslist = new ArrayList<UserBase>();
        serverAdapter = new FriendListOnServerAdapter(SearchActivity.this, friendslist);
        //设置加载更多回调
        loadmoreListView.setonLoadListener(new LoadmoreListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // With isLoadComplete false this callback does nothing.
                if (isLoadComplete) {
                    loadmoreListView.loadMoreView.setVisibility(View.GONE);
                    loadmoreListView.onLoadComplete();
                }
            }
        });

        loadmoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            //position需要减去HeaderView的数目，本例中position从1开始计数
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, UserDetailActivity.class);
                // Subtracting one maps the list position to the index in friendslist.
                intent.putExtra("userObjectId", friendslist.get(position - 1).getId());
                startActivity(intent);
            }

        });

        loadmoreListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more fires only when scrolling stops with the last row visible and more
                // data is still expected.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && (scrollState == SCROLL_STATE_IDLE && !isLoadComplete)) {
                    loadmoreListView.onLoad();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

}
