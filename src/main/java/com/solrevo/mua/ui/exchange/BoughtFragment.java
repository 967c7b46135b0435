/*
 * Lists the user's purchase records with pull-to-refresh and paging. BoughtTask fetches up to 20
 * records per request: started with no argument, as on create and refresh, it replaces the list;
 * started by loadMore with the last record's id, it appends the next page. The nested adapter
 * calls loadMore when it binds the last row, and isLoading and isDataEnd keep that to one request
 * at a time and stop it after an empty or failed page. Tapping a row opens the goods detail for a
 * result, and a RESULT_OK reply refreshes the list.
 */
package com.solrevo.mua.ui.exchange;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.GoodsDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ExchangeServer;
import com.solrevo.mua.api.pojo.exchange.Address;
import com.solrevo.mua.api.pojo.exchange.Exchange;
import com.solrevo.mua.api.pojo.exchange.Record;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;

/**
 * 已购买的
 */
public class BoughtFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final int REQUEST_GOODS_DETAIL = 101;
    private BoughtAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set when a page comes back empty or fails; cleared only by onRefresh.
     */
    private boolean isDataEnd = false;
    /**
     * True from a BoughtTask's onPreExecute to its onPostExecute; loadMore starts no page meanwhile.
     */
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bought, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));

        mAdapter = new BoughtAdapter();
        mRecyclerView.setAdapter(mAdapter);

        new BoughtTask().execute();

        return rootView;
    }

    @Override
    public void onRefresh() {
        // A refresh resets the end flag, which an empty or failed page sets.
        isDataEnd = false;
        new BoughtTask().execute();
    }

    public static Fragment newInstance() {
        return new BoughtFragment();
    }

    private class BoughtTask extends AsyncTask<String, Void, ArrayList<Record>> {

        /**
         * Set in doInBackground when the task got no id, marking a first-page load whose result
         * replaces the rows.
         */
        private boolean needClear = false;

        @Override
        protected void onPreExecute() {
            isLoading = true;
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected ArrayList<Record> doInBackground(String... params) {
            // With no argument, null is sent as beforeId.
            String beforeId = null;

            if (params.length > 0) {
                beforeId = params[0];
            } else {
                needClear = true;
            }

            ExchangeServer server = Agent.build(ExchangeServer.class);
            ArrayList<Record> results = null;

            try {
                // Any error is printed and leaves results null, which onPostExecute treats like an
                // empty page.
                results = server.record(20, beforeId).getResults();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Record> records) {
            isLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
            // Example with 45 records: pages of 20, 20 and 5 are loaded, binding row 45 asks once
            // more, that page is empty, and isDataEnd stops further requests until a refresh.
            if (records == null || records.size() == 0) {
                isDataEnd = true;
            }
            // The adapter ignores null or empty lists, so a failed or empty refresh keeps the rows
            // already shown.
            if (needClear) {
                mAdapter.setData(records);
            } else {
                mAdapter.append(records);
            }
        }
    }

    private void loadMore(Record record) {

        // Requests only when no page is loading and the last page was not empty; the record's id
        // is sent as beforeId.
        if (isDataEnd == false && isLoading == false) {
            new BoughtTask().execute(record.getId());
        }
    }

    /**
     * Within this fragment this nested class is the one named BoughtAdapter, not the package-level
     * class of the same name; it uses this file's ViewHolder and can call loadMore.
     */
    class BoughtAdapter extends RecyclerView.Adapter<ViewHolder> {

        private ArrayList<Record> data = new ArrayList<>();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_exchange, viewGroup, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int pos) {

            Record record = data.get(pos);
            viewHolder.bind(record);

            // Binding the last row asks for the next page, unless a page is still loading or the
            // last one came back empty.
            if (data.size() == pos + 1) {
                loadMore(record);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Same rule as append: null or empty input changes nothing.
         */
        public void setData(ArrayList<Record> data) {
            if (data == null || data.size() == 0) return;

            this.data = data;
            notifyDataSetChanged();
        }

        public void append(ArrayList<Record> data) {
            if (data == null || data.size() == 0) return;

            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ShowImageView image;
        public TextView result;

        /**
         * The record last bound, read by onClick so a recycled row opens the goods it now shows.
         */
        private Record data;
        private final TextView date;

        public ViewHolder(View itemView) {
            super(itemView);

            image = (ShowImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text_title);
            date = (TextView) itemView.findViewById(R.id.text_date);
            result = (TextView) itemView.findViewById(R.id.text_result);

            itemView.setOnClickListener(this);

        }

        /**
         * Only states 2 and 0 have a label; any other state gives an empty string.
         */
        private String parseStat(int stat) {
            String s = "";

            switch (stat) {
                case 2: {
                    s = "状态：已发货";
                } break;
                case 0: {
                    s = "状态：等待确认";
                } break;
            }

            return s;
        }

        public void bind(Record data) {
            this.data = data;

            image.setImageUrl(data.getExchange().getPic());
            title.setText(data.getExchange().getTitle());
            date.setText(DateUtils.getDigitFormat(data.getCreated()));

            if (data.getExchange().getType() == Exchange.TYPE_CODE) {
                result.setVisibility(View.VISIBLE);
                result.setText("兑换码:" + data.getCode());
            } else {
                Address addr = data.getAddressObj();
                if (addr != null) {
                    String stat = "";
                    // A non-empty express number takes precedence over the state and is shown
                    // after the shipped label.
                    if (!TextUtils.isEmpty(data.getExpressNo())) {
                        stat = "状态：已发货" + " " + data.getExpressNo();
                    } else {
                        stat = parseStat(data.getState());
                    }

                    result.setVisibility(View.VISIBLE);
                    result.setText("收货地址:" +
                        addr.getAddressee() +
                        addr.getLocation() +
                        addr.getMobile() + "\n" +
                        stat
                    );
                } else {
                    // Rows without an address hide the result line, so a recycled row does not
                    // keep a previous record's text.
                    result.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            String goodsId = data.getExchange().getGoodsId();
            Intent intent = new Intent(v.getContext(), GoodsDetailActivity.class);
            intent.putExtra(GoodsDetailActivity.ARG_ID, goodsId);
            // Started from the fragment so the result is delivered to this fragment's
            // onActivityResult.
            startActivityForResult(intent, REQUEST_GOODS_DETAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code with RESULT_OK reloads the first page.
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }
}
