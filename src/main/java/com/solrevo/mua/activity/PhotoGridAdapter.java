/*
 * Adapts PhotoGridActivity's pics list to grid cells. Size and items are read live from the
 * activity, so the activity has to notify the adapter after changing the list. Each cell is a
 * square ShowImageView wrapped in a PhotoGridHolder, which does the loading.
 */
package com.solrevo.mua.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.view.RecyclerAdapter;
import com.solrevo.mua.view.ShowImageView;

/**
 * Grid of PhotoGridActivity: one cell per loaded show in the activity's pics list, no head views.
 */
class PhotoGridAdapter extends RecyclerAdapter<PhotoGridHolder> {
    private PhotoGridActivity activity;

    PhotoGridAdapter(PhotoGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getContentCount() {
        // Counted from the activity's list, which the page callbacks fill; the adapter keeps no
        // copy of its own.
        return activity.pics.size();
    }

    @Override
    public int getHeadCount() {
        return 0;
    }

    @Override
    public View getHeadView(ViewGroup viewParent, int pos) {
        return null;
    }

    @Override
    public PhotoGridHolder onCreateContentVH(ViewGroup parent, int type) {
        ShowImageView image = new ShowImageView(parent.getContext());
        // MATCH_PARENT width fills the grid column, and the height is left to the view's aspect
        // ratio.
        image.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Square cells: the height follows the column width.
        image.setAspectRatio(1f);
        return new PhotoGridHolder(image);
    }

    @Override
    public void onBindContentVH(PhotoGridHolder holder, int pos) {
        // The holder picks which photo of the show to display.
        holder.bind(activity.pics.get(pos));
    }
}
