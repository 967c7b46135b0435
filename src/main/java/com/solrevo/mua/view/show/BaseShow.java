/*
 * A FrameLayout base for cards that show one Show bean, holding the star button, follow label,
 * progress bar and two animation images that subclasses find in their own layouts and assign.
 * star() plays a short like animation, disables the button and, when the server accepts, raises
 * the local star count and marks the bean as starred. flow() follows or unfollows the post's
 * author and shows the progress bar in place of the label while the request runs. Subclasses must
 * set mShowbean and the widgets these methods touch before a user can trigger them.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.view.DrawableButton;
import com.squareup.okhttp.Response;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class BaseShow extends FrameLayout {
   private String TAG = BaseShow.class.getSimpleName();
    /**
     * Set by the subclass when it binds a post; star() and flow() read it, and their success
     * callbacks write the new state back into it.
     */
    protected Show mShowbean;

    protected DrawableButton mBtnStar;
    protected TextView mTextFlow;
    protected ProgressBar mProgressBar;

    protected ImageView mAnimMuaIv;
    protected ImageView mAnimMuaLoveIv;
    /**
     * A subclass can set this to true to skip the like animation while still sending the star
     * request.
     */
    protected boolean noMuaAnimation = false;

    public BaseShow(Context context) {
        super(context);
    }

    public BaseShow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseShow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns without effect if either image is missing or the flag is set. Both images are
     * brought to the front so they draw above every sibling in this FrameLayout. Only the love
     * image is animated; the other is shown for as long as that animation runs, and both are
     * hidden again in onAnimationEnd.
     */
    private void  muaAnimation(){
        if (mAnimMuaIv==null||mAnimMuaLoveIv==null ||noMuaAnimation){
            return;
        }

        mAnimMuaLoveIv.bringToFront();
        mAnimMuaIv.bringToFront();

        mAnimMuaIv.setVisibility(VISIBLE);

        Animation ivMuaLoveAnim = AnimationUtils.loadAnimation(getContext(), R.anim.mua_love_anim);
        mAnimMuaLoveIv.startAnimation(ivMuaLoveAnim);
        mAnimMuaLoveIv.setVisibility(View.VISIBLE);

        ivMuaLoveAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimMuaLoveIv.setVisibility(View.GONE);
                mAnimMuaIv.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The animation and the disabled button come before the server answers, so a second tap cannot
     * send a second request. On failure the error is only logged and the button stays disabled.
     */
    protected void star() {
        final String uid = LocalDataManager.getUid();

        muaAnimation();

        mBtnStar.setEnabled(false);

        Agent.getShowServer().star(uid, mShowbean.getId(), new Callback<Response>() {
            @Override
            public void success(Response response, retrofit.client.Response response2) {
                // The count grows from the local value, so a bean at 4 becomes 5 and the button
                // shows the prefix followed by 5.
                int starCount = mShowbean.getStarUsersCount() + 1;
                mShowbean.setStarUsersCount(starCount);
                mBtnStar.setText("亲" + mShowbean.getStarUsersCount());
                mBtnStar.setEnabled(false);
                mShowbean.setStared(true);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, error.getMessage());
            }
        });
    }

    /**
     * isFlow true follows the author and false unfollows them. In both branches the progress bar
     * replaces the label until the callback runs. Only success changes the label text, its
     * selected state and the user's isFollowed flag, so a failure just brings the label back with
     * its old state.
     */
    protected void flow(boolean isFlow) {
        mProgressBar.setVisibility(VISIBLE);
        String uid = LocalDataManager.getUid();
        String otherId = mShowbean.getUser().getId();
        mTextFlow.setVisibility(INVISIBLE);

        if (isFlow) {
            // The author's id is passed first and the current user's id second.
            Agent.getUserServer().flow(otherId, uid, new Callback<retrofit.client.Response>() {

                @Override
                public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                    mTextFlow.setText("已关注");
                    mTextFlow.setSelected(true);
                    mProgressBar.setVisibility(GONE);
                    mTextFlow.setVisibility(VISIBLE);
                    mShowbean.getUser().setIsFollowed(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressBar.setVisibility(GONE);
                    mTextFlow.setVisibility(VISIBLE);
                }
            });
        } else {    //unflow
            Agent.getUserServer().unFlow(otherId, uid, new Callback<retrofit.client.Response>() {
                @Override
                public void success(retrofit.client.Response response, retrofit.client.Response response2) {
                    mTextFlow.setText("+关注");
                    mTextFlow.setSelected(false);
                    mProgressBar.setVisibility(GONE);
                    mTextFlow.setVisibility(VISIBLE);

                    mShowbean.getUser().setIsFollowed(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressBar.setVisibility(GONE);
                    mTextFlow.setVisibility(VISIBLE);
                }
            });
        }
    }

    protected void unFlow() {
    }
}
