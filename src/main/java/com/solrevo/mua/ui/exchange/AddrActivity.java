/*
 * Collects a delivery address and, when an Exchange is passed in, places that exchange with it.
 * onCreate reads the Exchange extra, which may be absent, fills the fields from the address cached
 * under cacheKey, and starts ListTask to list the user's addresses. A ChoiceAddressEvent, received
 * only between onStart and onStop, copies a picked address into the fields. finish(View) validates
 * the fields and starts SaveTask, which creates the address on the server when it differs from
 * mSavedAddr, caches it, places the exchange if there is one and returns the address as RES_ADDR.
 */
package com.solrevo.mua.ui.exchange;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ExchangeServer;
import com.solrevo.mua.api.pojo.exchange.Address;
import com.solrevo.mua.api.pojo.exchange.Exchange;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.store.ui.HistoryActivity;
import com.solrevo.mua.util.ACache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddrActivity extends Activity {

    /**
     * Intent extra holding the Exchange to buy; without it the activity only saves an address.
     */
    public static String ARG_BEAN = "bean";
    public static String RES_ADDR = "RES_ADDR";

    private Exchange exchange;

    private AddressAdapter mAddrAdapter;
    private RecyclerView mRecyclerView;

    private EditText editName;
    private EditText editPhone;
    private EditText editAddr;

    /**
     * Last address known to the server, taken from the cache, a picked entry or a save; SaveTask
     * reuses its id when the entered fields equal it.
     */
    private Address mSavedAddr;
    /**
     * Including versionCode means a new app version starts with no cached address.
     */
    private String cacheKey = getClass().getSimpleName() + MuaApp.versionCode;
    private String TAG = AddrActivity.class.getSimpleName();
    /**
     * True while a SaveTask runs, so a second tap on submit does not place the exchange twice.
     */
    private boolean saving = false;

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while started, so events posted while stopped are not delivered
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread, so the views can be set directly.
     */
    public void onEventMainThread(ChoiceAddressEvent event) {
        Address addr = event.address;
        mSavedAddr = addr;
        editAddr.setText(addr.getLocation());
        editName.setText(addr.getAddressee());
        editPhone.setText(addr.getMobile());

        // With no exchange to place, picking an address at once validates and saves it as if
        // submit were tapped.
        if (exchange == null) {
            finish(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr);

        editName = (EditText)findViewById(R.id.edit_name);
        editPhone = (EditText)findViewById(R.id.edit_phone);
        editAddr = (EditText)findViewById(R.id.edit_addr);

        exchange = (Exchange) getIntent().getSerializableExtra(ARG_BEAN);

        // A cached address pre-fills the form and becomes mSavedAddr, so submitting it unchanged
        // creates no new server address.
        ACache cache = ACache.get(this);
        Address addr = (Address)cache.getAsObject(cacheKey);
        if (addr != null) {
            mSavedAddr = addr;
            editName.setText(addr.getAddressee());
            editPhone.setText(addr.getMobile());
            editAddr.setText(addr.getLocation());
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAddrAdapter = new AddressAdapter();
        mRecyclerView.setAdapter(mAddrAdapter);

        new ListTask().execute();
    }

    public void back(View v) {
        finish();
    }

    /**
     * Checks the fields in order and shows only the first missing or bad one; the save runs only
     * when all pass and no earlier save is still running.
     */
    public void finish(View v) {
        String name = editName.getText().toString();
        String phone = editPhone.getText().toString();
        String addr = editAddr.getText().toString();

        if (name.equals("")) {
            toast("请填写收货人");
        } else if (phone.equals("")) {
            toast("请填写手机号码");
        } else if (!isValidPhone(phone)) {
            toast("请填写正确的手机号码");
        } else if (addr.equals("")) {
            toast("请填写详细地址");
        } else if (!saving) {
            saving = true;
            Address address = new Address(name, phone, addr);
            new SaveTask().execute(address);
        }
    }

    private void saveCache(Address address) {
        ACache cache = ACache.get(this);
        cache.put(cacheKey, address);
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts exactly 11 digits, optionally preceded by one or more '+86': '+8612345678901'
     * passes, while 10 digits, spaces or dashes fail.
     */
    private boolean isValidPhone(String phone) {
        Pattern p = Pattern.compile("^(\\+86)*[0-9]{11}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static class ChoiceAddressEvent {
        public Address address;
        public ChoiceAddressEvent(Address address) {
            this.address = address;
        }
    }

    class ListTask extends AsyncTask<String, Void, ArrayList<Address>> {

        @Override
        protected ArrayList<Address> doInBackground(String... params) {

            // Runs off the main thread; any request error is logged and reported as null.
            ExchangeServer exchangeServer = Agent.build(ExchangeServer.class);
            String uid = LocalDataManager.getUid();

            try {
                return exchangeServer.userAddr(uid);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Address> addresses) {
            // the request failed
            if (addresses == null) {
                return;
            }

            // The tip is shown only when at least one saved address exists; an empty list does not
            // change it.
            if (addresses.size() != 0) {
                findViewById(R.id.textview_tip).setVisibility(View.VISIBLE);
            }

            mAddrAdapter.setData(addresses);
        }
    }

    class SaveTask extends AsyncTask<Address, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Address... params) {
            Address inputAddr = params[0];
            ExchangeServer exchangeServer = Agent.build(ExchangeServer.class);

            try {
                // A new server address is created only when there is no saved one or
                // Address.equals finds the input different.
                if ( (mSavedAddr == null) ||
                    !mSavedAddr.equals(inputAddr)
                ) {
                    String uid = LocalDataManager.getUid();
                    mSavedAddr = exchangeServer.addAddr(
                            inputAddr.getAddressee(),
                            inputAddr.getMobile(),
                            inputAddr.getLocation(),
                            uid);

                    // Cached before the exchange call, so if that call fails a retry with the same
                    // fields skips creating the address and only retries the exchange.
                    saveCache(mSavedAddr);
                }

                if (exchange != null) {
                    exchangeServer.exchange(exchange.getId(), mSavedAddr.getId());
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);

                // Any failure in either call reports false; an address already created above stays
                // saved.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // The result carries the address whether or not an exchange was placed.
            if (saved) {
                Intent intent = new Intent();
                intent.putExtra(RES_ADDR, mSavedAddr);
                AddrActivity.this.setResult(Activity.RESULT_OK, intent);

                if (exchange != null) {
                    Toast.makeText(AddrActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                    HistoryActivity.startMeng(AddrActivity.this);
                    AddrActivity.this.sendBroadcast(new Intent("RELOAD_STORE"));
                }

                AddrActivity.this.finish();
            } else {
                // Cleared only on failure so the user can submit again; on success the activity
                // finishes with saving still set.
                saving = false;
                Toast.makeText(AddrActivity.this, "地址保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
