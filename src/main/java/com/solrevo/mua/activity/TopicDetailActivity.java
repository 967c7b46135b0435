/*
 * Shows one topic: a header row with the cover, title, description and optional long-picture and
 * audio buttons, followed by a paged list of the topic's shows. The topic comes either as a
 * serialized extra or from TopicTask, which looks it up by id or by title. setTopic then fills the
 * titles, adapts the publish button to the category, loads the cover into the zoomable background
 * and starts the first TopicShowTask. Further pages are appended to mData when the last row is
 * bound, and a refresh replaces them. Scrolling toggles a tinted action bar, pulling scales the
 * background, and share dialogs and the comment bar act on single shows.
 */
package com.solrevo.mua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.ShowList;
import com.solrevo.mua.api.pojo.Tag;
import com.solrevo.mua.api.pojo.Topic;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.CommentEvent;
import com.solrevo.mua.ui.editor.EditorActivity;
import com.solrevo.mua.ui.editor.HalfEditorActivity;
import com.solrevo.mua.util.AsyncHttpUtil;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.util.ShareUtils;
import com.solrevo.mua.view.CommentBar;
import com.solrevo.mua.view.DrawableButton;
import com.solrevo.mua.view.ShareDialog;
import com.solrevo.mua.view.SwipeRefreshLayout;
import com.solrevo.mua.view.show.ShowEventListener;
import com.solrevo.mua.view.show.TopicShow;
import com.solrevo.mua.wxapi.WeiXinHelper;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TopicDetailActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Intent extra keys read in onCreate: ARG_BEAN carries a ready Topic, ARG_ID and ARG_TITLE let
	 * TopicTask fetch one, and ARG_UID becomes limitUid, which is passed to every show page
	 * request.
	 */
	public static final String ARG_BEAN = "bean";
	public static final String ARG_ID = "id";
	public static final String ARG_TITLE = "title";
	public static final String ARG_UID = "uid";
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;
	private AudioController mAudioController;
	private ImageView mBtnBack;
	private TextView mBtnInfo;
	private ImageView mBtnPlay;
	private ImageView mImageBg;
	/**
	 * Matrix of mImageBg; setTopic fits the cover into it, and onPull rescales it starting from
	 * initMatrix, the fitted state kept as a baseline.
	 */
	private Matrix mMatrixBg;
	private ImageView mBtnShare;
	private TextView mTextViewTitle;
	private TextView mTextViewTitleSub;
	private TextView mTextViewDesc;
	private CommentBar mCommentBar;
	private TopicAdapter mTopicAdapter;
	private int mScreenWidth;
	private float mFloatButtonBottom;
	/**
	 * Stays 0 below KitKat; otherwise it is added to the fixed header height and used as the
	 * header row's status bar spacer height.
	 */
	private int mStatusBarHeight;
	private Matrix initMatrix;
	private String limitUid = null;
	private String mUserid = null;

	/**
	 * onCreate overwrites this from the extra, which may be null; TopicTask treats null or empty
	 * as a lookup by title.
	 */
	private String mTopicId = "";
	private String mTitle;
	private Topic mTopicBean = null;
	private View mViewActionBg;
	/**
	 * Shows in list order; adapter row i displays mData.get(i - 1) because row 0 is the header.
	 */
	private List<Show> mData = new ArrayList<Show>();
	/**
	 * Created on the main thread; the Fresco subscribers use CallerThreadExecutor and may run on
	 * the delivering thread, so their view updates are posted through this handler.
	 */
	private Handler handler = new Handler();
	/**
	 * Bottom margin passed to both share dialogs.
	 */
	private int mDialogMarginBottom = 0;

	/**
	 * Opens the topic by its id; the topic itself is then fetched.
	 */
	public static void start(Context context, Topic topic) {
		// Only the id is passed, so onCreate takes the TopicTask path and fetches the topic again.
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra(ARG_ID, topic.getId());
		context.startActivity(intent);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its fonts to every view this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Shared by the share and back buttons in the fixed header and the info button in the header
	 * row; it dispatches on view id.
	 */
	private View.OnClickListener operaClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_info:
				showDetailDialog();
				break;
			case R.id.btn_share:
				shareTopic();
				break;
			case R.id.btn_back:
				finish();
				break;
			}

		}
	};
	/**
	 * Receives callbacks from every TopicShow row; deletion is ignored here.
	 */
	private ShowEventListener mShowListener = new ShowEventListener() {

		@Override
		public void onDelete(Show showBean) {

		}

		@Override
		public void onComment(Show showBean, int pos) {
			// pos is the data index set via setPos in onBindViewHolder, so the bar takes the show
			// from mData rather than the passed object.
			mCommentBar.setShowbean(mData.get(pos));
			mCommentBar.setPos(pos);
			mCommentBar.show();

		}

		@Override
		public void onShare(Show showBean) {
			shareShow(showBean);
		}

	};
	private View mHead;

	/**
	 * Stores the show id in MuaApp.sharedObj under sharedShowId, then opens a ShareDialog whose
	 * callbacks choose their text by whether the show has pictures.
	 */
	private void shareShow(final Show show) {
		ShareDialog shareDialog = new ShareDialog(this);
		LocalDataManager.getUid();
		MuaApp.sharedObj.put("sharedShowId", show.getId());
		// A null or empty picture list both count as no pictures; such shows are shared with the
		// author's name and note instead of the fixed text.
		final boolean noPics = show.getPics() == null || show.getPics().size() == 0;
		shareDialog.setCallback(new ShareDialog.OnShare() {
			@Override
			public void weibo(ShareUtils shareUtils) {
				String desc;
				if (noPics) {
					desc = show.getUser().getName() + "说 :" + show.getNote() + "http://www.photoapp.example @photoapp_official";
				} else {
					desc = "我在mua星球发现了萌照哦！快来一起mua吧！ http://www.photoapp.example @photoapp_official";
				}
				shareUtils.shareImage(desc, "", show.getPic());
			}

			@Override
			public void wechat(WeiXinHelper wxHelper) {
				if (noPics) {
					String shareTitle = show.getUser().getName() + "说 :";
				}
				wxHelper.shareShow(show, 0);
			}

			@Override
			public void circle(WeiXinHelper wxHelper) {
				String shareTitle;
				if (noPics) {
					shareTitle = show.getUser().getName() + "说 :" + show.getNote();
				} else {
					shareTitle = "我在mua星球发现了萌照哦！快来一起mua吧！";
				}
				// circle shares a link built from AsyncHttpUtil.URL, "show/" and the id with scene
				// 1, while wechat hands the whole show to shareShow with scene 0.
				wxHelper.shareUrl(show.getPic(), shareTitle, show.getNote(), AsyncHttpUtil.URL + "show/"
						+ show.getId(), 1);
			}

		});
		shareDialog.show(mDialogMarginBottom);
	}

	private void shareTopic() {
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.setCallback(new ShareDialog.OnShare() {
			// Set by wechat and circle just before they call shareToWechat, which reads it.
			private String shareTitle;

			@Override
			public void weibo(ShareUtils shareUtils) {
				String url = mTopicBean.getCover();
				String desc = mTopicBean.getShareWBDescription();
				// Null and empty descriptions both become "", so the suffix appended next never
				// follows the text "null".
				if (desc == null || desc.equals("")) {
					desc = "";
				}
				desc += "http://www.photoapp.example @photoapp_official";
				shareUtils.shareImage(desc, "", url);
			}

			@Override
			public void wechat(WeiXinHelper weiXinHelper) {
				shareTitle = "#" + mTopicBean.getTitle() + "#";
				shareToWechat(weiXinHelper, 0);
			}

			@Override
			public void circle(WeiXinHelper weiXinHelper) {

				shareTitle = "#" + mTopicBean.getTitle() + "#" + mTopicBean.getShareWXDescription();
				shareToWechat(weiXinHelper, 1);
			}

			private void shareToWechat(WeiXinHelper weiXinHelper, int scene) {
				String desc = mTopicBean.getShareWXDescription();
				if (desc == null) {
					desc = "";
				}
				// Links to the topic page: the base URL, "topic/" and the topic id.
				String shareUrl = AsyncHttpUtil.URL + "topic/" + mTopicBean.getId();
				weiXinHelper.shareUrl(mTopicBean.getCover(), shareTitle, desc, shareUrl, scene);
			}
		});
		shareDialog.show(mDialogMarginBottom);

	}

	/**
	 * Shows a cancelable progress dialog, decodes the long picture through Fresco and opens it in
	 * a full-screen dialog; on failure only the progress dialog is dismissed.
	 */
	private void showDetailDialog() {
		final ProgressDialog myDialog = ProgressDialog.show(this, "", "加载中...", true, true);
		final View dialogView = getLayoutInflater().inflate(R.layout.dialog_preview, null, false);
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mTopicBean.getLongPic()))
				.build();
		DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest,
				getApplicationContext());
		dataSource.subscribe(new BaseBitmapDataSubscriber() {

			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				final Bitmap preview;
				// The bitmap is only valid during this callback, so an independent one is made.
				// Heights above 4096 are scaled to 4096 keeping the aspect ratio, e.g. 1080x8192
				// gives 1080*4096/8192 = 540 wide; smaller images are copied as RGB_565.
				if (bitmap.getHeight() > 4096) {
					preview = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 4096 / bitmap.getHeight(), 4096,
							false);
				} else {
					preview = bitmap.copy(Bitmap.Config.RGB_565, false);
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						myDialog.dismiss();
						ImageView imageView = (ImageView) dialogView.findViewById(R.id.image_view);
						imageView.setImageBitmap(preview);
						// dialogView is inflated per call, so each dialog gets its own view, and
						// the cancel button is wired after the dialog is shown.
						final AlertDialog alertDialog = new AlertDialog.Builder(TopicDetailActivity.this,
								R.style.mua_Theme_FullScreen).setView(dialogView).create();
						alertDialog.show();
						dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});

					}
				});
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> arg0) {
				myDialog.dismiss();
			}

		}, CallerThreadExecutor.getInstance());
	}

	/**
	 * Requires mTopicBean; copies its id and title into the fields the show requests and sharing
	 * read, then fills the views.
	 */
	private void setTopic() {
		mTopicId = mTopicBean.getId();
		mTitle = mTopicBean.getTitle();
		// Without a parameter TopicShowTask requests the first page and replaces mData.
		new TopicShowTask().execute();
		mTextViewTitle.setText(mTopicBean.getTitle());
		// The header row views are null until the adapter has created row 0; onBindViewHolder
		// fills them then.
		if (mTextViewTitleSub != null) {
			mTextViewTitleSub.setText(mTopicBean.getTitle());
			mTextViewDesc.setText(mTopicBean.getDes());
		}
		// show post message button

		int category = mTopicBean.getCategory();
		// Category 20 reveals the text post button, while 10 and 50 relabel text_publish with
		// their own text and icon; other categories keep the layout's default.
		if (category == 20) {
			// show post text btn
			findViewById(R.id.btn_post_text).setVisibility(View.VISIBLE);
		}
		if (category == 10) {
			TextView publishTxt = (TextView) findViewById(R.id.text_publish);
			publishTxt.setText("我也来说");
			publishTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_write, 0, 0, 0);
		}
		if (category == 50) {
			TextView publishTxt = (TextView) findViewById(R.id.text_publish);
			publishTxt.setText("发起投票");
			publishTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_vote, 0, 0, 0);
		}

		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mTopicBean.getCover()))
				.setResizeOptions(new ResizeOptions(mScreenWidth, mScreenWidth * 2 / 3)).build();
		DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest,
				getApplicationContext());
		dataSource.subscribe(new BaseBitmapDataSubscriber() {

			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				// Drops the top fifth, e.g. a 720 high image gives cropY 144 and a 576 high copy,
				// made inside the callback while the decoded bitmap is still valid.
				int cropY = bitmap.getHeight() / 5;
				final Bitmap copy = Bitmap.createBitmap(bitmap, 0, cropY, bitmap.getWidth(), bitmap.getHeight() - cropY);
				handler.post(new Runnable() {

					@Override
					public void run() {
						mImageBg.setImageBitmap(copy);
						RectF src = new RectF(0, 0, copy.getWidth(), copy.getHeight());
						RectF dst = new RectF(0, 0, mScreenWidth, mScreenWidth);
						// START scales uniformly to fit the screen-width square and anchors at the
						// top left; initMatrix keeps this fitted state for onPull to restart from.
						mMatrixBg.setRectToRect(src, dst, Matrix.ScaleToFit.START);
						mImageBg.setImageMatrix(mMatrixBg);
						initMatrix = new Matrix(mMatrixBg);
					}
				});

			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> arg0) {

			}

		}, CallerThreadExecutor.getInstance());
		// Topics with a long picture auto-open the preview once per topic id, one second after
		// setTopic; ids already shown are kept in the showtopic string set.
		if (!TextUtils.isEmpty(mTopicBean.getLongPic())) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					SharedPreferences sp = getSharedPreferences("com_solrevo_mua", MODE_PRIVATE);
					// A copy of the stored set is changed and written back: the set getStringSet
					// returns must not be changed, and putting that same set back writes nothing.
					Set<String> stringSet = new HashSet<String>(sp.getStringSet("showtopic", new HashSet<String>()));
					if (!stringSet.contains(mTopicId)) {
						showDetailDialog();
						stringSet.add(mTopicId);
						sp.edit().putStringSet("showtopic", stringSet).apply();
					}
				}
			}, 1000);

		}

	}

	/**
	 * Stars the show for mUserid; on success the local count goes up and the button turns to its
	 * starred, disabled state, while a failure leaves the button unchanged.
	 */
	private void mua(String showId, final Show show, final DrawableButton btn) {
		Agent.getShowServer().star(mUserid, showId, new Callback<Response>() {

			@Override
			public void success(Response arg0, retrofit.client.Response arg1) {
				show.setStarUsersCount(show.getStarUsersCount() + 1);
				btn.setDrawableLeft(getResources().getDrawable(R.drawable.btn_muaed));
				btn.setTextColor(getResources().getColor(R.color.muaed_color));
				btn.setText("亲" + show.getStarUsersCount());
				btn.setEnabled(false);
			}

			@Override
			public void failure(RetrofitError arg0) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller exists only once the header row was created, and releasing it frees the
		// media player.
		if (mAudioController != null) {
			mAudioController.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Topic bean = (Topic) getIntent().getSerializableExtra(ARG_BEAN);
		mTopicId = getIntent().getStringExtra(ARG_ID);
		mTitle = getIntent().getStringExtra(ARG_TITLE);
		limitUid = getIntent().getStringExtra(ARG_UID);

		// With no bean, id or title there is no way to get a topic, so the activity closes without
		// touching any view.
		if (bean == null && mTopicId == null && mTitle == null) {
			finish();
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			mScreenWidth = size.x;

			setContentView(R.layout.activity_topic_detail);
			mImageBg = (ImageView) findViewById(R.id.image_bg);
			mViewActionBg = findViewById(R.id.action_bg);
			mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
			mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullLayout);
			mTextViewTitle = (TextView) findViewById(R.id.textview_title);
			mBtnShare = (ImageView) findViewById(R.id.btn_share);
			mBtnBack = (ImageView) findViewById(R.id.btn_back);
			mCommentBar = (CommentBar) findViewById(R.id.comment_bar);

			// A translucent status bar lets content draw beneath it, so the fixed header grows by
			// the bar's height to keep its buttons clear.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				mStatusBarHeight = DensityUtils.getStatusBarHeight();
				View fixedHeader = findViewById(R.id.fixed_header);
				ViewGroup.LayoutParams layoutParams = fixedHeader.getLayoutParams();
				layoutParams.height += mStatusBarHeight;
			}
			mBtnShare.setOnClickListener(operaClickListener);
			mBtnBack.setOnClickListener(operaClickListener);

			// Starts the icons untinted, matching the hidden action bar state that fadeOut
			// restores.
			mBtnShare.getDrawable().clearColorFilter();
			mBtnBack.getDrawable().clearColorFilter();

			ViewGroup.LayoutParams lp = mImageBg.getLayoutParams();
			lp.width = mScreenWidth;
			lp.height = mScreenWidth;
			mMatrixBg = mImageBg.getImageMatrix();

			// setTopic may run here before mTopicAdapter is assigned below; TopicShowTask touches
			// the adapter only in onPostExecute, which runs on the main thread after onCreate
			// returns.
			if (bean == null) {
				new TopicTask().execute();
			} else {
				mTopicBean = bean;
				setTopic();
			}
			mSwipeRefreshLayout.setOnRefreshListener(this);
			mSwipeRefreshLayout.setOnPullListener(new SwipeRefreshLayout.OnPullListener() {
				@Override
				public void onPull(float tension) {
					// Restarting from initMatrix each pull keeps the scale from compounding; e.g.
					// tension 0.2 gives a scale of 1.2 over the fitted cover.
					mMatrixBg.set(initMatrix);
					float scale = 1 + tension;
					mMatrixBg.postScale(scale, scale, 540, 540);
					mImageBg.setImageMatrix(mMatrixBg);
				}
			});

			mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				// Both fades last 300 ms and are set up in the instance initializer below,
				// together with the tint and the starting hidden state.
				AlphaAnimation animFadein = new AlphaAnimation(0, 0.9f);
				AlphaAnimation animFadeout = new AlphaAnimation(0.9f, 0);
				private int colorTint = 0;
				public int mScrollThreshold;
				private boolean visible;
				{
					animFadein.setDuration(300);
					animFadeout.setDuration(300);
					colorTint = getResources().getColor(R.color.actionbar_tint);
					mScrollThreshold = DensityUtils.dp2px(TopicDetailActivity.this, 3);
					visible = false;
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					// The action bar fades in once the header's bottom, less the in-header title's
					// height, has scrolled up to the fixed title's bottom. mHead and
					// mTextViewTitleSub are only set once the header row is created, so this
					// relies on the header existing before any scroll.
					if (mHead.getBottom() - mTextViewTitleSub.getHeight() > mTextViewTitle.getBottom()) {
						fadeOut();
					} else {
						fadeIn();
					}
					// Any scroll closes an open comment bar.
					if (mCommentBar.getVisibility() == View.VISIBLE) {
						mCommentBar.hide();
					}
				}

				// Shows the bar background, tints the share and back icons and reveals the fixed
				// title.
				private void fadeIn() {
					// The visible flag makes fadeIn and fadeOut act only on a change of state, so
					// the animation does not restart on every scroll event.
					if (!visible) {
						visible = true;
						mViewActionBg.startAnimation(animFadein);
						mViewActionBg.setVisibility(View.VISIBLE);
						mBtnShare.getDrawable().setColorFilter(colorTint, PorterDuff.Mode.SRC_IN);
						mBtnBack.getDrawable().setColorFilter(colorTint, PorterDuff.Mode.SRC_IN);
						mTextViewTitle.setVisibility(View.VISIBLE);
					}
				}

				private void fadeOut() {
					if (visible) {
						visible = false;
						// The fade-out still plays after the view is set invisible, because a
						// parent draws a child with a running animation even when it is invisible.
						mViewActionBg.setVisibility(View.INVISIBLE);
						mViewActionBg.startAnimation(animFadeout);
						mBtnShare.getDrawable().clearColorFilter();
						mBtnBack.getDrawable().clearColorFilter();
						mTextViewTitle.setVisibility(View.INVISIBLE);
					}
				}
			});

			mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			mTopicAdapter = new TopicAdapter();
			mRecyclerView.setAdapter(mTopicAdapter);
			// Asks for dark status bar icons, which suits the light action bar.
			setStatusBarDarkMode(true, this);
		}
	}

	public void scrollTop(View view) {
		mRecyclerView.smoothScrollToPosition(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so a login made in another activity applies on return.
		mUserid = LocalDataManager.getUid();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Callers that relaunch this activity with "refresh" set get the first page reloaded.
		if (intent.getBooleanExtra("refresh", false)) {
			onRefresh();
		}
	}

	/**
	 * Row 0 is the topic header, rows 1 to mData.size() are shows.
	 */
	class TopicAdapter extends RecyclerView.Adapter<ViewHolder> {


		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(TopicDetailActivity.this);
			View itemview;
			if (viewType == 0) {
				// Creating the header assigns activity fields used elsewhere: mHead,
				// mTextViewTitleSub, mTextViewDesc, mBtnInfo and mAudioController. mTopicBean is
				// non-null here because getItemCount is 0 until it is set.
				itemview = inflater.inflate(R.layout.item_topic_head, viewGroup, false);

				View statusbar = itemview.findViewById(R.id.statusbar_holder);
				statusbar.getLayoutParams().height = mStatusBarHeight;
				mBtnInfo = (TextView) itemview.findViewById(R.id.btn_info);
				mBtnInfo.setOnClickListener(operaClickListener);
				mBtnPlay = (ImageView) itemview.findViewById(R.id.btn_play);
				mAudioController = new AudioController(mBtnPlay);
				if (!TextUtils.isEmpty(mTopicBean.getLongPic())) {
					mBtnInfo.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(mTopicBean.getAudioUrl())) {
					mBtnPlay.setVisibility(View.VISIBLE);
				}
				mHead = itemview;
				mTextViewTitleSub = (TextView) itemview.findViewById(R.id.textview_title);
				mTextViewDesc = (TextView) itemview.findViewById(R.id.textview_desc);
			} else {
				// Show rows are built in code, flow mode on, and report back through
				// mShowListener.
				itemview = new TopicShow(TopicDetailActivity.this);
				((TopicShow) itemview).setShowFlow(true);
				((TopicShow) itemview).setListener(mShowListener);
			}
			return new ViewHolder(itemview, viewType);
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int i) {

			if (viewHolder.getItemViewType() == 0) {
				if (mTopicBean != null) {
					mTextViewTitleSub.setText(mTopicBean.getTitle());
					mTextViewDesc.setText(mTopicBean.getDes());
				}

			} else {
				final Show show = mData.get(i - 1);
				viewHolder.topicShow.bind(show);
				viewHolder.topicShow.setPos(i - 1);
				// Binding the last row loads the next page, e.g. with 10 shows the row at position
				// 10 displays mData.get(9) and calls loadMore.
				if (i == mData.size()) {
					loadMore();
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public int getItemCount() {
			// Without a topic there is no row at all; with a topic and no shows only the header
			// appears.
			return mTopicBean == null ? 0 : mData.size() + 1;
		}
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Stays null for the header row, whose view is not a TopicShow.
		 */
		public TopicShow topicShow;

		public ViewHolder(View itemView, int viewtype) {
			super(itemView);
			if (viewtype != 0) {
				topicShow = (TopicShow) itemView;
			}
		}

	}

	/**
	 * An optional first parameter is the id of the oldest show already loaded; the request then
	 * asks for shows before it and appends.
	 */
	class TopicShowTask extends AsyncTask<String, Void, List<Show>> {

		private boolean needClear = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Show> doInBackground(String... params) {
			String before_id = null;
			if (params.length > 0) {
				before_id = params[0];
			}
			List<Show> results = null;
			try {
				ShowList result = Agent.getTopicServer().getTopicShow(mTopicId, 10, 8, before_id, limitUid);

				// needClear is set only once the request has succeeded and no before id was given.
				if (before_id == null) {
					needClear = true;
				}
				results = result.getResults();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request yields an empty list, so onPostExecute only stops the refresh
				// indicator and keeps the current shows.
				results = new ArrayList<Show>();
			}

			return results;
		}

		@Override
		protected void onPostExecute(List<Show> result) {
			// The indicator stops in every case, and an empty page leaves mData untouched, so an
			// empty refresh never clears the list.
			mSwipeRefreshLayout.setRefreshing(false);
			if (result != null && result.size() >= 1) {
				if (needClear) {
					mData.clear();
				}
				mData.addAll(result);
				mTopicAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Looks the topic up by title when no id is known, else by id; any exception yields null.
	 */
	class TopicTask extends AsyncTask<Void, Void, Topic> {
		@Override
		protected Topic doInBackground(Void... params) {
			Topic topic = null;
			try {
				if (mTopicId == null || mTopicId.equals("")) {
					topic = Agent.getTopicServer().getTopicByTitle(mTitle).result;

				} else {
					topic = Agent.getTopicServer().getTopic(mTopicId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return topic;
		}

		@Override
		protected void onPostExecute(Topic topic) {
			// A missing topic or id shows a toast, and the list stays empty.
			if (topic == null || topic.getId() == null) {
				Toast.makeText(TopicDetailActivity.this, "获取话题失败", Toast.LENGTH_SHORT).show();
			} else {
				mTopicBean = topic;
				setTopic();
			}
			super.onPostExecute(topic);
		}
	}

	private void viewShow(String showObjectId, int pos) {
		// Null or empty ids open nothing.
		if (showObjectId != null && !showObjectId.equals("")) {
			Intent intent = new Intent(this, ShowDetailActivity.class);
			intent.putExtra(ShowDetailActivity.ARG_ID, showObjectId);
			startActivity(intent);
		}
	}

	private void viewUser(String userObjectId) {
		if (userObjectId != null && !userObjectId.equals("")) {
			Intent intent = new Intent(this, UserDetailActivity.class);
			intent.putExtra("userObjectId", userObjectId);
			startActivity(intent);
		}
	}

	public void publishText(View v) {
		boolean isLogin = LocalDataManager.AuthenticationHelper.isLogin(this, true);
		if (!isLogin) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// Opens the text post screen for this topic with the value 10.
		PostTextActivity.start(this, mTopicId, 10);
	}

	private void publishVote() {
		PostVoteActivity.start(this, mTopicId);
	}

	/**
	 * Requires a login, then dispatches by category: 10 to text posting, 50 to voting, 40 to the
	 * half editor and any other category to the full editor. Both editors receive the category,
	 * tag, topic id and an origin marker.
	 */
	public void publish(View v) {
		boolean isLogin = LocalDataManager.AuthenticationHelper.isLogin(this, true);
		if (!isLogin) {
			return;
		}
		if (mTopicBean.getCategory() == 10) {
			publishText(v);
		} else if (mTopicBean.getCategory() == 50) {
			publishVote();
		} else {

			Bundle bundle = new Bundle();
			Tag tag = mTopicBean.getTag();
			bundle.putInt("catalog", mTopicBean.getCategory());
			bundle.putSerializable("bean", tag);
			bundle.putString("topic", mTopicBean.getId());
			bundle.putString("activity_from", "topic");
			if (mTopicBean.getCategory() == 40) {
				HalfEditorActivity.start(this, bundle);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, EditorActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only while started, so CommentEvents posted while the activity is stopped are
		// missed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();

	}

	public void onEventMainThread(CommentEvent commentEvent) {
		// The event carries a data index; +1 skips the header row.
		mTopicAdapter.notifyItemChanged(commentEvent.pos + 1);
	}

	@Override
	public void onRefresh() {
		new TopicShowTask().execute();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open comment bar first and only leaves the activity when none is showing.
		if (mCommentBar.getVisibility() == View.VISIBLE) {
			mCommentBar.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void loadMore() {
		// Needs a non-empty mData; the only caller runs while binding the last show row, which
		// exists only then.
		new TopicShowTask().execute(mData.get(mData.size() - 1).getId());
	}

	/**
	 * Shows both views, plays the love animation and hides both again when it ends.
	 */
	private void muaAnimation(final ImageView iv_mua_show, final ImageView iv_mua_love_anim) {
		iv_mua_show.setVisibility(View.VISIBLE);
		final Animation ivMuaLoveAnim = AnimationUtils.loadAnimation(this, R.anim.mua_love_anim);
		iv_mua_love_anim.startAnimation(ivMuaLoveAnim);
		iv_mua_love_anim.setVisibility(View.VISIBLE);
		ivMuaLoveAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv_mua_love_anim.setVisibility(View.GONE);
				iv_mua_show.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Sets the MIUI status bar dark mode flag through reflection; ignored on other systems.
	 */
	public void setStatusBarDarkMode(boolean darkmode, Activity activity) {
		Class<? extends Window> clazz = activity.getWindow().getClass();
		try {
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
			// setExtraFlags takes a value and a mask; with the flag as mask, true sets the bit and
			// false clears it.
			extraFlagsMethod.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
		} catch (Exception e) {

		}
	}

	/**
	 * Toggles the topic's audio when the play button is tapped, spinning the button while it
	 * plays.
	 */
	private class AudioController implements View.OnClickListener {
		private RotateAnimation animation;
		MediaPlayer mediaPlayer = null;

		public AudioController(View btnPlay) {
			// Rotates about the view's center and repeats until canceled, and fillAfter keeps the
			// last angle when paused.
			animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setFillAfter(true);
			btnPlay.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The player is created lazily on the first tap and reused afterwards.
			if (mediaPlayer == null) {
				final String url = mTopicBean.getAudioUrl();
				mediaPlayer = MediaPlayer.create(TopicDetailActivity.this, Uri.parse(url));
				// creation fails for unreachable or unsupported audio
				if (mediaPlayer == null) {
					return;
				}
			}
			// isPlaying is also false once the track has ended, so a later tap starts playback
			// again.
			if (!mediaPlayer.isPlaying()) {
				v.startAnimation(animation);
				mediaPlayer.start();
			} else {
				mediaPlayer.pause();
				animation.cancel();
			}
		}

		public void stop() {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
		}
	}
}
