/*
 * Hosts the app's main screen: a fragment container, a bottom navigation controller that tracks
 * which button is highlighted, and Umeng page analytics tied to the resume/pause cycle. On a
 * restored start, onCreate first looks up any fragments the fragment manager already holds under
 * the tags array, and only creates the main fragment if none was found, so a recreated activity
 * reuses fragments instead of stacking duplicates. onResume reads a one-shot "toPage" intent extra
 * into nextNav and hands it to the navigation controller. onNewIntent replaces the stored intent
 * so that a relaunch carrying a new extra is seen on the following onResume.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrevo.mua.R;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.fragment.FriendNewsFragment;
import com.solrevo.mua.fragment.ICanScrollTop;
import com.solrevo.mua.fragment.MainFragment;
import com.solrevo.mua.fragment.UserHomeFragment;
import com.solrevo.mua.store.ui.StoreFragment;
import com.solrevo.mua.ui.editor.EditorActivity;
import com.solrevo.mua.util.FileUtils;
import com.solrevo.mua.view.DrawableButton;
import com.solrevo.mua.view.OnDoubleClickListener;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseFragmentActivity implements ICanScrollTop {
    private static final String TAG = "MainActivity";
    private Context mContext;
    private CharSequence mTitle = "";
    private MainFragment mMainFragment = null;
    private FriendNewsFragment mNewsFragment = null;
    private StoreFragment mGiftFragment = null;
    private UserHomeFragment mUserHomeFragment = null;
    private Fragment mCurrentFragment = null;
    private NavBarController mNavBarController;
    /**
     * Page name passed to MobclickAgent.onPageStart in onResume and to onPageEnd in onPause;
     * changing it between the two calls would end a different page than the one started.
     */
    public String activePage = "Channel";
    FragmentManager mFragmentManager;
    /**
     * 选中导航
     */
    private int nextNav = 0;
    /**
     * Fragment Tags
     */
    private String[] tags = {"main_1", "main_2", "main_3", "main_4"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        FileUtils.mkDirs(LocalDataManager.PATH_APPLICATION);
        setContentView(R.layout.activity_main);
        mFragmentManager = getSupportFragmentManager();
        // Fragments can already exist only when the activity is being re-created;
        // findFragmentByTag yields null for any tag not held, which leaves that field null.
        if(savedInstanceState != null){
            mMainFragment = (MainFragment)mFragmentManager.findFragmentByTag(tags[0]);
            mNewsFragment = (FriendNewsFragment)mFragmentManager.findFragmentByTag(tags[1]);
            mGiftFragment = (StoreFragment)mFragmentManager.findFragmentByTag(tags[2]);
            mUserHomeFragment = (UserHomeFragment)mFragmentManager.findFragmentByTag(tags[3]);
        }
        // One transaction both adds the main fragment when needed and shows it, so the container
        // never commits an add without the matching show.
        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        // A fragment recovered by tag is already attached, so it is not added a second time under
        // the same tag.
        if(mMainFragment == null){
            mMainFragment = new MainFragment();
            fragmentTransaction.add(R.id.container,mMainFragment,tags[0]);
        }
        fragmentTransaction.show(mMainFragment);
        fragmentTransaction.commit();
        // Tracks the fragment currently displayed.
        mCurrentFragment = mMainFragment;
        mNavBarController = new NavBarController((ViewGroup) findViewById(R.id.nav_bar), this);
    }

    /**
     * Shows the fragment of tab index (0 home, 1 news, 2 gift, 3 baby), adding it once under its
     * tag, and hides the one shown before.
     */
    private void showTab(int index) {
        Fragment fragment;
        if (index == 0) {
            fragment = mMainFragment;
        } else if (index == 1) {
            fragment = mNewsFragment = mNewsFragment == null ? new FriendNewsFragment() : mNewsFragment;
        } else if (index == 2) {
            fragment = mGiftFragment = mGiftFragment == null ? new StoreFragment() : mGiftFragment;
        } else {
            fragment = mUserHomeFragment = mUserHomeFragment == null
                    ? UserHomeFragment.newInstance(LocalDataManager.getCurrentUser(), true) : mUserHomeFragment;
        }
        if (fragment == mCurrentFragment) {
            return;
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            transaction.add(R.id.container, fragment, tags[index]);
        }
        transaction.hide(mCurrentFragment).show(fragment).commit();
        mCurrentFragment = fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume reads the extra through getIntent(), so without this the toPage extra of a
        // relaunch would never be seen.
        setIntent(intent);
    }

    /**
     * super is not called, so nothing is written to outState here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //DO Nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(activePage);

        // A missing extra yields 0, meaning no target page; removing it keeps the same intent from
        // switching pages again on a later resume. Example: toPage=2 sets nextNav to 2, swtich(2)
        // runs, then nextNav returns to 0.
        int toPage = getIntent().getIntExtra("toPage", 0);
        getIntent().removeExtra("toPage");
        if (toPage != 0) {
            nextNav = toPage;
        }
        // nextNav is reset after use so each navigation request is applied once.
        if (nextNav != 0) {
            mNavBarController.swtich(nextNav);
            nextNav = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page before pausing the session, the mirror of the order used in onResume.
        MobclickAgent.onPageEnd(activePage);
        MobclickAgent.onPause(this);
    }

    @Override
    public void scrollTop() {
    }

    /**
     * Routes clicks and double-clicks from the five bottom buttons and keeps one highlighted view
     * through its selected state; the shot button never takes the highlight, and tapping the gift
     * button clears the new-notice mark.
     */
    class NavBarController implements View.OnClickListener, OnDoubleClickListener {
        private MainActivity mActivity;
        private ViewGroup mLayout;
        private ImageView mBtnShot;
        private DrawableButton mBtnHome;
        private DrawableButton mBtnNews;
        private DrawableButton mBtnGift;
        private DrawableButton mBtnBaby;
        private View mCurrentHighlight;
        private View mNewNoticeMark;
        /**
         * Last state applied to the notice mark, so repeated calls with the same value leave the
         * view untouched.
         */
        private Boolean hasMessage = false;

        /**
         * Registers this controller as click listener on all five buttons and as double-click
         * listener on home, news and baby only, then highlights the home button as the starting
         * tab.
         */
        NavBarController(ViewGroup layout, MainActivity activity) {
            mLayout = layout;
            mBtnHome = (DrawableButton) layout.findViewById(R.id.btn_home);
            mBtnNews = (DrawableButton) layout.findViewById(R.id.btn_news);
            mBtnShot = (ImageView) layout.findViewById(R.id.btn_shot);
            mBtnGift = (DrawableButton) layout.findViewById(R.id.btn_gift);
            mBtnBaby = (DrawableButton) layout.findViewById(R.id.btn_baby);
            mNewNoticeMark = layout.findViewById(R.id.new_notice_mark);
            mCurrentHighlight = mBtnHome;
            mBtnHome.setOnClickListener(this);
            mBtnNews.setOnClickListener(this);
            mBtnShot.setOnClickListener(this);
            mBtnGift.setOnClickListener(this);
            mBtnBaby.setOnClickListener(this);
            mBtnHome.setOnDoubleClickListener(this);
            mBtnNews.setOnDoubleClickListener(this);
            mBtnBaby.setOnDoubleClickListener(this);
            mActivity = activity;
            light(mCurrentHighlight);
        }

        /**
         * Opens tab id: 1 home, 2 news, 3 gift, 4 baby, the order of the fragment tags.
         */
        public void swtich(int id) {
            View[] tabs = {mBtnHome, mBtnNews, mBtnGift, mBtnBaby};
            onClick(tabs[id - 1]);
        }

        @Override
        public void onClick(View v) {
            // Tapping the view that is already highlighted does nothing. For the gift button the
            // notice mark is hidden before the highlight moves, because hasMessage ignores changes
            // once gift is the highlighted view.
            if (mCurrentHighlight != null && mCurrentHighlight != v) {
                if(v == mBtnGift){
                    hasMessage(false);
                }
                // The shot button acts without taking the highlight, so the previous tab stays
                // lit.
                if(v != mBtnShot){
                    dark(mCurrentHighlight);
                    light(v);
                    mCurrentHighlight = v;
                    mActivity.showTab(v == mBtnHome ? 0 : v == mBtnNews ? 1 : v == mBtnGift ? 2 : 3);
                } else {
                    mActivity.startActivity(new Intent(mActivity, EditorActivity.class));
                }
            }
        }

        private void light(View v) {
            // Highlighting is expressed as the selected state so the buttons' state drawables
            // render it.
            v.setSelected(true);
        }
        private void dark(View v) {
            v.setSelected(false);
        }

        @Override
        public void onDoubleClick(View v) {
            if (mCurrentHighlight != v) {

            }
        }

        public void hasMessage(Boolean has){
            // Changes are ignored while the gift tab is highlighted, so the mark cannot reappear
            // on the open tab; INVISIBLE keeps the mark's layout space.
            if(hasMessage != has && mCurrentHighlight != mBtnGift){
                hasMessage = has;
                if(hasMessage){
                    mNewNoticeMark.setVisibility(View.VISIBLE);
                }else{
                    mNewNoticeMark.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
