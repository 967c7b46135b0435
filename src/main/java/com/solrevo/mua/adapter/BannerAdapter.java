/*
 * Feeds a ViewPager with one image page per headline whose action starts with a supported scheme
 * prefix. setData filters the list and triggers notifyDataSetChanged, which builds every page view
 * up front; instantiateItem then only attaches those prebuilt views. Tapping a page opens
 * SchemeEntry with the headline's action as the intent data and its title as the "title" extra.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.activity.SchemeEntry;
import com.solrevo.mua.api.pojo.Headlines;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BannerAdapter extends PagerAdapter{
    private List<View> mViewList = new ArrayList<>();
    private Context mContext;
    private List<Headlines> mData = new ArrayList<>();

    private String[] supportSchema = {"doouyamua://channel", "doouyamua://topic",
            "doouyamua://show", "doouyamua://goodsset", "doouyamua://goods",
            "doouyamua://user", "doouyamua://tag", "doouyamua://brand", "doouyamua://web",};

    public BannerAdapter(Context context) {
        super();
        mContext = context;
    }

    public void setData(List<Headlines> list) {
        // A null or empty list clears the list currently held and rebuilds to zero pages.
        if (list == null || list.size() <1){
            mData.clear();
            notifyDataSetChanged();
            return;
        }
        // Unsupported items are removed through the iterator from the caller's own list, which
        // then becomes mData, so the caller sees the filtered list too.
        for (Iterator<Headlines> iter = list.iterator(); iter.hasNext();){
            Headlines item = iter.next();
            boolean support = false;
            for (String action : supportSchema){
                if (item.getAction().startsWith(action)){
                    support = true;
                    break;
                }
            }
            if (!support){
                iter.remove();
            }
        }
        mData = list;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Page views are recreated on each call, so the pager's old page objects no longer match
        // the new ones.
        mViewList.clear();
        for (final Headlines bean:mData){
            ShowImageView imageView = new ShowImageView(mContext);
            imageView.setImageUrl(bean.getPic());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SchemeEntry.class);
                    intent.setData(Uri.parse(bean.getAction()));
                    intent.putExtra("title", bean.getTitle());
                    mContext.startActivity(intent);
                }
            });
            mViewList.add(imageView);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-instantiate every page after a change, which
        // the freshly built view objects require.
        return POSITION_NONE;
    }
}
