/*
 * Shows the full details of one order passed in as an OrderHistory extra, and closes when the up
 * arrow is pressed. start packs the order into the intent under ARG_ORDER, and onCreate reads it
 * back and fills the views once, with no later updates. Unpaid orders hide the info section; paid
 * ones show a state label, the payment time, the order id and the WeChat transaction id.
 */
package com.solrevo.mua.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.store.pojo.OrderHistory;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.view.ShowImageView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OrderDetailActivity extends AppCompatActivity {

    public static final String ARG_ORDER = "ARG_ORDER";

    public static void start(Context context, OrderHistory order) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // The order travels as an extra keyed by ARG_ORDER, which onCreate reads back with
        // getSerializableExtra.
        intent.putExtra(ARG_ORDER, order);
        context.startActivity(intent);
    }

    /**
     * The same labels as the history list, indexed by order.state.
     */
    private String[] status = {"等待制作", "制作中", "已发货"};

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OrderHistory order = (OrderHistory) getIntent().getSerializableExtra(ARG_ORDER);
        ShowImageView imageCover = (ShowImageView) findViewById(R.id.image);
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        TextView textCount = (TextView) findViewById(R.id.text_count);
        TextView textPay = (TextView) findViewById(R.id.text_pay);
        TextView textAddr = (TextView) findViewById(R.id.text_addr);
        TextView textStat = (TextView) findViewById(R.id.text_status);
        TextView textInfo = (TextView) findViewById(R.id.text_info);

        imageCover.setImageUrl(order.muaMemory.pic);
        textTitle.setText(order.muaMemory.title);
        textCount.setText("×" + String.valueOf(order.amount));
        textPay.setText(String.format("合计: ¥%.2f", order.totalFee));
        // The second line joins the mobile number and the addressee with no separator between
        // them.
        textAddr.setText("收货地址: " + order.address.getLocation() + "\n" + order.address.getMobile() + order.address.getAddressee());

        if (!order.paid) {
            textStat.setText("未支付");
            textInfo.setVisibility(View.GONE);
            findViewById(R.id.text_info_tip).setVisibility(View.GONE);
        } else {
            // Unlike the history list, a state beyond the labels still shows text: state 5 gives
            // "未知状态5".
            if (order.state < status.length) {
                textStat.setText(status[order.state]);
            } else {
                textStat.setText("未知状态" + order.state);
            }
            // timePaid is formatted by DateUtils.getDigitFormat.
            textInfo.setText("交易时间: " + DateUtils.getDigitFormat(order.timePaid) +
                    "\n订单号: " + order.id +
                    "\n微信交易号: " + order.wxTransactionId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        // The up arrow enabled in onCreate arrives as android.R.id.home, and pressing it finishes
        // this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
