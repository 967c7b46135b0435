/*
 * Shows a paged list of Experience entries under sticky date headers, with pull-to-refresh and
 * load-more. The view first shows the Exp4 cached in ACache, then an ExpTask fetches the first
 * page, which replaces exp4 and rewrites the cache. Binding the last row runs another ExpTask with
 * that Experience as cursor, and onPostExecute appends its page on the main thread. loadFinish
 * stops paging after an empty page, and loadingMore allows one load-more request at a time.
 */
package com.solrevo.mua.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.ExperienceDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ExperienceServer;
import com.solrevo.mua.api.pojo.Exp4;
import com.solrevo.mua.api.pojo.Experience;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.view.ShowImageView;
import com.solrevo.mua.view.SuperSwipeRefreshLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Calendar;

public class Exp4Fragment extends Fragment implements ICanScrollTop, SwipeRefreshLayout.OnRefreshListener {
    private String TAG = Exp4Fragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;
    private SuperSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Everything the adapter shows; it is null until the cache or the first page arrives, and
     * getItemCount reports 0 meanwhile.
     */
    private Exp4 exp4;
    /**
     * Including the version code means a cache written by another app version is never read back.
     * The name part is the one that caches were stored under before the class's name was spelt right.
     */
    private String mCacheKey = "Exp4Fragmnet" + MuaApp.versionCode;

