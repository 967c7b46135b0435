/*
 * Shows a profile header scaled to the given width, with a blurred copy of the avatar behind the
 * avatar, counts for photos, friends, value and topics, and a follow toggle for other users.
 * setUser fills every view from a User, or resets them when the user is null, and also starts the
 * blur. The inner ClickController is wired once in the constructor and routes taps to other
 * screens or to the follow call. The follow call changes the same User object that setUser stored,
 * so that object and the button stay in step after each server reply.
 */
package com.solrevo.mua.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.activity.ArticleActivity;
import com.solrevo.mua.activity.MyFriendActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.UserServer;
import com.solrevo.mua.api.pojo.User;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.db.LocalDataManager.AuthenticationHelper;
import com.solrevo.mua.util.ImageLoaderUtils;
import com.solrevo.mua.util.ImageUtils;
import com.solrevo.mua.view.HeadImageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Header extends FrameLayout {
	private static final String TAG = Header.class.getSimpleName();

	private User mUserBean;
	/**
	 * True when the header shows the local user's own profile: only then are the avatar and the
	 * value, friends and photos counts clickable, and only when false can the follow button
	 * appear.
	 */
	boolean isSelf = true;
	private HeadImageView imageAvatar;
	private TextView mTextViewMeng;
	private TextView mTextViewFriends;
	private TextView mTextViewPhotos;
	private final TextView mTextViewTopics;
	private TextView mBtnFlow;
	private ImageView mImageBlur;
	/**
	 * Id of the user whose avatar was last sent for blurring; blur skips a new request while the
	 * same user is set again.
	 */
	private String lastUid;
	private ViewGroup layoutValuebar;
	private final View mTipSup;
	/**
	 * Read once when the header is built, so a later login or logout does not change which user
	 * setUser treats as self.
	 */
	private String userId;

	public Header(Context context, boolean isSelf) {
		super(context);
		this.isSelf = isSelf;
		userId = LocalDataManager.getUid();
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.header_home, this, false);
		imageAvatar = (HeadImageView) view
				.findViewById(R.id.image_head);
		mTextViewMeng = (TextView) view
				.findViewById(R.id.textview_value);
		mTextViewFriends = (TextView) view
				.findViewById(R.id.textview_friends);
		mTextViewPhotos = (TextView) view
				.findViewById(R.id.textview_photos);
		mTextViewTopics = (TextView) view
				.findViewById(R.id.textview_topics);
		layoutValuebar = (ViewGroup) view
				.findViewById(R.id.layout_valuebar);
		mBtnFlow = (TextView) view.findViewById(R.id.btn_flow);
		mImageBlur = (ImageView) view
				.findViewById(R.id.image_blur);
		mTipSup = view.findViewById(R.id.tip_super_user);
		addView(view);
		// The instance is not kept in a field: its constructor registers it as the click listener
		// of the views, and those views keep it alive.
		new ClickController();
	}

	/**
	 * Both branches make the button visible and only differ in label and background: true shows
	 * the followed style on a transparent background, false shows the follow prompt on the
	 * drawable background.
	 */
	private void setFlowed(boolean b) {
		mBtnFlow.setVisibility(View.VISIBLE);
		if (b) {
			mBtnFlow.setText("已关注");
			mBtnFlow.setBackgroundColor(Color.TRANSPARENT);
			mBtnFlow.setTextColor(Color.WHITE);
		} else {
			mBtnFlow.setText("+关注");
			mBtnFlow.setTextColor(Color.WHITE);
			mBtnFlow.setBackgroundResource(R.drawable.bg_home_btnflow);
			mBtnFlow.setVisibility(View.VISIBLE);
		}
	}

	public void onScroll(){

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A header measured with no width bound gets only a log line; it is then sized from
		// whatever width the spec carries.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			Log.e(TAG, "User home header mast have a width");
		// Height is always 3/5 of the width
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer maths, so a width of 1080 gives a height of 648, and a width of 1001 gives 600.
		int height = width * 3 / 5;
		setMeasuredDimension(width, height);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		// The single inflated child is forced to exactly the header's size, whatever its layout
		// params ask for.
		getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
	}

	private void blur(final ImageView view) {
		if (mUserBean == null)
			return;
		// lastUid is set before the image arrives, so calling setUser twice for one user sends one
		// image request and reuses the blur already shown.
		if (mUserBean.getId().equals(lastUid))
			return;
		lastUid = mUserBean.getId();
		ImageLoader imageLoader = ImageLoaderUtils
				.getImageLoader(MuaApp.getAppContext());
		imageLoader.get(mUserBean.getAvatar(), new ImageListener() {
			@Override
			public void onResponse(ImageContainer imageContainer, boolean b) {
				// Volley can call onResponse at once with no bitmap when the image is not cached
				// yet, then again when it loads; only a call that has a bitmap is blurred.
				if (imageContainer.getBitmap() != null) {
					Bitmap blurred = ImageUtils.fastblur(
							imageContainer.getBitmap(), 60);
					view.setImageBitmap(blurred);
				}
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		});
	}

	public void setUser(User user) {
		this.mUserBean = user;
		if (user == null) {
			setNoLogin();
		} else {
			if (user.isRecommend()) {
				mTipSup.setVisibility(VISIBLE);
			} else {
				mTipSup.setVisibility(GONE);
			}
			// The follow button is updated only for another user's profile, and never when that
			// user's id matches the local uid read in the constructor.
			if (!isSelf && !TextUtils.equals(userId, user.getId()))
				setFlowed(user.isFollowed());
			blur(mImageBlur);
			imageAvatar.setImageURL(mUserBean.getAvatar());
			try {
				mTextViewPhotos.setText(mUserBean.getShowCount() + "\n照片");
				// The two counts are added as numbers before the text is joined, so 3 follows and
				// 5 fans show as 8.
				mTextViewFriends.setText(mUserBean.getFollowCount()
						+ mUserBean.getFansCount() + "\n小伙伴");
				mTextViewMeng.setText(mUserBean.getMengValue() + "\n萌值");
				// If any getter here throws, for example when getTopics returns null, the catch
				// keeps the labels not yet reached at their previous text.
				mTextViewTopics.setText(mUserBean.getTopics().size() + "\n话题");
			} catch (Exception ignore) {

			}
		}
	}

	/**
	 * Clears both images and sets every count to zero for the logged-out state; the follow button
	 * is left as it was.
	 */
	private void setNoLogin() {
		mImageBlur.setImageDrawable(null);
		imageAvatar.setImageURI(null);
		mTextViewPhotos.setText("0\n照片");
		mTextViewFriends.setText("0\n小伙伴");
		mTextViewMeng.setText("0\n萌值");
		mTextViewTopics.setText("0\n话题");
	}

	private class ClickController implements View.OnClickListener {
		public ClickController() {
			// On another user's profile only the topics label and the follow button respond to
			// taps.
			if (isSelf) {
				imageAvatar.setOnClickListener(this);
				mTextViewMeng.setOnClickListener(this);
				mTextViewFriends.setOnClickListener(this);
				mTextViewPhotos.setOnClickListener(this);
			}
			mTextViewTopics.setOnClickListener(this);
			mBtnFlow.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Cases that start nothing return or break with intent still null, so the check at the
			// end starts no activity; ids with no case, such as the photos label, also do nothing.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.image_head:
				AuthenticationHelper.isLogin(getContext(), true);
				break;
			case R.id.textview_value:
				ArticleActivity.startShowMeng(getContext());
				break;
			case R.id.btn_flow:
				flow();
				break;
			case R.id.textview_topics:
				if (mUserBean != null)
					UserTopicActivity.startByUid(getContext(), mUserBean.getId());
				break;
			case R.id.textview_friends:
				if (mUserBean != null) {
					intent = new Intent(getContext(), MyFriendActivity.class);
					// The friends screen gets follows and fans as a two-item array in that order,
					// with 0 as the starting page index.
					int[] counts = {mUserBean.getFollowCount(),
							mUserBean.getFansCount() };
					intent.putExtra("count", counts);
					intent.putExtra("pos", 0);
				} else {
					return;
				}
				break;
			}
			if (intent != null) {
				getContext().startActivity(intent);
			}
		}

		private void flow() {
			// The follow request is sent only when isLogin returns true; otherwise a short toast
			// is shown.
			if (!AuthenticationHelper.isLogin(getContext(), true))
				Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
			else {
				// The current state from the stored User decides the call: an already followed
				// user gets unFlow, any other gets flow.
				Boolean isFollowed = mUserBean.isFollowed();
				final View progressWheel = findViewById(R.id.progressBar);
				progressWheel.setVisibility(View.VISIBLE);
				// The button is hidden while the request runs, so it cannot send a second request
				// before this one answers.
				mBtnFlow.setVisibility(View.INVISIBLE);

				UserServer userServer = Agent.getUserServer();
				String otherId = mUserBean.getId();
				String meId = LocalDataManager.getUid();
				if (isFollowed)

					userServer.unFlow(otherId, meId,
							new Callback<retrofit.client.Response>() {
								@Override
								public void success(
										retrofit.client.Response response,
										retrofit.client.Response response2) {
									setFlowed(false);
									mUserBean.setIsFollowed(false);
									// Unfollowing lowers the stored fans count by one; following
									// raises it by one, so a later setUser with the same object
									// shows the new total.
									mUserBean
											.setFansCount(mUserBean
													.getFansCount() - 1);
									progressWheel.setVisibility(View.INVISIBLE);
								}

								@Override
								public void failure(RetrofitError error) {
									progressWheel.setVisibility(View.INVISIBLE);
								}
							});
				else

					userServer.flow(otherId, meId,
							new Callback<retrofit.client.Response>() {
								@Override
								public void success(
										retrofit.client.Response response,
										retrofit.client.Response response2) {
									setFlowed(true);
									mUserBean.setIsFollowed(true);
									mUserBean
											.setFansCount(mUserBean
													.getFansCount() + 1);
									progressWheel.setVisibility(View.INVISIBLE);
								}

								@Override
								public void failure(RetrofitError error) {
									progressWheel.setVisibility(View.INVISIBLE);
								}
							});
			}
		}

	}

}
