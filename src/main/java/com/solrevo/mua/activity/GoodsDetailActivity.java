/*
 * Shows one goods item with a square picture pager, text details, an exchange paid in a points
 * balance, sharing and a comment thread. onCreate resolves the item from saved state, the
 * launching intent, the app's shared object map or, failing those, a server fetch by id, and only
 * then calls createView, which binds every view and queues loadComment. The balance in mengValue
 * is refreshed in onStart and read by exchange, which leads to buy and then either the address
 * screen or a server exchange followed by onBuySuccess. A reply target picked from the comment
 * list is kept in fields until sendComment posts the comment and clears them.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.adapter.CommentAdapter;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ExchangeServer;
import com.solrevo.mua.api.GoodsServer;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.pojo.Comment;
import com.solrevo.mua.api.pojo.Goods;
import com.solrevo.mua.api.pojo.Pic;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.api.pojo.exchange.Exchange;
import com.solrevo.mua.api.pojo.exchange.Record;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.store.ui.HistoryActivity;
import com.solrevo.mua.ui.exchange.AddrActivity;
import com.solrevo.mua.util.AppUtils;
import com.solrevo.mua.util.ImageLoaderUtils;
import com.solrevo.mua.util.ScreenUtils;
import com.solrevo.mua.util.ShareUtils;
import com.solrevo.mua.util.Util;
import com.solrevo.mua.view.DrawableButton;
import com.solrevo.mua.view.ScrollView;
import com.solrevo.mua.view.ShowImageView;
import com.solrevo.mua.wxapi.WeiXinHelper;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent and saved-state keys. onSaveInstanceState writes the literal "bean", which matches
     * the read in onCreate only because ARG_BEAN holds that same string.
     */
    public static String ARG_BEAN = "bean";
    public static String ARG_ID = "id";
    public static String ARG_CAN_CHANGE = "canchange";


    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private ImageView mImageViewShare;
    private ImageView mImageViewBack;
    private ScrollView mScrollView;

    private List<Comment> mComments = new ArrayList<>();
    private CommentAdapter mCommentAdapter;
    private ViewGroup fixedHeader;
    /**
     * Pixel height of the system status bar, read in createView. It stays 0 when the system
     * dimension is not found.
     */
    private int mStatusBarHeight = 0;
    private ListView mListViewComment;
    /**
     * Null until onCreate resolves it. Every view binding and server call below reads it, so
     * createView must not run before it is set.
     */
    private Goods goodsBean;
    /**
     * Empty means the item was already in hand, and non-empty means it must be fetched. onCreate
     * uses this to choose between calling createView at once and calling it from the fetch
     * callback.
     */
    private String mGoodsId = "";
    private DrawableButton mButtonComment;
    private ViewGroup mCommentBar;
    private EditText mEdit_comment;

    /**
     * Reply target, set by tapping another user's comment and sent with the next comment. It is
     * null until the first tap and is reset to empty after a successful send.
     */
    private String mReferUserId;
    private String mReferUserName;
    private String mUid;


    /**
     * Passes only the goods id, so the new screen always takes the fetch path in onCreate.
     */
    public static void start(Context context, Exchange exchange) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra(ARG_ID, exchange.getGoodsId());
        context.startActivity(intent);
    }


    //通过反射设置MIUI状态栏深色字体图标，其他系统忽略
    public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
		Class<? extends Window> clazz = activity.getWindow().getClass();
		try {
			// Looks up a vendor window-parameters class and its dark-mode flag by reflection.
			// Where that class does not exist, forName throws, the empty catch swallows the
			// exception, and the window is left unchanged.
			Class<?> layoutParams = Class
					.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams
					.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagsMethod = clazz.getMethod("setExtraFlags", int.class,
					int.class);
			// setExtraFlags takes a value and a mask. Passing the flag as the value sets that bit,
			// and passing 0 with the same mask clears only that bit.
			extraFlagsMethod
					.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0,
							darkModeFlag);
		} catch (Exception e) {
		}

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUid = LocalDataManager.getUid();
        // Lookup order for the item: saved state first, for a recreated activity, then the
        // intent's serialized bean, then the app-wide map keyed by this class, and only then a
        // bare id.
        if (savedInstanceState!=null){
            goodsBean = (Goods)savedInstanceState.getSerializable(ARG_BEAN);
        }
        if (goodsBean==null)
            goodsBean = (Goods) getIntent().getSerializableExtra(ARG_BEAN);
        if (goodsBean==null)
            goodsBean = (Goods) MuaApp.sharedObj.get(getClass());
        if (goodsBean==null){
            mGoodsId = getIntent().getStringExtra(ARG_ID);
        }
        // With neither a bean nor a usable id there is nothing to show, so the screen closes
        // before any layout is set. A missing id extra, which gives null, also ends here.
        if (goodsBean==null && (mGoodsId==null || mGoodsId.equals("")) ){
            finish();
            return;
        }
        setContentView(R.layout.activity_googs_detail);
        mScrollView = (ScrollView) findViewById(R.id.ScrollView);
        mCommentBar = (ViewGroup) findViewById(R.id.ll_comment);
        mEdit_comment = (EditText) findViewById(R.id.edt_commend);
        mListViewComment = (ListView) findViewById(R.id.lv_comment);
        mIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_indicator);
        mButtonComment = (DrawableButton) findViewById(R.id.tv_comment);

        getIntent().getBooleanExtra(ARG_CAN_CHANGE, false);


        // mGoodsId stays empty whenever a bean was found above, so the views are bound at once.
        // Otherwise they stay unbound until the fetch succeeds, and a failed fetch leaves them
        // that way.
        if (mGoodsId.equals("")){
            createView();
        }else{
            Agent.getGoodsServer().getGoods(mGoodsId, new Callback<GoodsServer.GoodsResult>() {
                @Override
                public void success(GoodsServer.GoodsResult goodsResult, Response response) {
                    goodsBean = goodsResult.result;
                    createView();
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
        // Runs on both paths, without waiting for the fetch.
        setStatusBarDarkMode(true, this);
    }


    /**
     * Points balance. It is 0 until the first response from onStart arrives.
     */
    private int mengValue = 0;
    @Override
    protected void onStart() {
        super.onStart();
        // Re-fetched on every start, so coming back from another screen picks up a changed
        // balance. A failed call leaves the last known value in place.
        Agent.getUserServer().mengValue(mUid, new Callback<UserServer.UserResult>() {
            @Override
            public void success(UserServer.UserResult userResult, Response response) {
                int newValue = userResult.result.getMengValue();
                if (newValue != mengValue){
                    mengValue = newValue;
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    public void exchange(View v) {
        // createView shows the exchange button only when getExchange is non-null. Example: a cost
        // of 50 with a balance of 30 shows the shortage toast, while a cost of 50 with a balance
        // of 80 goes on to buy.
        int require = goodsBean.getExchange().getValue();
        if (require > mengValue){
            Toast.makeText(this, "萌值不足", Toast.LENGTH_SHORT).show();
        }else {
            buy();
        }
    }

    private void onBuySuccess(Record record){
        String code = record.getCode();
        // Everything below runs only for a non-empty code. An empty code leaves the screen as it
        // is, with no dialog.
        if (!TextUtils.isEmpty(code)){
            // The code is copied to the clipboard before the dialog shows it, so it can be pasted
            // straight away.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData muaCode = ClipData.newPlainText("muaCode", code);
            clipboardManager.setPrimaryClip(muaCode);

            View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_code, null);
            TextView textCode = (TextView)dialogview.findViewById(R.id.textview_code);
            textCode.setText(code);
            final AlertDialog alertDialog = new AlertDialog.Builder(this).setView(dialogview).create();
            // OK closes the dialog, opens the points history screen and ends this one.
            dialogview.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    HistoryActivity.startMeng(GoodsDetailActivity.this);
                    finish();
                }
            });
            alertDialog.show();
        }
    }


    private void goWriteAddress(Exchange data){
        Intent intent = new Intent(this, AddrActivity.class);
        // Hands the Exchange to the address screen. This screen then finishes, so going back from
        // the address screen skips it.
        intent.putExtra(AddrActivity.ARG_BEAN, data);
        startActivity(intent);
        finish();
    }

    private void buy() {
        final Exchange data = goodsBean.getExchange();
        // The confirmation text embeds the cost and the title. For example, a value of 50 and the
        // title Mug gives 确实要使用50萌值兑换 "Mug"吗.
        new android.support.v7.app.AlertDialog.Builder(this).setTitle("确认兑换").setMessage("确实要使用"+data.getValue()+"萌值兑换 \""+data.getTitle()+"\"吗")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Marked exchanged on the shared Exchange object before the request; the
                        // failure callback takes the mark back and says so.
                        data.setExchanged(true);
                        // Items that need a delivery address go to the address screen with the
                        // mark already set. All others are exchanged directly, passing null as the
                        // second argument.
                        if (data.isNeedAddress()){
                            goWriteAddress(data);
                        }else {
                            Agent.build(ExchangeServer.class).exchange(data.getId(), null, new Callback<ExchangeServer.RecordResult>() {
                                        @Override
                                        public void success(ExchangeServer.RecordResult recordResult, Response response) {
                                            Toast.makeText(GoodsDetailActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
                                            Record record = recordResult.getResult();
                                            // The local Exchange is attached to the returned
                                            // record before onBuySuccess reads it.
                                            record.setExchange(data);
                                            // Broadcasts the RELOAD_STORE action so any receiver
                                            // registered for it can refresh store data.
                                            sendBroadcast(new Intent("RELOAD_STORE"));
                                            dialog.dismiss();
                                            onBuySuccess(record);
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            data.setExchanged(false);
                                            Toast.makeText(GoodsDetailActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }


    private void createView() {
        TextView activityTitle = (TextView) findViewById(R.id.tv_activity_title);
        // The title fills both the header bar and the body.
        activityTitle.setText(goodsBean.getTitle());

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(goodsBean.getTitle());

        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        tvDesc.setText(goodsBean.getDes());

        // The view-link label appears only when a URL exists; viewGoods opens that same URL.
        if (!TextUtils.isEmpty(goodsBean.getUrl())){
            findViewById(R.id.tv_view).setVisibility(View.VISIBLE);
        }

        TextView tvInfo = (TextView) findViewById(R.id.tv_info);
        tvInfo.setText(goodsBean.getInfo());
        // An empty info string hides the text, its dashed divider and its tag together.
        if (goodsBean.getInfo().equals("")){
            tvInfo.setVisibility(View.GONE);
            findViewById(R.id.dashline).setVisibility(View.GONE);
            findViewById(R.id.tv_tag_info).setVisibility(View.GONE);
        }

        // The exchange button appears only for an item that has exchange data and is not yet
        // exchanged.
        if (!goodsBean.isExchanged() && goodsBean.getExchange()!=null ){
            findViewById(R.id.btn_exchange).setVisibility(View.VISIBLE);
        }

        TextView tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPrice.setText("￥" + goodsBean.getPrice());

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        // setData ignores a null list, which leaves the pager with no pages.
        adapter.setData(goodsBean.getPics());
        mViewPager.setAdapter(adapter);
        ViewGroup.LayoutParams vplayoutParams = mViewPager.getLayoutParams();
        // Height is set to the screen width and width to that same height, so the pager is square.
        // On a 1080 px wide screen it is 1080 by 1080.
        vplayoutParams.height = ScreenUtils.getScreenWidth(this);
        vplayoutParams.width = vplayoutParams.height;
        // A single picture needs no page dots, so the indicator is attached only when there are
        // two or more pictures.
        if (goodsBean.getPics().size() > 1) {
            mIndicator.setViewPager(mViewPager);

        }
        fixedHeader = (ViewGroup) findViewById(R.id.fixed_header);
        mImageViewBack = (ImageView) findViewById(R.id.iv_back);
        mImageViewShare = (ImageView) findViewById(R.id.iv_share);
        // The icons start untinted. The scroll listener tints them gray when the header shows and
        // clears the tint again when it hides.
        mImageViewBack.getDrawable().clearColorFilter();
        mImageViewShare.getDrawable().clearColorFilter();

        Window window = getWindow();
        // The translucent status bar lets content draw beneath it. The holder view in the header
        // is then sized to the bar's height, so the header's own content sits below the bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getIdentifier returns 0 when no such resource exists, which is why the result is
            // checked before use.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
                View statusBarHolder = fixedHeader.findViewById(R.id.statusbar_holder);
                ViewGroup.LayoutParams layoutParams = statusBarHolder.getLayoutParams();
                layoutParams.height = mStatusBarHeight;
            }
        }

        // Losing focus hides the comment bar, so moving focus elsewhere closes it.
        mEdit_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mCommentBar.setVisibility(View.GONE);
                }
            }
        });
        mImageViewShare.setOnClickListener(this);
        mImageViewBack.setOnClickListener(this);
        mScrollView.setOnScrollChangedListener(new ScrollView.OnScrollChangedListener() {
            // Each animation is built once per listener and reused for every toggle, and each
            // lasts 300 ms.
            private AlphaAnimation animFadeIn = new AlphaAnimation(0.0f, 1.0f);
            private AlphaAnimation animFadeOut;

            {
                animFadeIn.setDuration(300);
                animFadeOut = new AlphaAnimation(1.0f, 0.0f);
                animFadeOut.setDuration(300);
            }

            // Starts false, so the first scroll past the pager fades the header in. Example: with
            // a 1080 px pager, scrolling to 1081 shows the header, and scrolling back to 1080 or
            // less hides it.
            private boolean visible = false;

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The header switches once scrolling passes the pager's height, i.e. once the
                // picture is fully out of view; the visible flag keeps each animation from
                // restarting on every scroll event.
                if (t > mViewPager.getHeight()) {
                    fadeIn();
                } else {
                    fadeOut();
                }
            }

            // Showing the header removes the round backgrounds and tints the icons gray. fadeOut
            // restores the round backgrounds and the untinted icons.
            private void fadeIn() {
                if (!visible) {
                    fixedHeader.startAnimation(animFadeIn);
                    fixedHeader.setVisibility(View.VISIBLE);
                    mImageViewBack.setBackgroundResource(android.R.color.transparent);
                    mImageViewShare.setBackgroundResource(android.R.color.transparent);
                    mImageViewShare.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                    mImageViewBack.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                    visible = true;
                }
            }

            private void fadeOut() {
                if (visible) {
                    fixedHeader.startAnimation(animFadeOut);
                    fixedHeader.setVisibility(View.INVISIBLE);
                    mImageViewBack.setBackgroundResource(R.drawable.bg_circle);
                    mImageViewShare.setBackgroundResource(R.drawable.bg_circle);
                    mImageViewBack.getDrawable().clearColorFilter();
                    mImageViewShare.getDrawable().clearColorFilter();
                    visible = false;
                }
            }
        });


        // The adapter is given mComments itself, so later changes to that list appear after
        // notifyDataSetChanged.
        mCommentAdapter = new CommentAdapter(this, mComments);
        mListViewComment.setAdapter(mCommentAdapter);
        mListViewComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap picks a reply target only after the login check passes.
                if (LocalDataManager.AuthenticationHelper.isLogin(GoodsDetailActivity.this, true)) {
                    UserBase userBean = mComments.get(position).getUser();
                    // Users cannot reply to their own comments.
                    if (userBean != null && !mUid.equals(userBean.getId())) {
                        mCommentBar.setVisibility(View.VISIBLE);
                        mEdit_comment.requestFocus();
                        AppUtils.openInputSoft(GoodsDetailActivity.this);
                        // sendComment reads this target, and the hint shows the name being replied
                        // to.
                        mReferUserId = userBean.getId();
                        mReferUserName = userBean.getName();
                        mEdit_comment.setHint("回复" + mReferUserName + ":");
                    }

                }
            }
        });

        // Posting puts loadComment on the pager's message queue, so it runs after createView
        // returns rather than inside it.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                loadComment();
            }
        });

    }

    private void loadComment(){
        Agent.getGoodsServer().commentList(goodsBean.getId(), new Callback<GoodsServer.CommentResults>() {
            @Override
            public void success(GoodsServer.CommentResults commentResults, Response response) {
                ArrayList<Comment> beans = commentResults.results;
                // The list is cleared before it is refilled, so a reload does not duplicate rows.
                mComments.clear();
                // The count text changes only when comments exist. With zero comments the tag is
                // hidden and the button text is left as it was.
                if (beans.size()>0){
                    mButtonComment.setText("评论"+beans.size());
                    findViewById(R.id.tv_tag_comment).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.tv_tag_comment).setVisibility(View.GONE);
                }
                // Inserting each comment at index 0 reverses the server order, so [a, b, c]
                // becomes [c, b, a]. sendComment also inserts its new comment at index 0, at the
                // same top end.
                for (Comment bean:beans){
                    mComments.add(0, bean);
                }
                mCommentAdapter.notifyDataSetChanged();
                mListViewComment.setVisibility(View.VISIBLE);
                Util.expandListView(mListViewComment);

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The position in this list becomes which: 0 for the timeline, 1 for a friend, 2
                // for the third share option.
                String[] items = {getString(R.string.share_to_time_line),getString(R.string.share_to_friend), "分享到微博"};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 2) { //微博分享
                            goodsBean.getId();
                            String substring ="";
                            // A description over 90 characters is cut to its first 90 plus "...",
                            // so 120 characters become 93. A description of 90 or fewer is kept
                            // whole. The image is the first picture.
                            if (goodsBean.getDes().length()>90){
                                substring = goodsBean.getDes().substring(0,90)+"...";
                            }else {
                                substring = goodsBean.getDes();
                            }
                            new ShareUtils(GoodsDetailActivity.this).shareImage(goodsBean.getTitle() + " " + substring + "http://www.shop.example @example官微", "", goodsBean.getPics().get(0).getPic());
                        } else {
                            // Maps the list position to the type code given to share: the first
                            // item sends 1 and the second sends 0.
                            int type = 0;
                            if (which == 0) {
                                type = 1;
                            } else if (which == 1) {
                                type = 0;
                            }
                            share(type);
                        }
                    }
                });
                builder.show();
                break;
            case R.id.tv_comment:
                // The comment bar opens only after the login check passes.
                if (LocalDataManager.AuthenticationHelper.isLogin(this, true)) {
                    comment();
                }
                break;
            case R.id.tv_send:
                sendComment();
                break;
        }
    }

    private void sendComment() {
        // Login is checked before posting. When the user is not logged in, a toast explains this
        // and nothing is sent.
        if (!LocalDataManager.AuthenticationHelper.isLogin(this, true)) {
            Toast.makeText(this, "请先登录后再评论", Toast.LENGTH_SHORT).show();
            return;
        }

        // The emptiness check runs on the raw text, while the trimmed text is what gets sent.
        if (mEdit_comment.getText().toString().equals("")) {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String text = mEdit_comment.getText().toString().trim();
        String uid = LocalDataManager.getUid();
        // The reply target fields go with the request, and they are null if no comment has been
        // tapped yet.
        Agent.getCommentServer().put(text, uid,null, goodsBean.getId(), null,mReferUserId, mReferUserName, new Callback<Comment>() {
            @Override
            public void success(Comment c, Response response) {
                findViewById(R.id.tv_tag_comment).setVisibility(View.VISIBLE);
                User currentUser = LocalDataManager.getCurrentUser();
                // The current local user is attached to the returned comment, so the new row
                // carries the poster's details.
                c.setUser(currentUser);
                mComments.add(0, c);
                mCommentAdapter.notifyDataSetChanged();
                Util.expandListView(mListViewComment);
                mListViewComment.setVisibility(View.VISIBLE);
                // Resets the input, the reply target and the hint to the plain prompt, then hides
                // the keyboard and the bar.
                mEdit_comment.setText("");
                mReferUserName = "";
                mReferUserId = "";
                mEdit_comment.setHint("说点啥~");
                AppUtils.closeInputSoft(GoodsDetailActivity.this, mEdit_comment);
                // The count comes from the local list size, so 4 loaded comments plus this one
                // shows 评论5.
                mButtonComment.setText("评论" + mComments.size());
                mCommentBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open comment bar, and only a later one leaves the screen.
        if (mCommentBar.getVisibility() == View.VISIBLE) {
            mCommentBar.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so its custom fonts are applied to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds one ShowImageView per picture page and caches it by position. A page that scrolls out
     * and back reuses its cached view instead of creating a new one.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<Pic> pics = new ArrayList<>();

        private Map<Integer, View> viewList = new HashMap<>();

        @Override
        public void notifyDataSetChanged() {
            // The cache is cleared before the refresh so new data gets new views. Together with
            // POSITION_NONE, this rebuilds every page.
            viewList.clear();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from the container but keeps it in the map, so instantiateItem can
            // add it back.
            container.removeView(viewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key object and the view are
            // compared by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            if (view != null) {
                container.addView(view);
            } else {
                ShowImageView showImageView = new ShowImageView(GoodsDetailActivity.this);
                showImageView.setImageUrl(pics.get(position).getPic());

                view = showImageView;
                viewList.put(position, showImageView);
                container.addView(showImageView);
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据变化时重建所有页面
            return POSITION_NONE;
        }


        public void setData(List<Pic> list) {
            // A null list is ignored, which keeps the previous list; that list starts out empty.
            if (list!=null){
                pics = list;
                notifyDataSetChanged();
            }
        }
    }


    private void share(final int type) {
        // Prefers the item's own cover image and falls back to the first gallery picture.
        String thumbCover = null;
        if (goodsBean.getPic()==null){
            thumbCover = goodsBean.getPics().get(0).getPic();
        }else {
            thumbCover = goodsBean.getPic();
        }
        ImageLoader imageLoader = ImageLoaderUtils.getImageLoader(this);
        // Loads the thumbnail through Volley's image loader. On a response, the container's bitmap
        // is passed on; on an error, the share still goes out with a null bitmap.
        imageLoader.get(thumbCover, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                Bitmap bitmap = imageContainer.getBitmap();
                share(bitmap);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                share(null);
            }

            private void share(Bitmap bitmap) {
                String objectId = goodsBean.getId();
                WeiXinHelper weiXinHelper = new WeiXinHelper(GoodsDetailActivity.this);
                String note = goodsBean.getDes();
                // The shared link is built from the goods id plus fixed query parameters.
                String url = "http://shop.example/goods/"+objectId+"?from=singlemessage&isappinstalled=1";
                weiXinHelper.shareUrl(bitmap, goodsBean.getTitle(), note, url, type);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Drops the screen's reference to the item when the activity is destroyed.
        goodsBean = null;
        super.onDestroy();

    }

    /**
     * Takes the first activity of the package that can open an item link, or null when there is
     * none.
     */
    private ComponentName queryTaobaoComponent() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent();
        intent.setPackage("com.taobao.taobao");
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse("http://item.taobao.com");
        intent.setData(uri);
        // Filtering by package and the VIEW action on an http item URL lists only that package's
        // activities that accept such links. The loop takes the first match and stops, so an empty
        // result returns null.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        ComponentName component = null;
        for (ResolveInfo info : resolveInfos) {
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            break;
        }
        return component;
    }

    public void viewGoods(View view) {
        // Opens the item's URL in ArticleActivity, using the item title as the page title.
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra(ArticleActivity.ARG_TITLE, goodsBean.getTitle());
        intent.putExtra(ArticleActivity.ARG_URL, goodsBean.getUrl());
        startActivity(intent);
    }

    private void comment() {
        mCommentBar.setVisibility(View.VISIBLE);
        // The keyboard is forced open only when the focus request succeeds.
        if (mEdit_comment.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the item so that onCreate can rebuild a recreated activity without fetching it
        // again.
        outState.putSerializable("bean", goodsBean);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls bracket the time spent on this screen under "Goods".
        // onPause ends the page before pausing the session, the reverse of the order in onResume.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("Goods");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Goods");
        MobclickAgent.onPause(this);
    }
}