    /**
     * Each row carries its Experience as its view tag, set in ViewHolder.bind, so this one
     * listener serves every row.
     */
    private View.OnClickListener onExpClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Experience exp = (Experience) v.getTag();
            ExperienceDetailActivity.startByBean(getActivity(), exp);
        }
    };

    public static Exp4Fragment newInstance() {
        return new Exp4Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onViewCreated attaches it; its constructor fixes today's date for the
        // headers at this moment.
        mAdapter = new Adapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exp4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSwipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);

        readCache();
        new ExpTask().execute();
    }

    private void readCache() {
        ACache cache = ACache.get(MuaApp.getAppContext());
        Exp4 data = (Exp4) cache.getAsObject(mCacheKey);
        if (data != null) {
            exp4 = data;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called only from the first-page path, so the cache holds just the first page and never the
     * appended ones.
     */
    private void saveCache() {
        if (exp4 != null) {
            ACache cache = ACache.get(MuaApp.getAppContext());
            cache.put(mCacheKey, exp4);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the end flag lets paging resume after a refresh; the task without an argument
        // replaces exp4.
        loadFinish = false;
        new ExpTask().execute();
    }

    @Override
    public void scrollTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Set when a fetched page has no entries, on either path; loadmore then does nothing until
     * onRefresh clears it.
     */
    private boolean loadFinish = false;
    /**
     * Set while a load-more page is on its way, so binding the last row again asks for it once.
     */
    private boolean loadingMore = false;

    private void loadmore(Experience experience) {
        if (loadFinish == false && !loadingMore) {
            loadingMore = true;
            // The task sends this Experience's id and publishAt as the cursor for the next page.
            new ExpTask().execute(experience);
        }
    }

    /**
     * Fetches one page off the main thread: without an argument it loads the first page, and with
     * an Experience it loads the page keyed by that item.
     */
    class ExpTask extends AsyncTask<Experience, Void, Void> {
        private boolean append = false;
        private Exp4 page;

        @Override
        protected Void doInBackground(Experience... params) {
            String beforeId = null;
            String beforePublishAt = null;
            if (params.length > 0) {
                Experience exp = params[0];
                beforeId = exp.getId();
                beforePublishAt = exp.getPublishAt();
                append = true;
            }
            ExperienceServer expServer = Agent.getExperienceServer();
            try {
                // If getPage throws, the exception is only logged, and exp4 and page keep their
                // previous values.
                Exp4 data = expServer.getPage(beforeId, beforePublishAt);
                if (append) {
                    // The page is added in onPostExecute, on the main thread that reads the list.
                    page = data;
                } else {
                    exp4 = data;
                    saveCache();
                }
                if (data.getExperiences().size() == 0) {
                    loadFinish = true;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (append) {
                // Cleared even after a failed fetch, so binding the last row again can retry.
                loadingMore = false;
                if (page != null) {
                    // exp4 is non-null here because load-more only starts from binding one of its
                    // rows.
                    exp4.getExperiences().addAll(page.getExperiences());
                }
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds both list rows and sticky headers; the two-argument constructor builds a header holder
     * that looks up no child views, marked by needBind false.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        public ShowImageView showImages[] = new ShowImageView[3];
        public LinearLayout layoutShows;
        public boolean needBind = true;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textview_title);
            desc = (TextView) itemView.findViewById(R.id.textview_desc);
            layoutShows = (LinearLayout) itemView.findViewById(R.id.layout_shows);
            // layout_shows in item_experience must have at least three ShowImageView children, in
            // this order.
            showImages[0] = (ShowImageView) layoutShows.getChildAt(0);
            showImages[1] = (ShowImageView) layoutShows.getChildAt(1);
            showImages[2] = (ShowImageView) layoutShows.getChildAt(2);
        }

        public ViewHolder(View itemView, boolean hold) {
            super(itemView);
            needBind = false;
        }

        @Override
        public String toString() {
            return super.toString();
        }

        public void bind(Experience exp) {
            itemView.setTag(exp);
            title.setText(exp.getTitle());
            desc.setText(exp.getDes());
            if (exp.getShows() == null || exp.getShows().size() == 0) {
                layoutShows.setVisibility(View.GONE);
            } else {
                layoutShows.setVisibility(View.VISIBLE);
                ArrayList<Show> shows = exp.getShows();
                int size = shows.size();
                // Only the first three shows are drawn; e.g. two shows leave images 0 and 1
                // visible and hide image 2.
                for (int i = 0; i < 3; i++) {
                    if (i > (size - 1)) {
                        showImages[i].setVisibility(View.GONE);
                    } else {
                        showImages[i].setVisibility(View.VISIBLE);
                        // Uses each show's first picture, so every drawn show needs at least one
                        // pic.
                        showImages[i].setImageUrl(shows.get(i).getPics().get(0).getPic());
                    }
                }
            }
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> implements StickyRecyclerHeadersAdapter<ViewHolder> {
        private final int month;
        private final int day;

        public Adapter() {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so +1 matches the 1-based month parsed from publishAt;
            // e.g. January is 0 + 1 = 1.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_experience, parent, false);
            view.setOnClickListener(onExpClick);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Exp4Fragment.ViewHolder holder, int pos) {
            Experience experience = getItem(pos);
            // Comparing by reference with the list's last element means only the final row
            // triggers loadmore, whose flags stop repeated requests.
            if (exp4.getExperiences().get(exp4.getExperiences().size() - 1) == experience) {
                loadmore(experience);
            }
            holder.bind(experience);
        }

        private Experience getItem(int pos) {
            return exp4.getExperiences().get(pos);
        }

        /**
         * 分组，当同一天内心得，显示“今日心得”，其余显示日期
         */
        @Override
        public long getHeaderId(int position) {
            String publish = getItem(position).getPublishAt();
            // Equal publishAt strings give equal ids, so consecutive rows with the same publishAt
            // share one header.
            return Math.abs(publish.hashCode());
        }

        @Override
        public ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.text_exp_div, viewGroup, false);
            // The false argument selects the header constructor, which skips the row view lookups;
            // the root of text_exp_div must be a TextView, because onBindHeaderViewHolder casts
            // it.
            return new ViewHolder(view, false);
        }

        @Override
        public void onBindHeaderViewHolder(ViewHolder viewHolder, int position) {
            TextView tv = (TextView) viewHolder.itemView;
            String publishAt = getItem(position).getPublishAt();
            try {
                // publishAt is split on dashes, and parts 1 and 2 are read as month and day; e.g.
                // parts "03" and "07" give 3 and 7 and the text 3月7日.
                String[] split = TextUtils.split(publishAt, "-");
                Integer month = Integer.valueOf(split[1]);
                Integer day = Integer.valueOf(split[2]);
                // The Integer values are unboxed against the int fields, so this compares numbers,
                // not references.
                if (month == this.month && day == this.day) {
                    tv.setText("今日心得");
                } else {
                    tv.setText(month + "月" + day + "日");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return exp4 == null ? 0 : exp4.getExperiences().size();
        }

    }
}
