/*
 * Shows a two-column grid of exchangeable items that the user can pay for with their meng value,
 * loaded in pages of 20 by ListTask on a background thread. A load with no arguments, from
 * onCreate or a pull-to-refresh, replaces the list. Later pages are keyed by the last item's id
 * and value and are appended when the adapter binds the last row. The user's balance is read from
 * local data in onCreate and re-read from the server in every onStart, and ViewHolder.bind
 * compares it with each item to enable or disable its button. The shared isDataEnd flag stops
 * further paging until a refresh resets it.
 */
package com.solrevo.mua.ui.exchange;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.store.ui.HistoryActivity;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.ArticleActivity;
import com.solrevo.mua.activity.GoodsDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ExchangeServer;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.api.pojo.exchange.Exchange;
import com.solrevo.mua.api.pojo.exchange.Record;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own refresh listener, so a swipe gesture lands in onRefresh.
 */
public class ExchangeActivity2 extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Convenience launcher; it adds no extras, so the screen needs nothing from its caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ExchangeActivity2.class);
        context.startActivity(intent);
    }

    RecyclerView mRecyclerView;
    private Adapter mAdapter;
    /**
     * Null until the first page arrives; getItemCount treats null as zero rows. A clearing load
     * replaces it and later pages append to it.
     */
    private ArrayList<Exchange> mData;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set when a fetch throws or returns no items. While true, loadMore does nothing and a
     * ListTask cancels itself in onPreExecute. Only onRefresh clears it.
     */
    private boolean isDataEnd = false;
    /**
     * True from a ListTask's onPreExecute to its onPostExecute; loadMore starts no page meanwhile.
     */
    private boolean isLoading = false;
    private TextView textValue;
    private String uid;
    /**
     * Cached balance used by bind and onClick. It stays 0 when no user is stored, and onStart
     * overwrites it with the server value.
     */
    private int mengValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange2);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        textValue = (TextView) findViewById(R.id.text_value);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new Adapter();
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Passing no arguments makes doInBackground set needClear, so this first page becomes the
        // whole list.
        new ListTask().execute();

        User user = LocalDataManager.getCurrentUser();
        // With no stored user, uid stays null, so every row binds with its button disabled through
        // the empty-uid check.
        if(user != null) {
            textValue.setText(user.getMengValue()+"");
            uid = user.getId();
            mengValue = user.getMengValue();
        }

        // The Up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only custom item has id 1, so anything other than home falls into the else branch of
        // onOptionsItemSelected.
        MenuItem menuItem = menu.add(Menu.NONE, 1, 0, "我的兑换");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle;
        if(item.getItemId() == android.R.id.home) {
            finish();
            handle = true;
        } else {
            // the records are HistoryActivity's second tab
            HistoryActivity.startMeng(this);
            handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    @Override
    public void onRefresh() {
        // The flag is reset before starting the task; otherwise onPreExecute would cancel it
        // whenever a previous load had hit the end.
        isDataEnd = false;
        new ListTask().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, for example after returning from the
        // address or detail screen, so balances spent elsewhere are picked up.
        Agent.getUserServer().mengValue(uid, new Callback<UserServer.UserResult>() {
            @Override
            public void success(UserServer.UserResult userResult, Response response) {
                int mengValue = userResult.result.getMengValue();
                if(mengValue != ExchangeActivity2.this.mengValue) {
                    ExchangeActivity2.this.mengValue = mengValue;
                    // Rebinding every row re-runs the balance check in bind, so buttons switch
                    // between the enabled and "not enough" states.
                    mAdapter.notifyDataSetChanged();
                    // 服务器的萌值改变
                    textValue.setText(ExchangeActivity2.this.mengValue + "");
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Takes either no arguments (first page, replace the list) or exactly two strings, the last
     * item's id and value (next page, append).
     */
    private class ListTask extends AsyncTask<String, Void, ArrayList<Exchange>> {
        /**
         * Written in doInBackground and read in onPostExecute, both on the same task instance.
         */
        private boolean needClear = false;
        @Override
        protected void onPreExecute() {
            if (isDataEnd) {
                // Cancelling before the background work starts makes AsyncTask skip onPostExecute,
                // so the spinner never shows and the list is left untouched.
                cancel(true);
            } else {
                isLoading = true;
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected ArrayList<Exchange> doInBackground(String... params) {
            String beforeId = null;
            String beforeValue = null;

            // For example, loadMore passes (id, "150") and the page after that item is fetched.
            // Any other argument count is treated as a fresh first page.
            if(params.length == 2) {
                beforeId = params[0];
                beforeValue = params[1];
            } else {
                needClear = true;
            }

            ExchangeServer server = Agent.build(ExchangeServer.class);
            ArrayList<Exchange> result = null;
            try {
                // Asks for 20 items after the given cursor. Both cursor values are null on a first
                // page.
                result = server.list(20, beforeId, beforeValue).getResults();
                saveCache(result);
            } catch (Exception e) {
                // Any failure, network or parsing, is treated as the end of the data, and result
                // stays null.
                isDataEnd = true;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Exchange> result) {
            isLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
            // Only an empty or failed page ends paging. A short but non-empty page still allows
            // one more request.
            if(result == null || result.size() == 0) {
                isDataEnd = true;
            }
            if(needClear) {
                // A failed clearing load sets the list to null, which getItemCount shows as an
                // empty grid.
                mData = result;
            } else if(result != null) {
                mData.addAll(result);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mall_item_goods, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(mData.get(position));
            // last item shown: fetch the next page after it
            if(position + 1 == mData.size()) {
                // With 20 rows loaded, binding position 19 requests the page that follows item 19.
                loadMore(mData.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // Null-safe, because the adapter is attached in onCreate before any page has arrived.
            return mData == null ? 0 : mData.size();
        }
    }

    private void saveCache(ArrayList<Exchange> results) {

    }

    private void loadMore(Exchange bean) {
        if(!isDataEnd && !isLoading) {
            // The value is turned into a string so both cursor parts fit ListTask's String
            // parameters, giving the two-argument form.
            new ListTask().execute(bean.getId(), bean.getValue()+"");
        }
    }

    private void goWriteAddress(Exchange ex) {
        Intent intent = new Intent(this, AddrActivity.class);
        // The whole item goes to the address screen, which takes over the exchange for items that
        // need shipping.
        intent.putExtra(AddrActivity.ARG_BEAN, ex);
        startActivity(intent);
    }

    private void onBuySuccess(Record exRecord) {
        // Redraws every row so the item just marked as exchanged shows its new state.
        mAdapter.notifyDataSetChanged();

        final String code = exRecord.getCode();

        // An empty or null code only refreshes the grid. A non-empty code is copied to the
        // clipboard and also shown in a dialog.
        if(!TextUtils.isEmpty(code)) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("muaCode", code);
            clipboardManager.setPrimaryClip(clipData);

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_code, null);
            TextView textCode = (TextView) view.findViewById(R.id.textview_code);
            textCode.setText(code);
            // The dialog has no buttons of its own; the btn_ok view inside the inflated layout
            // closes it.
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .create();

            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Holds the item it last bound in data. Both a tap on the whole row and a tap on the buy
     * button go to onClick.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ShowImageView image;
        private TextView title;
        private TextView value;
        private TextView last;
        private TextView buy;
        private Exchange data;
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ShowImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text_title);
            value = (TextView) itemView.findViewById(R.id.text_value);
            last = (TextView) itemView.findViewById(R.id.text_last);
            buy = (TextView) itemView.findViewById(R.id.btn_buy);
            // One listener serves both views; onClick tells them apart by comparing the clicked
            // view with buy.
            itemView.setOnClickListener(this);
            buy.setOnClickListener(this);
        }

        public void bind(Exchange data) {
            this.data = data;
            image.setPendingImageUrl(data.getPic());
            title.setText(data.getTitle());
            value.setText(data.getValue() + "萌值");
            last.setText("剩余" + data.getCount() + "份");
            // The checks run in order: already exchanged, then no user or out of stock, then not
            // enough balance. For example, with a value of 150, a balance of 100, a count of 3 and
            // a uid set, the third branch disables the button.
            if(data.isExchanged()) {
                buy.setText("已兑换");
                buy.setEnabled(false);
            } else if(TextUtils.isEmpty(uid) || data.getCount() < 1){
                buy.setText("不可兑换");
                buy.setEnabled(false);
            } else if(data.getValue() > mengValue) {
                buy.setText("萌值不足");
                buy.setEnabled(false);
            }else {
                buy.setText("兑换");
                buy.setEnabled(true);
            }
        }

        /**
         * Asks for confirmation first. Only the positive button starts an exchange, and the
         * negative button does nothing besides closing the dialog.
         */
        private void buy() {
            new android.support.v7.app.AlertDialog.Builder(ExchangeActivity2.this)
                    .setTitle("确认兑换")
                    .setMessage("确实要使用" + data.getValue() + "萌值兑换 \"" + data.getTitle() + "\"吗")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // The item is marked locally before the request is sent or the address
                            // screen opens, so any rebind from then on shows it as exchanged.
                            data.setExchanged(true);
                            // Items that need a shipping address are handed off here, and no
                            // request is sent from this screen.
                            if(data.isNeedAddress()) {
                                goWriteAddress(data);
                            } else {
                                Agent.build(ExchangeServer.class)
                                        .exchange(data.getId(), null, new Callback<ExchangeServer.RecordResult>() {
                                            @Override
                                            public void success(ExchangeServer.RecordResult recordResult, Response response) {
                                                Toast.makeText(ExchangeActivity2.this, "兑换成功", Toast.LENGTH_SHORT).show();
                                                Record r =  recordResult.getResult();
                                                r.setExchange(data);
                                                // The position is read when the callback runs, so
                                                // the row currently holding this holder is the one
                                                // redrawn.
                                                mAdapter.notifyItemChanged(getAdapterPosition());
                                                dialog.dismiss();
                                                onBuySuccess(r);
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                data.setExchanged(false);
                                                mAdapter.notifyItemChanged(getAdapterPosition());
                                                Toast.makeText(ExchangeActivity2.this, "兑换失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }

        @Override
        public void onClick(View v) {
            if(v == buy) {
                buy();
            } else {
                // True only when the item is not exchanged, its count is above zero and the
                // balance covers its value. It is passed to the detail screen as a flag.
                boolean canChange = !(data.isExchanged() || data.getCount() <= 0 || mengValue < data.getValue());
                String goodsId = data.getGoodsId();
                Intent intent = new Intent(v.getContext(), GoodsDetailActivity.class);
                intent.putExtra(GoodsDetailActivity.ARG_ID, goodsId);
                intent.putExtra(GoodsDetailActivity.ARG_CAN_CHANGE, canChange);
                v.getContext().startActivity(intent);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Takes a View argument only to fit a click-handler signature. It ignores the view and opens
     * the meng-value rules article.
     */
    public void viewMengRule(View view) {
        ArticleActivity.startShowMeng(this);
    }
}
