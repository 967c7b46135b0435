/*
 * Shows a scrolling list of store items fetched from the memory store service, keeping only items
 * whose type is in a fixed whitelist. Once the view exists, onViewCreated attaches the adapter and
 * starts an asynchronous request. On success, the filtered result replaces mGoods and the adapter
 * is notified. The adapter reads mGoods by position, and each row's holder opens the detail screen
 * for the item it currently shows.
 */
package com.solrevo.mua.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.MemoryStoreServer;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.ui.MemoryDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MuaStoreFragment extends Fragment implements ICanScrollTop {
	private RecyclerView mRecyclerView;
	private List<MemoryMeta> mGoods;
	/**
	 * Whitelist of mmType values that may be shown; contains() compares with equals, so matching
	 * is exact and case-sensitive.
	 */
	private ArrayList<String> supportType = new ArrayList<String>();

	/**
	 * Reads mGoods directly, so the list has no rows until the first successful response assigns
	 * it.
	 */
	private RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View itemView = LayoutInflater.from(parent.getContext()).
					inflate(R.layout.store_shelf, parent, false);

			return new ViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			MemoryMeta memory = mGoods.get(position);
			holder.bind(memory);
		}

		@Override
		public int getItemCount() {
			// mGoods stays null until success() runs, so a null check is needed to report zero
			// rows.
			return mGoods == null ? 0 : mGoods.size();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		// The view is built in code with no layout resource; onViewCreated relies on the root
		// being this RecyclerView.
		RecyclerView view = new RecyclerView(context);
		view.setLayoutParams(
			new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The cast holds only because onCreateView returns a bare RecyclerView as the root.
		mRecyclerView = (RecyclerView) view;
		Context context = getActivity();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
		mRecyclerView.setAdapter(mAdapter);
		supportType.add("photopaperbook");
		supportType.add("polaroid");


		// On failure, mGoods is left unchanged, so the list stays as it was (empty if nothing
		// loaded yet).
		Agent.build(MemoryStoreServer.class).getGoods(new Callback<List<MemoryMeta>>() {
			@Override
			public void success(List<MemoryMeta> goods, Response response) {
				List<MemoryMeta> support = new ArrayList<MemoryMeta>();
				// For example, items typed "polaroid" and "other" leave only the "polaroid" item
				// in support.
				for (MemoryMeta m: goods) {
					if (supportType.contains(m.mmType)) {
						support.add(m);
					}
				}
				// The whole list is replaced rather than merged, then notifyDataSetChanged makes
				// the adapter re-read the count and rows.
				mGoods = support;
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

	@Override
	public void scrollTop() {
		// Needs onViewCreated to have run first, since that is where mRecyclerView is assigned.
		mRecyclerView.smoothScrollToPosition(0);
	}

	private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		SimpleDraweeView image;
		TextView textTitle;
		TextView textDes;
		TextView textPrice;

		/**
		 * Holders are recycled across positions, so the item is stored on each bind so that a
		 * click opens the item now shown.
		 */
		private MemoryMeta mem;

		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);

			image = (SimpleDraweeView) itemView.findViewById(R.id.image);
			textTitle = (TextView) itemView.findViewById(R.id.text_title);
			textDes = (TextView) itemView.findViewById(R.id.text_des);
			textPrice = (TextView) itemView.findViewById(R.id.text_price);
		}

		public void bind(MemoryMeta m) {
			mem = m;
			image.setImageURI(Uri.parse(m.mmShelfCover));
			textTitle.setText(m.title);
			textDes.setText(m.des);
			// For example, a price of 12.5 becomes "¥12.50领取".
			String price = String.format("¥%.2f领取", m.price);
			textPrice.setText(price);
		}

		@Override
		public void onClick(View v) {
			MemoryDetailActivity.start(MuaStoreFragment.this.getActivity(), mem);
		}
	}
}
