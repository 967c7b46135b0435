/*
 * Shows one or several Show records in detail fragments. In single mode it takes a Show from the
 * intent, then from the Holder cache under the share key, and otherwise fetches it by id from the
 * ShowServer before adding one ShowDetailFragment to the container. Multi mode reads a list the
 * same two ways and pages through it with a ViewPager, starting at the passed position. The action
 * bar shows the passed title or a default, plus an up button that finishes the activity.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.ShowServer;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.fragment.ShowDetailFragment;
import com.solrevo.mua.util.Holder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShowDetailActivity extends AppCompatActivity {
    public static final String TAG = ShowDetailActivity.class.getSimpleName();
    public static final int DETAIL_RESULT = 10;
    public static final String DETAIL_OPERA = "DETAILOPERA";
    public static final String COMMENT_COUNT = "commentCount";
    public static final String ACTION_DELETE_SHOW = "com.solrevo.mua.ACTION_DELETE_SHOW";
    /**
     * Read in onResume to choose whether the soft keyboard is forced visible or hidden. onPause
     * always resets it to false.
     */
    private boolean isCommand = false;

    /**
     * Intent extra keys. ARG_BEAN holds a Show in single mode but an ArrayList of Show in multi
     * mode, and ARG_SHAREKEY names a Holder entry that is read when ARG_BEAN is absent.
     */
    public static String ARG_MODE = "mode";
    public static String ARG_BEAN = "bean";  //Show
    public static String ARG_ID = "id";
    public static String ARG_TITLE = "title"; //String
    public static String ARG_POS = "pos"; //Integer 在列表中的位置
    public static String ARG_SHAREKEY = "sharekey"; //String
    public static String ARG_CAT = "catalog"; //Integer

    /**
     * Values for ARG_MODE. onCreate treats any value other than MODE_SINGLE as multi-page mode.
     */
    public static int MODE_SINGLE = 1;//单照片模式
    public static int MODE_MULTI = 2;//向前翻页模式

    /**
     * Filled only in multi mode. The pager adapter and the subtitle read it directly, so removals
     * made through onShowDelete change what they report.
     */
    private ArrayList<Show> mShowBeanList;
    private Show mShowBean;
    private int mode = MODE_SINGLE;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Starts single mode, since no ARG_MODE is put and onCreate then defaults to MODE_SINGLE.
     */
    public static void startByBean(Context context, Show bean) {
        Intent intent = new Intent(context, ShowDetailActivity.class);
        intent.putExtra(ARG_BEAN, bean);
        context.startActivity(intent);
    }

    /**
     * Does nothing for a null or empty id, so the activity is never opened without something to
     * load.
     */
    public static void startById(Context context, String id) {
        if (!TextUtils.isEmpty(id)) {
            Intent intent = new Intent(context, ShowDetailActivity.class);
            intent.putExtra(ARG_ID, id);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int mode = intent.getIntExtra(ARG_MODE, MODE_SINGLE);
        String title = intent.getStringExtra(ARG_TITLE);

        if (mode == MODE_SINGLE) { //传递的是single模式
            mShowBean = (Show) intent.getSerializableExtra(ARG_BEAN);
            // Falls back to the object stored in Holder under the share key, for callers that did
            // not put the Show into the intent.
            if (mShowBean == null) {
                //从缓存中取
                String key = intent.getStringExtra(ARG_SHAREKEY);
                mShowBean = (Show) Holder.get(key);
            }
            String showId = intent.getStringExtra(ARG_ID);

            // With neither a Show nor an id there is nothing to display, so the activity closes
            // before any layout is set.
            if (mShowBean == null && showId == null) {
                finish();
                return;
            }

            setContentView(R.layout.activity_show_detail_single);
            // A Show already in hand is shown at once. Otherwise the progress bar stays visible
            // until the callback in loadShowById hides it.
            if (mShowBean != null) {
                createSingleView();
            } else {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                loadShowById(showId);
            }

        } else {  //多页模式（向前翻页）

            setContentView(R.layout.activity_show_detail_multi);
            // The same extra is cast to a list here. If neither the intent nor the cache holds
            // one, createMultiView returns early and the pager stays empty.
            mShowBeanList = (ArrayList<Show>) intent.getSerializableExtra(ARG_BEAN);
            if (mShowBeanList == null) {//尝试使用缓存
                //从缓存中取
                String shareKey = intent.getStringExtra(ARG_SHAREKEY);
                mShowBeanList = (ArrayList<Show>) Holder.get(shareKey);
            }
            createMultiView();
        }
        // Runs for both modes after the layout is set. A null title falls back to the default
        // label.
        if (title != null) getSupportActionBar().setTitle(title);
        else getSupportActionBar().setTitle("详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Fetches asynchronously through Retrofit. On success the result becomes mShowBean and the
     * single view is built; on any failure a toast appears and the activity finishes.
     */
    private void loadShowById(String showId) {
        Agent.getShowServer().byId(showId, new Callback<ShowServer.ShowResult>() {
            @Override
            public void success(ShowServer.ShowResult showResult, Response response) {
                mShowBean = showResult.result;
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                createSingleView();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(ShowDetailActivity.this, "show 不存在", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void createSingleView() {
        // Guards against a null result, against the callback arriving after the activity has
        // begun finishing, and against a recreated activity whose restored fragment is already in
        // the container.
        if (mShowBean == null || isFinishing() || getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Catalog defaults to 0, and the three share strings are null when the caller did not
        // supply them.
        int catalog = getIntent().getIntExtra(ARG_CAT, 0);
        ShowDetailFragment fragment = ShowDetailFragment.newInstance(mShowBean,
                getIntent().getStringExtra("share_weibo_note"),
                getIntent().getStringExtra("share_winxin_note"),
                getIntent().getStringExtra("share_title"),
                catalog);
        // Commits while allowing state loss because this can run from a network callback after the
        // state has been saved.
        transaction.add(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void createMultiView() {
        if (mShowBeanList == null || mShowBeanList.size() < 1) {
            return;
        }
        // pos is zero-based while the subtitle is one-based, so pos 2 in a list of 5 shows as 3/5.
        int pos = getIntent().getIntExtra(ARG_POS, 0);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(pos);
        getSupportActionBar().setSubtitle((pos + 1) + "/" + mShowBeanList.size());

        // Only page selection is handled, keeping the subtitle in step with the page the user
        // swipes to.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setSubtitle((position + 1) + "/" + mShowBeanList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity instead of navigating to a parent, and the call still falls
        // through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one fragment per list entry, with no share notes and catalog 0, unlike single mode,
     * which passes the intent's values.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ShowDetailFragment.newInstance(
                    mShowBeanList.get(position),
                    null, null, null, 0);
        }

        @Override
        public int getCount() {
            return mShowBeanList.size();
        }

        // After onShowDelete each page is placed again, and a page is kept by its Show's id, not
        // by its position, so no page shows the Show that was removed.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            return mShowBeanList.get(position).getId().hashCode();
        }
    }

    /**
     * Removes only the first Show with a matching id. The loop breaks right after the removal, so
     * iteration never continues over the changed list; the pager and the subtitle then follow the
     * shorter list.
     */
    public void onShowDelete(Show show) {
        for (Show bean : mShowBeanList) {
            if (bean.getId().equals(show.getId())) {
                mShowBeanList.remove(bean);
                ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
                pager.getAdapter().notifyDataSetChanged();
                getSupportActionBar().setSubtitle((pager.getCurrentItem() + 1) + "/" + mShowBeanList.size());
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the mode applies as the window resumes. Because onPause
        // clears isCommand, the hidden state is chosen unless the flag is set again before the
        // next resume.
        if (isCommand) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        super.onResume();
        // Reports the session and page to Umeng analytics. onPause ends them in reverse order.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ShowServer");
    }

    @Override
    protected void onPause() {
        isCommand = false;
        super.onPause();
        MobclickAgent.onPageEnd("ShowServer");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("showJson", mShowBean);
        super.onSaveInstanceState(outState);
    }
}
