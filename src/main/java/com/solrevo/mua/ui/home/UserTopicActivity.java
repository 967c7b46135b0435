/*
 * Lists the topics of one user, whose id arrives in the uid extra, and opens a topic's detail
 * screen when it is tapped. startByUid is the entry point and ignores an empty id. onCreate sets
 * up the list with an empty adapter, asks the topic server for that user's topics and, on success,
 * stores them and redraws. Each row shows the title and show count, plus badges for an award,
 * audio or a sticker.
 */
package com.solrevo.mua.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.TopicDetailActivity;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Topic;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserTopicActivity extends AppCompatActivity {

	/**
	 * Holds the same key as the literal "uid" used by startByUid and onCreate.
	 */
	public static final String ARG_UID = "uid";
	private Adapter mAdapter;
	private RecyclerView mRecyclerView;
	private List<Topic> mData;
	private String mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_topic);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new Adapter();
		mRecyclerView.setAdapter(mAdapter);
		// A missing extra gives a null id, which is still passed to getUserTopic.
		mUid = getIntent().getStringExtra("uid");
		Agent.getTopicServer().getUserTopic( mUid,  new Callback<List<Topic>>() {
			@Override
			public void success(List<Topic> topics, Response response) {
				// The whole list is replaced by the server's reply; a failure leaves the list
				// empty, since getItemCount reports 0 while mData is null.
				mData = topics;
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	public static void startByUid(Context context, String uid) {
		// A null or empty id returns at once, so no screen opens.
		if(TextUtils.isEmpty(uid))
			return;
		Intent intent = new Intent(context, UserTopicActivity.class);
		intent.putExtra("uid", uid);
		context.startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to this
		// activity's inflated views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	private class Adapter extends RecyclerView.Adapter<ViewHolder> {
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View topicItem = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_topic_simple, parent, false);
			return new ViewHolder(topicItem);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int pos) {
			holder.bind(mData.get(pos));
		}

		@Override
		public int getItemCount() {
			return mData == null ? 0 : mData.size();
		}
	}

	private class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private Topic topic;
		private TextView title;
		private View tipAward;
		private View tipMusic;
		private View tipSticker;
		private TextView count;

		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			title = (TextView) itemView.findViewById(R.id.tv_title);
			tipAward = itemView.findViewById(R.id.tip_award);
			tipMusic = itemView.findViewById(R.id.tip_music);
			tipSticker = itemView.findViewById(R.id.tip_sticker);
			count = (TextView) itemView.findViewById(R.id.textview_count);
		}

		public void bind(Topic topic) {
			this.topic = topic;
			title.setText(topic.getTitle());

			count.setText(String.valueOf(topic.getShowCount()));

			// Each badge is set in both directions, so a recycled row never keeps a badge from the
			// topic it showed before.
			if (topic.isAward()) {
				tipAward.setVisibility(View.VISIBLE);
			} else {
				tipAward.setVisibility(View.GONE);
			}

			// The music badge shows for any non-empty audio URL, and the sticker badge for any
			// non-empty sticker id.
			if (TextUtils.isEmpty(topic.getAudioUrl())) {
				tipMusic.setVisibility(View.GONE);
			} else {
				tipMusic.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(topic.getStickerId())) {
				tipSticker.setVisibility(View.GONE);
			} else {
				tipSticker.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserTopicActivity.this, TopicDetailActivity.class);
			// The bound Topic is passed whole as the "bean" extra, together with the uid of the
			// user whose topics are listed.
			intent.putExtra("bean", topic);
			intent.putExtra("uid", mUid);
			startActivity(intent);
		}
	}
}
