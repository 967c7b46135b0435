/*
 * Shows a fixed number of photo thumbnails from MuaApp.photos, loaded by Picasso into squares of
 * 60 dp, with one highlighted as selected. The selection starts on the last item; a tap moves the
 * highlight, stores the new position and reports the tapped view to the registered listener.
 * selectPosition keeps the selection across recycling, while highLightView tracks the view
 * currently showing it.
 */
package com.solrevo.mua.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solrevo.mua.MuaApp;
import com.solrevo.mua.R;
import com.solrevo.mua.util.DensityUtils;
import com.solrevo.mua.view.MuaImageView;
import com.squareup.picasso.Picasso;

import java.io.File;

public class EditMultiSelectAdapter extends RecyclerView.Adapter<EditMultiSelectAdapter.ViewHolder>
                                        implements View.OnClickListener{

    private Context mContext;
    /**
     * Item count; MuaApp.photos must hold at least this many entries, since binding reads them by
     * position.
     */
    private int images;
    private int imageSize = 0;
    private int selectPosition = 0;
    private MuaImageView highLightView = null;

    public EditMultiSelectAdapter(Context context, int images) {
        this.mContext = context;
        this.images = images;
        // With images = 3 the initial selection is position 2.
        this.selectPosition = images - 1;
        imageSize = DensityUtils.dp2px(mContext, 60);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_multiselect_img,null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.ivPhoto .setOnClickListener(this);
        // The position is stored on the view itself so the shared click handler knows which item
        // was tapped.
        holder.ivPhoto.position = position;
        // Recycled views that lose the selection are unchecked here, so no stale highlight stays.
        if(position == selectPosition) {
            highLightView = holder.ivPhoto;
            highLightView.setCheck(true);
        } else {
            holder.ivPhoto.setCheck(false);
        }
        Picasso.with(mContext)
                .load(new File(MuaApp.photos.get(position).path))
                .resize(imageSize, imageSize)
                .centerInside()
                .into(holder.ivPhoto);
    }

    @Override
    public int getItemCount() {
        return images;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private MuaImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (MuaImageView) itemView.findViewById(R.id.adapter_photo);
            // The photo's parent in the item layout must be a RelativeLayout for this cast; the
            // view is then forced to an imageSize square.
            RelativeLayout.LayoutParams lp =  (RelativeLayout.LayoutParams)ivPhoto.getLayoutParams();
            lp.width = imageSize;
            lp.height = imageSize;
            ivPhoto.setLayoutParams(lp);
        }
    }

    /*************************************************************/
    /**                   handle click event                     */
    /************************************************************/
    public interface OnItemClickListener{
        void onClick(MuaImageView view);
    }
    public OnItemClickListener mListener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }
    @Override
    public void onClick(View v) {
        MuaImageView view = (MuaImageView) v;
        // Only the previous highlight needs unchecking; other rows were already cleared when
        // bound.
        if(highLightView != null) {
            highLightView.setCheck(false);
        }
        view.setCheck(true);
        highLightView = view;
        selectPosition = highLightView.position;
        mListener.onClick(view);
    }
}
