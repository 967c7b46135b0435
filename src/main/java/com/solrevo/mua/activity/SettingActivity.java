/*
 * Settings screen that shows the app version and the current user's invite code, and offers
 * sharing, feedback, a market listing, two article pages, and login or logout. The invite code is
 * read once in onCreate and feeds both the share row label and the share texts. onResume refreshes
 * the login button from the stored login state each time the screen comes back. A receiver
 * registered in onCreate and removed in onDestroy closes the screen when a LOGIN broadcast
 * arrives. Page start and end are reported to analytics in onResume and onPause.
 */
package com.solrevo.mua.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.control.InstallationsControl;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.provider.Constants;
import com.solrevo.mua.util.ACache;
import com.solrevo.mua.util.AppUtils;
import com.solrevo.mua.util.ShareUtils;
import com.solrevo.mua.util.ToastUtils;
import com.solrevo.mua.view.ShareDialog;
import com.solrevo.mua.wxapi.WeiXinHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 设置界面
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null when no user is stored; every invite-code text branches on this.
     */
    private String mInviteCode;

    /**
     * Closes the screen with a fade whenever a broadcast with action LOGIN is received.
     */
    private BroadcastReceiver loginSuccess = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("LOGIN".equals(action)) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    };
    private TextView bn_quit_or_login;
    private TextView tv_report;
    private ViewGroup bn_share;
    private String TAG = this.getClass().getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        User user = LocalDataManager.getCurrentUser();
        if (user != null) {
            mInviteCode = user.getInviteCode();
        }

        findView();
        initView();
        registerBroadcast();
        // The up arrow is handled in onOptionsItemSelected by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void viewMarket(View v) {
        Intent intent = new Intent();
        // Builds a details URI from the running package name, so the listing opened is always this
        // app's own.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        intent.setAction(Intent.ACTION_VIEW);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(this, "没有找到应用市场");
        }
    }

    public void viewMengDesc(View v) {
        ArticleActivity.startShowMeng(this);
    }

    public void viewSuperuserDesc(View v) {
        ArticleActivity.startShowSuperUser(this);
    }

    private void findView() {
        ((TextView) findViewById(R.id.app_version_text)).setText(AppUtils.getVersionName(this));
        bn_quit_or_login = (TextView) findViewById(R.id.bn_quit_or_login);
        tv_report = (TextView) findViewById(R.id.bn_report);
        bn_share = (ViewGroup) findViewById(R.id.bn_share);

        bn_quit_or_login.setOnClickListener(this);
        bn_share.setOnClickListener(this);
        tv_report.setOnClickListener(this);
    }

    private void initView() {
        if (mInviteCode != null) {
            // Relies on the share row layout having its label TextView as the second child.
            TextView tv = (TextView) bn_share.getChildAt(1);
            tv.setText("邀请码：" + mInviteCode);
        }
    }


    /**
     * Reads the login state fresh on each call, so callers see a login or logout made on another
     * screen.
     */
    private boolean isLogin() {
        return LocalDataManager.AuthenticationHelper.isLogin(this, false);
    }


    private void report() {
        if (isLogin()) {
            // Logged-in users get a chat with the fixed MUA_UID account; everyone else gets the
            // feedback form.
            Chat2Activity.start(this, Constants.MUA_UID, "mua小助手");
        } else {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy library can apply its fonts to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void share() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setCallback(new ShareDialog.OnShare() {

            // The instance initializer picks the default text once, when the callback is built;
            // the weibo callback then overwrites note with its own text.
            String note ;

            {
                if (mInviteCode != null) {
                    note = "和我一起玩mua吧。用"+mInviteCode +"授权登陆双方都可获得20萌值哦~";
                } else {
                    note = getString(R.string.app_share_description);
                }
            }

            @Override
            public void weibo(ShareUtils shareUtils) {

                if (mInviteCode == null) {
                    note = "全世界的妈妈都在#Mua#，晒娃、淘货、交流育儿心得。点击这里>>http://share-app.example @示例官微";
                } else {
                    note = "全世界的妈妈都在#Mua#，晒娃、淘货、交流育儿心得。（邀请码注册轻松拿积分：" + mInviteCode + "） 点击这里>>http://share-app.example @示例官微 ";
                }

                try {
                    // The image is decoded from the bundled asset new_user_share_weibo.jpg; if
                    // opening it fails, the share is skipped and the error is only logged.
                    shareUtils.shareImage(note,
                            BitmapFactory.decodeStream(getAssets().open("new_user_share_weibo.jpg")), "");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void wechat(WeiXinHelper weiXinHelper) {
                // The wechat and circle callbacks differ only in the first argument to shareApp, 0
                // or 1.
                weiXinHelper.shareApp(0,note);
            }

            @Override
            public void circle(WeiXinHelper weiXinHelper) {
                weiXinHelper.shareApp(1,note);
            }
        });

        shareDialog.show();
    }

    private void quit() {
        String toast_text;
        if (isLogin()) {
            // Logout clears the cache, calls InstallationsControl.loginOut, then clears the stored
            // login before closing the screen.
            ACache.get(this).clear();
            InstallationsControl.loginOut(this);
            LocalDataManager.AuthenticationHelper.quit(this);
            toast_text = "成功退出";
            bn_quit_or_login.setText("登录");
            finish();
        } else {
            toast_text = "还没有登陆";
        }
        ToastUtils.showShort(this, toast_text);
    }

    private void login() {
        Intent intent = new Intent(SettingActivity.this, WelcomeActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = false;

        if ("xiaomi".equals("god")) {
            getMenuInflater().inflate(R.menu.menu_god, menu);
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_god:
                try {
                    // Loads SwitchUserActivity by name, so a build without that class only logs
                    // ClassNotFoundException here instead of failing to compile.
                    Class<?> aClass = Class.forName("com.solrevo.mua.activity.SwitchUserActivity");
                    Intent intent = new Intent(this, aClass);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Also runs for items already handled above, so the superclass result is always what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_share:
                share();
                break;
            case R.id.bn_report:
                report();
                break;
            case R.id.bn_quit_or_login:
                // One button serves both actions, chosen by the login state at the moment of the
                // click.
                if (isLogin()) {
                    quit();
                } else {
                    login();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isLogin()) {
            bn_quit_or_login.setText("退出登录");
            // The selected flag is true only while logged out, giving the button a distinct state
            // for the login variant.
            bn_quit_or_login.setSelected(false);
        } else {
            bn_quit_or_login.setText("登录");
            bn_quit_or_login.setSelected(true);
        }
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Setting");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Setting");
        MobclickAgent.onPause(this);
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGIN");
        registerReceiver(loginSuccess, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the single registerReceiver call in onCreate, so the receiver is removed
        // exactly once per instance.
        unregisterReceiver(loginSuccess);
    }

}
