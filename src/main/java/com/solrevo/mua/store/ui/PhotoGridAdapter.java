package com.solrevo.mua.store.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * The FlipView pages of CreateStoryBookActivity: the story book's scene pictures, two to a
 * spread (left and right page). The book is read when the FlipView asks, because this adapter is
 * created before onCreate has read the book from the intent.
 */
class PhotoGridAdapter extends BaseAdapter {

    private final CreateStoryBookActivity activity;

    PhotoGridAdapter(CreateStoryBookActivity activity) {
        this.activity = activity;
    }

    private ArrayList<String> getPics() {
        if (activity.storyBook == null || activity.storyBook.pics == null) {
            return new ArrayList<>();
        }
        return activity.storyBook.pics;
    }

    @Override
    public int getCount() {
        // An odd count leaves the right page of the last spread empty.
        return (getPics().size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout spread = (LinearLayout) convertView;
        if (spread == null) {
            Context context = parent.getContext();
            spread = new LinearLayout(context);
            spread.setOrientation(LinearLayout.HORIZONTAL);
            spread.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            for (int i = 0; i < 2; i++) {
                spread.addView(new SimpleDraweeView(context), new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        ArrayList<String> pics = getPics();
        for (int i = 0; i < 2; i++) {
            int index = position * 2 + i;
            SimpleDraweeView page = (SimpleDraweeView) spread.getChildAt(i);
            page.setImageURI(index < pics.size() ? Uri.parse(pics.get(index)) : null);
        }
        return spread;
    }
}
