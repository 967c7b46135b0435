/*
 * Builds a RecyclerView in code and fills it from ListTask results kept in mExchanges; the adapter
 * asks for the next page when it binds the final item. ListTask and loadMore share two flags,
 * isLoading and isDataEnd, which stop a page request from starting while one is running or after
 * the list has ended. The reload receiver is registered in onViewCreated and unregistered in
 * onDestroyView, so it lives exactly as long as the view.
 */
package com.solrevo.mua.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.GoodsDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ExchangeServer;
import com.solrevo.mua.api.pojo.exchange.Exchange;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;

/**
 * The store's "萌值兑换" tab: a two-column grid of the offers that can be paid for with meng value,
 * loaded 20 at a time; binding the last row loads the page after it. Tapping an offer opens its
 * goods detail, where the exchange is made. A "RELOAD_STORE" broadcast, sent after an exchange,
 * reloads the grid from the first page.
 */
public class MengStoreFragment extends Fragment implements ICanScrollTop {

    private RecyclerView mRecyclerView;
    private ArrayList<Exchange> mExchanges = new ArrayList<>();
    private Adapter mAdapter = new Adapter();
    /**
     * Set when a page comes back empty or fails; a reload clears it.
     */
    private boolean isDataEnd = false;
    /**
     * True from a ListTask's onPreExecute until its onPostExecute. loadMore checks it, so binding
     * the last row again while a page is loading does not queue a duplicate request.
     */
    private boolean isLoading = false;

    private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared first, otherwise a list that had already hit its end would stay unable to
            // page after the reload.
            isDataEnd = false;
            new ListTask().execute();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is made in code, with no layout file. onViewCreated casts it back to
        // RecyclerView, so the returned view must stay a RecyclerView.
        RecyclerView view = new RecyclerView(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerView = (RecyclerView) view;
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setAdapter(mAdapter);

        // Registered on the activity, not the fragment; onDestroyView unregisters on the same
        // activity, so the two calls must stay paired.
        getActivity().registerReceiver(mReloadReceiver, new IntentFilter("RELOAD_STORE"));

        isDataEnd = false;
        new ListTask().execute();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReloadReceiver);
        super.onDestroyView();
    }

    @Override
    public void scrollTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    private void loadMore(Exchange last) {
        if (!isDataEnd && !isLoading) {
            // The cursor is the last offer's id plus its value turned into a string. Exactly two
            // arguments is what ListTask treats as a next-page request.
            new ListTask().execute(last.getId(), last.getValue() + "");
        }
    }

    /**
     * No arguments loads the first page and replaces the grid; the last offer's id and value load
     * the page after it and append.
     */
    private class ListTask extends AsyncTask<String, Void, ArrayList<Exchange>> {
        /**
         * Set in doInBackground when no cursor was passed; onPostExecute reads it to decide
         * between replacing the list and appending to it.
         */
        private boolean needClear = false;

        @Override
        protected void onPreExecute() {
            isLoading = true;
        }

        @Override
        protected ArrayList<Exchange> doInBackground(String... params) {
            String beforeId = null;
            String beforeValue = null;
            // Any other argument count, including none, is treated as a first-page request.
            if (params.length == 2) {
                beforeId = params[0];
                beforeValue = params[1];
            } else {
                needClear = true;
            }
            try {
                return Agent.build(ExchangeServer.class).list(20, beforeId, beforeValue).getResults();
            } catch (Exception e) {
                // Any failure becomes null, which onPostExecute handles like an empty page: paging
                // stops until the next reload.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Exchange> result) {
            isLoading = false;
            // On a first-page request, the clear below still runs when the result is empty or
            // failed, so the grid empties instead of keeping old offers.
            if (result == null || result.size() == 0) {
                isDataEnd = true;
            }
            if (needClear) {
                mExchanges.clear();
            }
            if (result != null) {
                mExchanges.addAll(result);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mall_item_goods, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(mExchanges.get(position));
            // Binding the final position triggers the next page. With 20 offers loaded, binding
            // position 19 calls loadMore with the offer at index 19.
            if (position + 1 == mExchanges.size()) {
                loadMore(mExchanges.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return mExchanges.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ShowImageView image;
        private TextView title;
        private TextView value;
        private TextView last;
        private Exchange data;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ShowImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text_title);
            value = (TextView) itemView.findViewById(R.id.text_value);
            last = (TextView) itemView.findViewById(R.id.text_last);
            // The exchange is made on the goods detail, so the row's buy button stays hidden.
            itemView.findViewById(R.id.btn_buy).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        public void bind(Exchange data) {
            this.data = data;
            image.setPendingImageUrl(data.getPic());
            title.setText(data.getTitle());
            value.setText(data.getValue() + "萌值");
            // An offer the user already exchanged shows the exchanged label instead of its
            // remaining count.
            last.setText(data.isExchanged() ? "已兑换" : "剩余" + data.getCount() + "份");
        }

        @Override
        public void onClick(View v) {
            // data is the offer most recently bound to this row, so a recycled row opens the offer
            // it currently shows.
            GoodsDetailActivity.start(v.getContext(), data);
        }
    }
}
