/*
 * Feeds a RecyclerView a list of header views followed by one TimeLineShow row for each Show.
 * Adapter positions below the header count are headers, and each later position maps to a data
 * index by subtracting that count. The host fragment receives item clicks, comment and share
 * events, and a load-more call when the last row binds. For the user's own timeline, a long press
 * confirms and then deletes a show, both from the list and on the server.
 */
package com.solrevo.mua.ui.home;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.eventbus.EditDiaryEvent;
import com.solrevo.mua.fragment.UserHomeFragment;
import com.solrevo.mua.view.show.ShowEventListener;
import com.solrevo.mua.view.show.TimeLineShow;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Row type for shows; a header's view type is its own position, so that position doubles as
	 * its index into mHeaders.
	 */
	private static int TYPE_NORMAL = -1;
	private ArrayList<Show> mData = new ArrayList<>();
	private int mHeaderCount = 0;
	private boolean isSelf = true;
	private ArrayList<View> mHeaders = new ArrayList<>();
	UserHomeFragment callback;

	public TimeLineAdapter(UserHomeFragment callback) {
		this.callback = callback;
	}

	public void setData(ArrayList<Show> mData) {
		// Replaces the list without notifying the view; the caller has to call a notify method
		// afterwards, and the same holds for append.
		this.mData = mData;
	}

	public void setIsSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public void addHeader(View view) {
		mHeaderCount++;
		mHeaders.add(view);
	}

	public void append(ArrayList<Show> data) {
		mData.addAll(data);
	}

	public ArrayList<Show> getData() {
		return mData;
	}

	@Override
	public long getItemId(int position) {
		// Headers share id -1, and a show's id is the hash of its string id, so two distinct ids
		// can still hash alike.
		return position < mHeaderCount ? -1 : mData.get(position - mHeaderCount).getId().hashCode();
	}

	public int getHeaderCount() {
		return mHeaderCount;
	}

	@Override
	public TimeLineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		if (viewType == TYPE_NORMAL) {
			TimeLineShow show = new TimeLineShow(parent.getContext());
			show.setIsSelf(isSelf);
			show.setOnClickListener(this);
			show.setOnLongClickListener(this);
			show.setListener(onShowEvent);
			holder = new ViewHolder(show);
		} else {
			// With two headers, positions 0 and 1 have types 0 and 1 and get mHeaders 0 and 1;
			// position 2 has type -1 and binds data index 0.
			View view = mHeaders.get(viewType);
			holder = new ViewHolder(view, false);
		}
		return holder;
	}

	@Override
	public int getItemViewType(int pos) {
		// Returns the position itself for header rows and TYPE_NORMAL for all others.
		if (mHeaderCount == 0) {
			pos = TYPE_NORMAL;
		} else if (pos >= mHeaderCount) {
			pos = TYPE_NORMAL;
		}
		return pos;
	}

	@Override
	public void onBindViewHolder(TimeLineAdapter.ViewHolder holder, int pos) {
		if (getItemViewType(pos) == TYPE_NORMAL) {
			Show show = mData.get(pos - mHeaderCount);
			holder.bind(show);
			holder.showView.setPos(pos - mHeaderCount);
			// The data index, not the adapter position, goes into the tag, and onClick and
			// onLongClick read it back from there.
			holder.itemView.setTag(pos - mHeaderCount);

			// Fires when the last show binds: with one header and 10 shows, position 10 is index
			// 9, and size 10 equals 9 + 1.
			if (mData.size() == ((pos - mHeaderCount) + 1)) {
				callback.loadMore(show);
			}
		}
	}

	@Override
	public int getItemCount() {
		return mData.size() + mHeaderCount;
	}

	/**
	 * Takes a data index, so callers holding an adapter position must subtract getHeaderCount
	 * first.
	 */
	public Show getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public void onClick(View v) {
		callback.onItemClick((Integer) v.getTag());
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false on other users' timelines lets the long press go on as a normal press.
		if (!isSelf)
			return false;
		final int pos = (int) v.getTag();
		final String showId = mData.get(pos).getId();
		// The positive button is labelled cancel and does nothing; the negative button, labelled
		// ok, runs the delete.
		new AlertDialog.Builder(v.getContext())
				.setMessage("确定删除该图片?")
				.setPositiveButton(R.string.cancel, null)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The row is removed locally before the server call, and the call's result
						// is ignored, so the list does not change back if the delete fails.
						mData.remove(pos);
						notifyDataSetChanged();
						Agent.getShowServer().delete(showId, new Callback<Response>() {
							@Override
							public void success(Response response, retrofit.client.Response response2) {

							}

							@Override
							public void failure(RetrofitError error) {

							}
						});
					}
				}).show();
		return true;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private String TAG = ViewHolder.class.getSimpleName();
		private TimeLineShow showView;
		private int[] lastDate;
		private String lastBaby;

		public ViewHolder(View itemView) {
			super(itemView);
			showView = (TimeLineShow) itemView;
		}

		/**
		 * Used for header rows; showView stays null, and bind is only called for TYPE_NORMAL rows.
		 */
		public ViewHolder(View itemView, boolean standAlone) {
			super(itemView);
		}

		public void bind(Show bean) {
			showView.bind(bean);
		}

		/**
		 * Returns true only when this date and baby match the previous call; the very first call
		 * only stores the date and returns false.
		 */
		private boolean isSameRelease(int[] date, String baby) {
			boolean flag = false;
			if (lastDate == null) {
				lastDate = date;
			} else {
				if (Arrays.equals(lastDate, date) && TextUtils.equals(lastBaby, baby)) {
					flag = true;
				} else {
					lastBaby = baby;
					lastDate = date;
				}
			}
			return flag;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_diary:
					// getLayoutPosition counts header rows, so the event carries an adapter
					// position rather than a data index.
					int pos = getLayoutPosition();
					EventBus.getDefault().post(new EditDiaryEvent(pos));
					break;
			}
		}

	}

	private ShowEventListener onShowEvent = new ShowEventListener() {

		@Override
		public void onComment(Show showBean, int pos) {
			callback.onComment(showBean, pos);
		}

		@Override
		public void onShare(Show showBean) {
			callback.shareShow(showBean);
		}

		// Delete events from a show view are ignored here; deletion goes through the long-press
		// dialog.
		@Override
		public void onDelete(Show showBean) {
		}
	};
}
