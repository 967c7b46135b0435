/*
 * Shows one timeline entry: the constructor inflates the layout, looks up the child views and
 * registers this as click listener on the diary, comment, share and star buttons. bind fills them
 * from a Show: the picture grid, note, baby name and age, a month label and day number from
 * getTokenAt, and for another user's show the comment preview and counters. bind reads isSelf, so
 * setIsSelf should come first. Clicks go to the ShowEventListener, to star(), or onto the
 * EventBus.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Profile;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.db.LocalDataManager;
import com.solrevo.mua.eventbus.EditDiaryEvent;
import com.solrevo.mua.util.DateUtils;
import com.solrevo.mua.view.DrawableButton;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * timeline中展示的一条show
 */
public class TimeLineShow extends BaseShow implements View.OnClickListener {

	public TimeLineImageLayout showlayout;
	public TextView day;
	public TextView month;
	public TextView baby;
	public TextView desc;
	/**
	 * Receives share, comment and delete callbacks; every use checks it for null.
	 */
	private ShowEventListener listener;
	private int posInList = 0;

	/**
	 * Starts true, so a fresh item acts as the user's own show until setIsSelf(false).
	 */
	private boolean isSelf = true;

	/**
	 * Indexed by Calendar.MONTH, which counts January as 0.
	 */
	private String[] monthChs = { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "十一月", "十二月" };
	private String TAG = TimeLineShow.class.getSimpleName();
	private View layoutHead;
	private CommentPreview commentPreview;
	private DrawableButton btnComment;
	private DrawableButton btnShare;
	private DrawableButton btnStar;
	private ImageView diary;
	private final HalfHalfImageLayout showlayoutHalf;
	private final View diaryContainer;

