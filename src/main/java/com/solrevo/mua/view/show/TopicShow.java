/*
 * Shows one topic post in a feed: the constructor inflates the layout, looks up the header, vote,
 * picture grid, comment preview and action views, and makes this the click listener for the
 * buttons, the follow label, the avatar and the whole item. bind fills them from a Show and reads
 * showFlow to choose between a follow label and the created date, so setShowFlow has to come
 * before bind. onClick opens the post detail for taps on the item itself, the user page for the
 * avatar, and requires login before starring, commenting or following.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.ShowDetailActivity;
import com.solrevo.mua.activity.UserDetailActivity;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.UserBase;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.view.DrawableButton;
import com.solrevo.mua.view.HeadImageView;

/**
 * 话题展示
 * 
 */
public class TopicShow extends BaseShow implements View.OnClickListener {

	private HeadImageView mHead;
	private TextView mTextName;
	private TextView mTextBaby;
	private TextView mTextDate;
	private TextView mTextDesc;
	private TimeLineImageLayout mShowLayout;
	private CommentPreview mComments;

	private DrawableButton mBtnComment;
	private DrawableButton mBtnShare;

	// for vote
	private VoteView mVoteView;
	private final HalfHalfImageLayout mShowLayoutHalf;
	/**
	 * Receives share and comment callbacks; checked for null before each.
	 */
	private ShowEventListener listener;
	/**
	 * Read by bind to write the follow label instead of the date.
	 */
	private boolean showFlow = false;
	private final View mTipSuper;
	/**
	 * List position passed with comment callbacks; 0 until setPos.
	 */
	private int mPos = 0;

