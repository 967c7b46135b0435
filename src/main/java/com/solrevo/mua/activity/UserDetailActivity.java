/*
 * Shows one user's home page in a UserHomeFragment. The page starts either from a serialized User
 * in the intent or from an id that has to be looked up first. onCreate picks the path, and the
 * lookup runs in an AsyncTask that calls createView with the result. On finish, the fragment's
 * follow state is returned as the result code. Umeng page statistics start in onResume and end in
 * onPause.
 */
package com.solrevo.mua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.fragment.UserHomeFragment;
import com.umeng.analytics.MobclickAgent;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserDetailActivity extends FragmentActivity
{
    private final static String TAG = "UserDetailActivity";
    public static final String ARG_BEAN = "user";
    public static final String ARG_ID = "userObjectId";
    public User userBean = new User();
    private String mActivePage;

    public static void startById(Context context, String userObjectId) {
        // A null or empty id starts nothing.
        if (!TextUtils.isEmpty(userObjectId)) {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra(ARG_ID, userObjectId);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userdetail);
        // Re-created with its state, the activity already holds the page's fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_user_home) != null)
        {
            return;
        }

        // When both extras are present, the serialized User wins and no lookup is made.
        userBean = (User) getIntent().getSerializableExtra(ARG_BEAN);
        String userObjectId = getIntent().getStringExtra(ARG_ID);
        // With neither extra there is nothing to show, so the screen closes.
        if (userBean == null && userObjectId == null)
        {
            Log.e(TAG, "userbean or userId can't be null");
            finish();
        }
        else if (userBean == null)
        {
            getUserInfo(userObjectId);
        }
        else
        {
            createView();
        }

    }

    private void createView() {
        // The lookup can complete after the activity is closing. commitAllowingStateLoss lets the
        // fragment be added even after the state has been saved.
        if (!isFinishing())
        {
            UserHomeFragment userHomeFragment = UserHomeFragment.newInstance(userBean,false);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_user_home, userHomeFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void getUserInfo(String userObjectId) {
        // The progress bar stays visible until onPostExecute hides it.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        new AsyncTask<String, Void, User>() {
            @Override
            protected User doInBackground(String... params) {
                User user = null;
                try {
                    // A blocking call on the background thread; any exception is printed and
                    // turned into a null result.
                    user = Agent.getUserServer().info(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return user;
            }

            @Override
            protected void onPostExecute(User user) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // Null covers both a missing user and a failed request; the toast "用户不存在" is shown
                // and the screen closes.
                if (user == null) {
                    Toast.makeText(UserDetailActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    userBean = user;
                    createView();
                }
            }
        }.execute(userObjectId);
    }

    public User getUserBean() {
        return userBean;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(mActivePage); //统计页面
    }

    @Override
    public void finish() {
        // 返回是否关注
        UserHomeFragment fragment = (UserHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_user_home);
        if (fragment != null) {
            // Result code is 11 when the fragment reports followed and 10 otherwise; if the
            // fragment was never added, no result is set.
            setResult(fragment.isFollowed() ? 11 : 10, new Intent());
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onPause()
    {
        // The page end is recorded before the session pause, the reverse of the order used in
        // onResume.
        MobclickAgent.onPageEnd(mActivePage);
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
