/*
 * Runs a single-item purchase screen for a memory and its metadata, both passed in through the
 * intent. A background call to the store server returns a reservation, which may include a default
 * address. The user can then change the quantity, pick another address and choose WeChat or
 * Alipay. The buy button checks the address and quantity, asks for confirmation, then posts an
 * Order built from the shared fields mAddrId, count, mPay and payMethod. The credential the server
 * returns goes to the chosen payment SDK. A PayEvent, the Alipay result handler, or the
 * WeChat-not-installed dialog then leads to goHistory.
 */
package com.solrevo.mua.store.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.MainActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.api.pojo.exchange.Address;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.PayEvent;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.store.StoryBookStore;
import com.solrevo.mua.store.pojo.Credential;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.MuaMemory;
import com.solrevo.mua.store.pojo.Order;
import com.solrevo.mua.ui.exchange.AddrActivity;
import com.solrevo.mua.util.AliPayResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CheckoutActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mTextAddr;
    private TextView mTextCount;
    private EditText mEditNote;
    private TextView mTextPay;
    /**
     * Unit price, copied from mMeta in onCreate. mPay holds the total, mPrice * count, and minus
     * and plus recompute it.
     */
    private float mPrice;
    private MemoryMeta mMeta;
    private MuaMemory mMemory;
    private int count = 1;
    private float mPay = 0;
    /**
     * An empty string means no address has been chosen, and onClick refuses to buy until it is
     * set. It is filled either from the reservation or from the AddrActivity result.
     */
    private String mAddrId = "";
    public static final String ARG_INFO = "ARG_INFO";
    public static final String ARG_MEN = "ARG_MEN";
    /**
     * Request code used to start AddrActivity, checked again in onActivityResult to tell its
     * result apart from any other.
     */
    private int REQ_ADDR = 819;
    private View mBtnBuy;
    private ImageView mBtnAlipay;
    private ImageView mBtnWxpay;
    /**
     * Starts as "wx" to match the WeChat button that onCreate marks selected. It is sent as
     * order.channel and also picks the SDK once the order is placed.
     */
    private String payMethod = "wx";

    /**
     * Both extras travel as Serializable because onCreate reads them back with
     * getSerializableExtra. onCreate dereferences both, so neither may be null.
     */
    public static void start(Context context, MemoryMeta info, MuaMemory mem) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra(ARG_INFO, info);
        intent.putExtra(ARG_MEN, mem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMemory = (MuaMemory) getIntent().getSerializableExtra(ARG_MEN);
        mMeta = (MemoryMeta) getIntent().getSerializableExtra(ARG_INFO);
        setContentView(R.layout.activity_checkout);
        mTextAddr = (TextView) findViewById(R.id.text_addr);
        SimpleDraweeView image = (SimpleDraweeView) findViewById(R.id.image);
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        mTextCount = (TextView) findViewById(R.id.text_count);
        TextView textPrice = (TextView) findViewById(R.id.text_price);
        mTextPay = (TextView) findViewById(R.id.text_pay);
        mEditNote = (EditText) findViewById(R.id.edit_note);
        mPrice = mMeta.price;
        mBtnBuy = findViewById(R.id.btn_buy);
        mBtnBuy.setOnClickListener(this);
        mBtnAlipay = (ImageView) findViewById(R.id.btn_ali_pay);
        mBtnWxpay = (ImageView) findViewById(R.id.btn_wx_pay);
        mBtnWxpay.setSelected(true);
        // Registered here and unregistered in onDestroy, so PayEvent reaches onEventMainThread
        // only while this activity exists.
        EventBus.getDefault().register(this);
        new AsyncTask<Void, Void, Boolean>() {
            private MemoryStoreServer.Reserver reserver;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Runs off the main thread. Any exception from building the agent or from the
                    // call turns into a false result.
                    reserver = Agent.build(MemoryStoreServer.class).reserve(mMeta.id, mMeta.mmType);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (reserver != null) {

                }
                // After a failed reservation, the buy button loses its listener and turns grey, so
                // this instance can never reach checkout.
                if (!result) {
                    Toast.makeText(CheckoutActivity.this, "抱歉出错,待会再试", Toast.LENGTH_LONG).show();
                    mBtnBuy.setOnClickListener(null);
                    mBtnBuy.setBackgroundColor(getResources().getColor(R.color.light_gray));
                } else {
                    // A reservation address pre-fills mAddrId and the label, so the user only
                    // needs AddrActivity to change it.
                    if (reserver.address != null) {
                        mAddrId = reserver.address.getId();
                        mTextAddr.setText("收货地址:" + reserver.address.getLocation() + "\n" + reserver.address.getMobile() + reserver.address.getAddressee());
                    }
                }
            }
        }.execute();
        image.setImageURI(Uri.parse(mMemory.pic));
        textTitle.setText(mMeta.title);
        textPrice.setText(String.format("价格: ¥%.2f", mPrice));
        // count starts at 1, so the first total shown equals the unit price.
        mPay = mPrice;
        mTextPay.setText(String.format("¥%.2f", mPay));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    public void editAddr(View v) {
        startActivityForResult(new Intent(this, AddrActivity.class), REQ_ADDR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled AddrActivity leaves the current address untouched. On RESULT_OK the code
        // expects data to carry a RES_ADDR extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_ADDR) {
                Address addr = (Address) data.getSerializableExtra(AddrActivity.RES_ADDR);
                mAddrId = addr.getId();
                mTextAddr.setText("收货地址:" + addr.getLocation() + "\n" + addr.getMobile() + addr.getAddressee());
            }
        }
    }


    /**
     * The count can go down to 0, which shows a zero total; onClick then rejects the purchase.
     * Example: with price 9.90 and count 3, one tap gives count 2 and mPay 19.80, shown as
     * "¥19.80".
     */
    public void minus(View v) {
        if (count == 0)
            return;
        count--;
        mTextCount.setText(String.valueOf(count));
        mPay = mPrice * count;
        mTextPay.setText(String.format("¥%.2f", mPay));
    }

    /**
     * No upper bound is applied; each tap recomputes the total from the unit price rather than
     * adding to it.
     */
    public void plus(View v) {
        count++;
        mTextCount.setText(String.valueOf(count));
        mPay = mPrice * count;
        mTextPay.setText(String.format("¥%.2f", mPay));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Clears everything above the existing MainActivity, reusing that instance because of
     * SINGLE_TOP, then opens HistoryActivity on top. This activity is therefore removed from the
     * stack. The order of the two startActivity calls matters: starting history first would let
     * the clear-top call remove it.
     */
    private void goHistory() {
        Intent inStore = new Intent(this, MainActivity.class);
        inStore.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        inStore.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent inHistory = new Intent(this, HistoryActivity.class);
        startActivity(inStore);
        startActivity(inHistory);
    }

    /**
     * greenrobot EventBus finds this method by its name and calls it on the main thread, so
     * goHistory can start activities directly.
     */
    public void onEventMainThread(PayEvent pay) {
        goHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The View overloads only switch payMethod and keep the two buttons' selected states opposite.
     * The Credential overload below is the one that actually pays.
     */
    public void wxPay(View v) {
        payMethod = "wx";
        mBtnAlipay.setSelected(false);
        mBtnWxpay.setSelected(true);
    }

    public void aliPay(View v) {
        payMethod = "alipay";
        mBtnAlipay.setSelected(true);
        mBtnWxpay.setSelected(false);
    }

    private void checkout() {
        // The note is read here on the main thread, before the task starts, because the background
        // method must not touch views.
        final String note = mEditNote.getText().toString();
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("提交订单");
        dialog.show();
        new AsyncTask<Void, Void, MemoryStoreServer.OrderResult>() {
            @Override
            protected MemoryStoreServer.OrderResult doInBackground(Void... params) {
                // The order copies the activity fields at the moment the task runs, so mPay
                // already reflects the chosen count.
                Order order = new Order();
                order.addressId = mAddrId;
                order.amount = count;
                order.goodsId = mMeta.id;
                order.mmType = mMeta.mmType;
                order.totalFee = mPay;
                order.userId = LocalDataManager.getUid();
                order.muaMemory = mMemory;
                order.message = note;
                order.channel = payMethod;
                // A story book (pics set) carries the photos UploadStoryBookService uploaded; it
                // cannot be ordered before they are all up.
                if (mMemory.pics != null) {
                    ArrayList<String> uploaded = StoryBookStore.getInstance().getPics();
                    if (uploaded == null) {
                        // Returning null here shows the same failure toast as a server error; no
                        // order is sent.
                        return null;
                    }
                    mMemory.pics = uploaded;
                }
                try {
                    // A thrown exception, like a missing upload set, ends in a null result.
                    return Agent.getMemoryStoreServer().order(order);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(MemoryStoreServer.OrderResult orderResult) {
                // The progress dialog is dismissed before any branch, so it closes on success and
                // failure alike.
                dialog.dismiss();
                if (orderResult == null) {
                    Toast.makeText(CheckoutActivity.this, "下单失败", Toast.LENGTH_SHORT).show();
                } else {
                    Credential cre = orderResult.credential;
                    // payMethod picks the SDK: WeChat uses the whole credential, while Alipay
                    // needs only its payinfo string.
                    if (payMethod.equals("wx")) {
                        wxPay(cre);
                    } else {
                        alipay(cre.payinfo);
                    }
                }
            }
        }.execute();
    }

    private void wxPay(Credential cre) {
        // If WeChat is not installed, the user is told to finish paying later from the order list,
        // and goHistory leaves this screen.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        if (!msgApi.isWXAppInstalled()) {
            new AlertDialog.Builder(this)
                    .setTitle("无法支付")
                    .setMessage("微信未安装,请安装微信后在\"我的订单\"继续完成支付")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goHistory();
                        }
                    }).show();
        } else {
            PayReq req = new PayReq();
            req.appId = Constants.WX_APP_ID;
            req.partnerId = cre.partnerid;
            req.prepayId = cre.prepayid;
            // Unlike the other fields, the package value is a fixed literal rather than one taken
            // from the server credential.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = cre.noncestr;
            req.timeStamp = cre.timestamp;
            req.sign = cre.sign;
            // The app id is registered with the API just before the request is sent. The request
            // fields are copied one-to-one from the server's credential.
            msgApi.registerApp(Constants.WX_APP_ID);
            msgApi.sendReq(req);
        }
    }

    private void alipay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its result
        // string reaches the UI through mPayHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CheckoutActivity.this);
                String result = alipay.pay(payInfo);
                Message msg = Message.obtain();
                msg.obj = result;
                mPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created when the activity is constructed, so it binds to the main looper; handleMessage can
     * therefore show toasts and start activities.
     */
    private Handler mPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            AliPayResult aliPayResult = new AliPayResult(result);
            String resultStatus = aliPayResult.getResultStatus();
            // Only status "9000" shows the success toast. Every status, success or not, ends in
            // goHistory.
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(CheckoutActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(CheckoutActivity.this, "支付失败,请尝试在\"我的记录\"重新支付", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CheckoutActivity.this, "支付失败,请尝试在\"我的记录\"重新支付", Toast.LENGTH_SHORT).show();
                }
            }
            goHistory();
        }
    };

    @Override
    public void onClick(View v) {
        // The checks run in order: address first, then a count of zero. Only after both pass does
        // a confirmation dialog show the total, and checkout runs only from its positive button.
        if (v == mBtnBuy) {
            if (TextUtils.isEmpty(mAddrId)) {
                Toast.makeText(this, "请填写地址", Toast.LENGTH_SHORT).show();
            } else if (count == 0) {
                Toast.makeText(this, "数量不能为0", Toast.LENGTH_SHORT).show();
            } else {
                // The message repeats mPay as computed by minus and plus, so the confirmed amount
                // matches what checkout sends as totalFee.
                new AlertDialog.Builder(this)
                        .setTitle("下单确认")
                        .setMessage("正在购买[mua伴我同行]" + mMeta.title + "，mua感谢您的支持😘\n支付" + String.format("¥%.2f元", mPay))
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkout();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }
}