	public TimeLineShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.timeline_show, this,
				true);
		showlayout = (TimeLineImageLayout) findViewById(R.id.show_layout);
		showlayoutHalf = (HalfHalfImageLayout) findViewById(R.id.show_layout_half);
		day = (TextView) findViewById(R.id.textview_day);
		month = (TextView) findViewById(R.id.textview_month);
		baby = (TextView) findViewById(R.id.textview_baby);
		desc = (TextView) findViewById(R.id.textview_desc);
		layoutHead = findViewById(R.id.nameless);
		diary = (ImageView) findViewById(R.id.btn_diary);
		diaryContainer = findViewById(R.id.diary_container);
		diary.setOnClickListener(this);

		commentPreview = (CommentPreview) findViewById(R.id.comment_preview);
		commentPreview.setDrawLine(false); // 在comment view里面绘制

		View layoutOperate = findViewById(R.id.layout_operate);
		btnComment = (DrawableButton) layoutOperate
				.findViewById(R.id.btn_show_comment);
		btnShare = (DrawableButton) layoutOperate
				.findViewById(R.id.btn_show_share);
		// The star button is looked up here inside the operate layout and again below by the same
		// id into mBtnStar; both lookups get this class as listener.
		btnStar = (DrawableButton) layoutOperate.findViewById(R.id.btn_show_mua);

		btnComment.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnStar.setOnClickListener(this);

		mBtnStar = (DrawableButton) findViewById(R.id.btn_show_mua);
		mAnimMuaIv = (ImageView) findViewById(R.id.iv_anim_mua);
		mAnimMuaLoveIv = (ImageView) findViewById(R.id.iv_anim_mua_love);
		mBtnStar.setOnClickListener(this);
	}

	public TimeLineShow(Context context) {
		this(context, null);
	}

	public void setPos(int pos) {
		this.posInList = pos;
	}

	public void setIsSelf(boolean isSelf) {
		// A repeated value returns early; only a switch to false changes visibility, showing the
		// comment preview and the operate bar.
		if (this.isSelf == isSelf)
			return;
		this.isSelf = isSelf;
		if (!isSelf) {
			commentPreview.setVisibility(VISIBLE);
			findViewById(R.id.layout_operate).setVisibility(VISIBLE);
		}
	}

	public void bind(Show bean) {
		// Kept so the click handlers and delete() act on the show bound last.
		mShowbean = bean;
		showlayoutHalf.setVisibility(GONE);
		showlayout.setVisibility(VISIBLE);
		// The half-and-half layout is hidden on every bind, so this item always uses the grid.
		showlayout.setPics(bean.getPics());

		if (TextUtils.isEmpty(bean.getNote())) {
			desc.setVisibility(GONE);
		} else {
			desc.setVisibility(VISIBLE);
			desc.setText(bean.getNote());
		}

		Profile profile = bean.getProfile();
		if (profile == null) {
			baby.setVisibility(GONE);
		} else {
			baby.setVisibility(VISIBLE);
			String age = DateUtils.getAge(DateUtils.getDate(profile.getBirthday()));
			String name = profile.getName();
			baby.setText(name + "・" + age);
		}

		try {
			int[] tmp = parseDate(bean.getTokenAt());
			// The month index picks the label directly, e.g. a March date gives 2 and "三月"; the
			// day becomes a string because setText with an int is read as a resource id.
			month.setText(monthChs[tmp[1]]);
			day.setText(tmp[2] + "");
		} catch (Exception e) {
			// A parse failure is only logged, leaving the month and day texts as they were.
			Log.e(TAG, e.getMessage());
		}
		// The diary prompt appears only on the user's own show when it has no note.
		if (isSelf && TextUtils.isEmpty(bean.getNote())) {
			diaryContainer.setVisibility(VISIBLE);
		} else {
			diaryContainer.setVisibility(GONE);
		}

		if (!isSelf) { // 不是自己的日记显示评论和点亲
			commentPreview.setComment(mShowbean.getComments());
			// A zero count shows no number: 0 stars gives "亲", 3 gives "亲3"; the comment label
			// below follows the same rule.
			String count = mShowbean.getStarUsersCount() == 0 ? "" : ""
					+ mShowbean.getStarUsersCount();
			btnStar.setText("亲" + count);
			// An already starred show disables the button.
			if (bean.isStared()) {
				btnStar.setEnabled(false);
			} else {
				btnStar.setEnabled(true);
			}
			count = mShowbean.getCommentCount() == 0 ? "" : ""
					+ mShowbean.getCommentCount();
			btnComment.setText("评论" + count);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 解析日期字符串
	 * 
	 * @param tokenAt
	 * @return {year,month,day};
	 * @throws ParseException
	 */
	private int[] parseDate(String tokenAt) throws ParseException {
		Date date = DateUtils.stringToDate(tokenAt);
		// Calendar.getInstance uses the default time zone, so the day number is the date in the
		// device's zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int[] arr = new int[] { year, mon, day };
		return arr;
	}

	private void delete() {
		// Deletes the bound show by id on the server; on success the listener is told first, then
		// a toast confirms it.
		Agent.getShowServer().delete(mShowbean.getId(), new Callback<Response>() {

			@Override
			public void success(Response response, retrofit.client.Response clientResponse) {
				if (listener != null) {
					listener.onDelete(mShowbean);
				}
				Toast.makeText(getContext(), "删除成功", Toast.LENGTH_LONG).show();
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	public void setListener(ShowEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		LocalDataManager.getUid();
		// Share and comment go to the listener with the bound show, the star button calls star(),
		// and the diary button posts an EditDiaryEvent on the default EventBus.
		switch (view.getId()) {
		case R.id.btn_show_share:
			if (listener != null)
				listener.onShare(mShowbean);
			break;
		case R.id.btn_show_mua:
			star();
			break;
		case R.id.btn_diary:
			// posInList is sent so the receiver knows which list item to edit; it defaults to 0
			// until setPos is called.
			EventBus.getDefault().post(new EditDiaryEvent(posInList));
			break;
		case R.id.btn_show_comment:
			if (listener != null) {
				listener.onComment(mShowbean, posInList);
			}
			break;
		}
	}
}
