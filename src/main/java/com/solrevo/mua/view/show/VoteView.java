/*
 * Lays out one VoteItem per choice of a Show as a vertical list and takes one vote per display.
 * setVote(Show) rebinds item views kept in a nine-slot cache. A click before results are shown
 * records the choice on the Show, counts it locally, shows results at once and sends the vote to
 * the server. If the request fails, the count and the choice are rolled back.
 */
package com.solrevo.mua.view.show;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solrevo.mua.R;
import com.solrevo.mua.api.Agent;
import com.solrevo.mua.api.pojo.Show;
import com.solrevo.mua.api.pojo.Vote;
import com.solrevo.mua.db.LocalDataManager;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VoteView extends LinearLayout implements View.OnClickListener {
	
	private int itemHeight = 0;
	private int margin = 0;
	private int itemBg = 0;

	private List<Vote> votes;
	private Show bean;
	
	/**
	 * Both colours share the same RGB and differ only in alpha, so the chosen item is drawn
	 * darker.
	 */
	private int colorChoice = 0x9615df9f;
	private int colorNormal = 0x4b15df9f;

	/**
	 * Slot i is reused for choice i across setVote calls, so a rebind only resets text and tag.
	 */
	private VoteItem[] viewCache = new VoteItem[9];// cached item views, one per choice
	
	private boolean showResult = false;
	private String showId;

	public VoteView(Context context) {
		this(context, null);
	}

	public VoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = getResources().getDimensionPixelOffset(R.dimen.vote_height);
		margin = getResources().getDimensionPixelOffset(R.dimen.vote_margin);
		itemBg = getResources().getColor(R.color.light_gray);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void showResult(){
		showResult(true);
	}
	public void showResult(boolean animation){
		showResult = true;
		int amount = 0;
		for (Vote v : votes) {
			amount += v.count;
		}
		
		for (int i = getChildCount() - 1; i >= 0; i--) {
			VoteItem child = (VoteItem)getChildAt(i);
			// A chosen index of -1 matches no child, so every item gets the normal colour.
			if(i == bean.getChosedIndex()){
				child.setColor(colorChoice);
			}else{
				child.setColor(colorNormal);
			}
			child.showProgress(amount, animation);
		}
	}

	public void setVote(Show bean) {
		this.bean = bean;
		setVote(bean.getChoices(), bean.getId());
		choiceIndex = bean.getChosedIndex();
	}

	private void setVote(List<Vote> vote,String showid) {
		showResult = false;
		this.votes = vote;
		this.showId = showid;
		removeAllViews();
		int i = 0;
		// Children are removed before this check, so an empty or null list leaves the view blank.
		if(vote == null || vote.size() == 0) return;
		for (Vote v : vote) {
			if (viewCache[i] == null) {
				viewCache[i] = new VoteItem(getContext());
				viewCache[i].setOnClickListener(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
				lp.setMargins(0, margin / 2, 0, margin/2);
				viewCache[i].setLayoutParams(lp);
				viewCache[i].setBackgroundColor(itemBg);
			}
			viewCache[i].setValue(v);
			// The tag maps a click back to its position in votes.
			viewCache[i].setTag(R.id.index, i);
			this.addView(viewCache[i]);
			i++;
		}
	}

	private int choiceIndex = -1;
	@Override
	public void onClick(View v) {
		// Clicks are ignored once results are shown; an empty uid also makes the click do nothing.
		if(!showResult){
			int index = (Integer) v.getTag(R.id.index);
			Vote vote = votes.get(index);
			String myUid = LocalDataManager.getUid();
			if(!TextUtils.isEmpty(myUid)){
				bean.setChosedIndex(index);
				HashMap<String, Object> params = new HashMap<String,Object>();
				params.put("index", index);
				params.put("meId", myUid);
				params.put("showId", showId);
				params.put("text", vote.text);
				vote.count++;
				showResult();
				final Show show = bean;
				Agent.getShowServer().vote(params, new Callback<Object>() {

					@Override
					public void success(Object o, Response response) {}

					@Override
					public void failure(RetrofitError error) {
						// The server did not record the vote: it is taken back and the user told.
						vote.count--;
						show.setChosedIndex(-1);
						// The view may have been bound to another Show in the meantime, so it is
						// rebuilt only if it still shows the same one.
						if (bean == show)
							setVote(show);
						Toast.makeText(getContext(), "投票失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

}
