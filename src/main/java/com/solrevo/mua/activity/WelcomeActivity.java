/*
 * Runs a guide screen: a pager of guide views with a circle indicator, a skip button into
 * MainActivity, and buttons that start Weibo or Weixin login. A receiver for the "LOGIN" broadcast
 * is registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
 * Weibo login results come back through onActivityResult and are forwarded to a WeiboLogin
 * instance. The activity's context is wrapped by Calligraphy, and each resume and pause is
 * reported to MobclickAgent.
 */
package com.solrevo.mua.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.db.SettingsUtil;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.weibo.WeiboLogin;
import com.viewpagerindicator.CirclePageIndicator;
import com.solrevo.mua.wxapi.WeixinLogin;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends AppCompatActivity {
    private WeiboLogin weiboLogin;
    /**
     * Stays 0 unless the device runs KitKat or later and has neither a hardware menu key nor a
     * hardware back key.
     */
    int navBarHeight = 0;
    boolean firstRun = true;
    private BroadcastReceiver loginReceiver = new LoginReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstRun = SettingsUtil.isFirstRun(this, false);
        // A translucent navigation bar lets content draw underneath it. On devices with on-screen
        // keys, the bar's height is measured so the indicator can be lifted above it. For example,
        // a 96 px bar gives the indicator a 96 px bottom margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (!hasMenuKey && !hasBackKey) {
                navBarHeight = DensityUtils.getNavigationBarHeight();
            }
        }
        setContentView(R.layout.activity_welcome);
        ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(new GuidePagerAdapter(this));
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The bottom margin set next is navBarHeight, which is 0 wherever no on-screen bar
        // overlaps the layout.
        indicator.setViewPager(viewpager);
        ((ViewGroup.MarginLayoutParams) indicator.getLayoutParams()).bottomMargin = navBarHeight;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGIN");
        // Registered for the activity's whole lifetime; onDestroy must unregister this same
        // receiver instance.
        registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session that onResume opened, keeping the two calls in step.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Click handler that takes a View; finishing prevents Back from returning to the guide.
     */
    public void skip(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper must be applied here, before any views inflate, for its fonts to
        // take effect.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // weiboLogin is only set by loginWeibo, so a new one is created when a result arrives
        // without one. Every result is forwarded whatever its request code.
        if (weiboLogin == null) {
            weiboLogin = new WeiboLogin(this);
        }
        weiboLogin.onActivityResult(requestCode, resultCode, data);
    }

    public void loginWeibo(View view) {
        // A new WeiboLogin is created on each tap, replacing any earlier one.
        weiboLogin = new WeiboLogin(this);
        weiboLogin.loginWeibo();
    }

    public void loginWeixin(View view) {
        // The final false disables the SDK's signature check. Login starts only when the Weixin
        // app is installed; otherwise a toast is shown.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        if (api.isWXAppInstalled()) {
            new WeixinLogin(this).login(null);
        } else {
            Toast.makeText(this, R.string.no_weixin, Toast.LENGTH_SHORT).show();
        }
    }
}