	public TopicShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.topic_show, this, true);
		mHead = (HeadImageView) findViewById(R.id.image_head);
		mTextName = (TextView) findViewById(R.id.textview_name);
		mTextBaby = (TextView) findViewById(R.id.textview_baby);
		mTextDate = (TextView) findViewById(R.id.textview_date);
		mTextFlow = (TextView) findViewById(R.id.textview_flow);
		mTextDesc = (TextView) findViewById(R.id.textview_desc);
		mVoteView = (VoteView) findViewById(R.id.vote_view);
		mShowLayout = (TimeLineImageLayout) findViewById(R.id.show_layout);
		mShowLayoutHalf = (HalfHalfImageLayout) findViewById(R.id.show_layout_half);
		mComments = (CommentPreview) findViewById(R.id.comment_preview);
		mBtnComment = (DrawableButton) findViewById(R.id.btn_show_comment);
		mBtnShare = (DrawableButton) findViewById(R.id.btn_show_share);
		mBtnStar = (DrawableButton) findViewById(R.id.btn_show_mua);
		mAnimMuaIv = (ImageView) findViewById(R.id.iv_anim_mua);
		mAnimMuaLoveIv = (ImageView) findViewById(R.id.iv_anim_mua_love);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		mTipSuper = findViewById(R.id.tip_super_user);
		mBtnComment.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnStar.setOnClickListener(this);
		mTextFlow.setOnClickListener(this);
		mHead.setOnClickListener(this);
		setOnClickListener(this);
	}

	public void setListener(ShowEventListener listener) {
		this.listener = listener;
	}

	public TopicShow(Context context) {
		this(context, null);
	}

	public void setShowFlow(boolean showFlow) {
		this.showFlow = showFlow;
		mTextDate.setVisibility(GONE);
		mTextFlow.setVisibility(VISIBLE);
	}

	public void setPos(int pos) {
		this.mPos = pos;
	}

	public void bind(@NonNull Show bean) {
		mShowbean = bean;
		// Every bind hides the half-and-half layout and uses the grid.
		mShowLayoutHalf.setVisibility(GONE);
		mShowLayout.setVisibility(VISIBLE);
		mShowLayout.setPics(bean.getPics());
		mComments.setComment(bean.getComments()); // comments
		
		UserBase user = bean.getUser();
		mVoteView.setVote(bean);
		// A chosen index other than -1 means the user already voted, so showResult is called right
		// away.
		if (bean.getChosedIndex() != -1) { // 已经投票过了
			mVoteView.showResult(false);
		}
		if (user != null) {
			// The avatar URL gets the QiniuParam small-head suffix appended.
			mHead.setImageURL(user.getAvatar() + QiniuParam.HEAD_SMALL);
			// The recommended-user tip is set on every bind, so a reused item does not keep an
			// earlier state.
			if (user.isRecommend()) {
				mTipSuper.setVisibility(VISIBLE);
			} else {
				mTipSuper.setVisibility(GONE);
			}
			mTextName.setText(user.getName());
		}

		Profile profile = bean.getProfile();
		if (profile == null) {
			mTextBaby.setVisibility(GONE);
		} else {
			mTextBaby.setVisibility(VISIBLE);
			String age = DateUtils.getAge(DateUtils.getDate(profile
					.getBirthday()));
			mTextBaby.setText(profile.getName() + " · " + age);
		}

		if (showFlow) {
			String uid = LocalDataManager.getUid();
			// No follow label is offered for a show without a user or for the user's own show,
			// found by comparing the user id with the stored uid.
			if (user == null || user.getId().equals(uid)) {
				mTextFlow.setText("");
			} else {
				// The selected state follows the follow status together with the text.
				if (user.isFollowed()) {
					mTextFlow.setText("已关注");
					mTextFlow.setSelected(true);
				} else {
					mTextFlow.setText("+关注");
					mTextFlow.setSelected(false);
				}
			}
		} else {
			// Without the follow mode, the header shows the created time formatted by
			// DateUtils.calculateDay.
			mTextDate.setText(DateUtils.calculateDay(mShowbean.getCreated()));
		}

		if (TextUtils.isEmpty(bean.getNote())) {
			mTextDesc.setVisibility(GONE);
		} else {
			mTextDesc.setVisibility(VISIBLE);
			mTextDesc.setText(bean.getNote());
		}
		int commentCount = bean.getCommentCount();
		String commentStr = "评论";
		// A zero count shows no number: 5 comments gives "评论5", none gives "评论"; stars follow the
		// same rule with "亲".
		if (commentCount != 0)
			commentStr += commentCount;
		mBtnComment.setText(commentStr);

		int starCount = bean.getStarUsersCount();
		String starStr = "";
		if (starCount != 0)
			starStr += starCount;
		mBtnStar.setText("亲" + starStr);
		// An already starred show disables the star button.
		if (bean.isStared()) {
			mBtnStar.setEnabled(false);
		} else {
			mBtnStar.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		// The item itself is a click target, so it is checked before the id switch, which handles
		// only child views.
		if (view == this) {
			ShowDetailActivity.startByBean(getContext(), mShowbean);
			return;
		}

		switch (view.getId()) {
		case R.id.image_head:
			// A show without a user has no one to open; bind skips the head image then too.
			if (mShowbean.getUser() != null)
				UserDetailActivity.startById(getContext(), mShowbean.getUser()
						.getId());
			break;
		case R.id.btn_show_share:
			if (listener != null)
				listener.onShare(mShowbean);
			break;
		case R.id.btn_show_mua:
			// Starring requires a login; without one a toast is shown and nothing else happens.
			if (!LocalDataManager.AuthenticationHelper
					.isLogin(getContext(), true)) {
				Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
				break;
			} else if (TextUtils.isEmpty(mShowbean.getPic())) {
				// Set true when the show has no pic and false otherwise, just before star() runs.
				noMuaAnimation = true;
			} else {
				noMuaAnimation = false;
			}
			star();
			break;
		case R.id.btn_show_comment:
			// Commenting also requires a login before the listener gets the show and position.
			if (!LocalDataManager.AuthenticationHelper
					.isLogin(getContext(), true)) {
				Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
				break;
			}
			if (listener != null) {
				listener.onComment(mShowbean, mPos);
			}
			break;
		case R.id.textview_flow:
			// A show without a user has no follow label (bind leaves it empty).
			if (mShowbean.getUser() == null)
				break;
			if (!LocalDataManager.AuthenticationHelper
					.isLogin(getContext(), true)) {
				Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
				break;
			}
			// Toggles the follow state: a followed user is passed to flow(false), anyone else to
			// flow(true).
			if (mShowbean.getUser().isFollowed()) {
				flow(false);
			} else {
				flow(true);
			}
			break;
		}
	}
}
