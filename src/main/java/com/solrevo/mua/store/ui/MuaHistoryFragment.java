/*
 * Shows the current user's order history in a list, loading it off the main thread and letting the
 * user open an order's details or pay an unpaid order. The user id is read once in onCreate and
 * reused by both the history request and the pay request. Paying asks the server for a credential.
 * A non-empty payinfo string goes to the Alipay SDK on a worker thread, and its result comes back
 * through mPayHandler; otherwise the credential fields go to the WeChat SDK. A successful Alipay
 * result, or a PayEvent whose result is "PAY_OK", reloads the list.
 */
package com.solrevo.mua.store.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.PayEvent;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.store.pojo.Credential;
import com.solrevo.mua.store.pojo.OrderHistory;
import com.solrevo.mua.util.AliPayResult;
import com.solrevo.mua.view.ShowImageView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MuaHistoryFragment extends Fragment {

    private String uid;
    /**
     * Stays null until the first load succeeds; while it is null the adapter reports zero items.
     */
    private List<OrderHistory> mData;

    public static MuaHistoryFragment newInstance() {
        return new MuaHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = LocalDataManager.getUid();
        // Pairs with the unregister in onDestroy, so PayEvents reach onEventMainThread for the
        // whole fragment lifetime, including times when no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mua_history, container, false);
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        // The adapter is attached before any data arrives; refresh fills mData later and notifies
        // it.
        recyclerView.setAdapter(mAdapter);
        refresh();
        return rootView;
    }

    private void refresh() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // A failed request only logs the exception, so mData keeps its previous list (or
                // null) and onPostExecute still redraws with it.
                try {
                    List<OrderHistory> orderHistory = Agent.build(MemoryStoreServer.class).getOrderHistory(uid);
                    // Written on the background thread; the adapter is told to read it only in
                    // onPostExecute, which runs on the main thread.
                    mData = orderHistory;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads mData directly rather than holding a copy, so each notifyDataSetChanged shows whatever
     * list refresh last stored.
     */
    private RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_order_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int pos) {
            holder.bind(mData.get(pos));
        }

        @Override
        public int getItemCount() {
            return mData == null ? 0 : mData.size();
        }
    };

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ShowImageView image;
        private TextView textTitle;
        private TextView textCount;
        private TextView textPay;
        private TextView textStatus;
        private TextView btnPay;

        /**
         * Indexed by order.state: state 0 maps to the first label, 1 to the second and 2 to the
         * third.
         */
        private String[] status = {"等待制作", "制作中", "已发货"};

        /**
         * The order bound last; onClick uses it, so a recycled holder acts on the row it currently
         * shows, not the row it was created for.
         */
        private OrderHistory order;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ShowImageView)itemView.findViewById(R.id.image);
            textTitle = (TextView)itemView.findViewById(R.id.text_title);
            textCount = (TextView)itemView.findViewById(R.id.text_count);
            textPay = (TextView)itemView.findViewById(R.id.text_pay);
            textStatus = (TextView)itemView.findViewById(R.id.text_status);
            btnPay = (TextView)itemView.findViewById(R.id.btn_buy);
            // The whole row opens the details screen. The pay button gets this same listener only
            // in bind, and onClick tells the two apart by view identity.
            itemView.setOnClickListener(this);
        }

        public void bind(OrderHistory order) {
            this.order = order;
            image.setImageUrl(order.muaMemory.pic);
            textTitle.setText(order.muaMemory.title);
            textCount.setText("×" + order.amount);
            // totalFee is shown with two decimals; for example, 12.5 becomes "合计: ¥ 12.50".
            textPay.setText(String.format("合计: ¥ %.2f", order.totalFee));
            if (order.paid) {
                btnPay.setVisibility(View.GONE);
                textStatus.setVisibility(View.VISIBLE);
                // States of 3 or more skip setText and leave the view's text as it was.
                if (order.state < status.length) {
                    textStatus.setText(status[order.state]);
                }
            } else {
                btnPay.setVisibility(View.VISIBLE);
                textStatus.setVisibility(View.GONE);
                // Only unpaid rows need the listener, because paid rows hide the button.
                btnPay.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == btnPay) {
                pay(order.id);
            } else {
                OrderDetailActivity.start(v.getContext(), order);
            }
        }
    }

    /**
     * EventBus calls methods with this name on the main thread, so refresh can start its AsyncTask
     * directly. Only the exact string "PAY_OK" triggers a reload, and pay.result must be non-null
     * for equals to be called.
     */
    public void onEventMainThread(PayEvent pay) {
        if (pay.result.equals("PAY_OK")) {
            // 刷新
            refresh();
        }
    }

    private void pay(String id) {
        // With the Retrofit callback form, success and failure are delivered on the main thread,
        // which is why they show toasts directly.
        Agent.build(MemoryStoreServer.class).pay(id, uid, new retrofit.Callback<MemoryStoreServer.OrderResult>() {
            @Override
            public void success(MemoryStoreServer.OrderResult orderResult, Response response) {
                // A non-empty payinfo selects Alipay; an empty or null one falls through to the
                // WeChat fields of the same credential.
                if (!TextUtils.isEmpty(orderResult.credential.payinfo)) {
                    alipay(orderResult.credential.payinfo);
                } else {
                    //weixin
                    Credential cre = orderResult.credential;
                    // Uses the application context, because the fragment may already be detached by
                    // the time the callback arrives.
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(MuaApp.getAppContext(),null);
                    // When the WeChat app is not installed, no request is sent and only a toast is
                    // shown.
                    if (!msgApi.isWXAppInstalled()) {
                        Toast.makeText(MuaApp.getAppContext(), "未安装微信,无法完成支持", Toast.LENGTH_SHORT).show();
                    } else {
                        // 将该app注册到微信
                        boolean reg = msgApi.registerApp(Constants.WX_APP_ID);
                        // The registration result is only logged; the request below is sent
                        // whether or not registration succeeded.
                        Log.e("reg", reg + "");
                        PayReq req = new PayReq();
                        req. appId = cre.appid;
                        req. partnerId = cre.partnerid;
                        req. prepayId = cre.prepayid;
                        // The package value is a fixed string; every other field is copied from
                        // the server credential.
                        req. packageValue = "Sign=WXPay";
                        req. nonceStr = cre.noncestr;
                        req. timeStamp = cre.timestamp;
                        req. sign = cre.sign;
                        // The WeChat result is not handled here; the list reloads only when a
                        // PayEvent with "PAY_OK" arrives.
                        msgApi.sendReq(req);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(MuaApp.getAppContext(), "系统错误,支付失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void alipay(final String payinfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // PayTask.pay blocks until the Alipay flow ends, which is why it runs on this
                    // separate thread and not on the main thread.
                    PayTask payTask = new PayTask(getActivity());
                    String result = payTask.pay(payinfo);
                    Message msg = Message.obtain();
                    msg.obj = result;
                    // The result string goes back through mPayHandler because the toast and
                    // refresh must run on the handler's thread.
                    mPayHandler.sendMessage(msg);
                } catch (Exception e) {
                    // On an exception, an empty message with what set to -1 and no obj is sent.
                    mPayHandler.sendEmptyMessage(-1);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with no Looper argument during fragment construction, so it binds to the Looper of the
     * thread that constructs the fragment, and messages run there.
     */
    private Handler mPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String pay = (String) msg.obj;
            // Only a result status equal to "9000" takes the branch that shows the success toast
            // and reloads; every other status shows the failure toast.
            if ("9000".equals(new AliPayResult(pay).getResultStatus())) {
                Toast.makeText(MuaApp.getAppContext(), "支付成功", Toast.LENGTH_SHORT).show();
                refresh();
            } else {
                Toast.makeText(MuaApp.getAppContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
