/*
 * Shows a DialogPlus dialog with a horizontal list of picture thumbnails, each with a check mark
 * mirroring its Pic's selected flag. setPics must run before the list is shown, since the adapter
 * reads pics directly, and taps change those flags in place. In single mode a tap moves the one
 * selection; otherwise it toggles the tapped picture and checkCount follows. After each accepted
 * tap the listener is told, and the new state is left in the Pic objects.
 */
package com.solrevo.mua.store.view;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.store.pojo.Pic;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;

public class SelectPhotoDialog {

    private final DialogPlus mDialog;
    private final Context mContext;
    private final View mView;

    RecyclerView mRecyclerView;
    private ArrayList<Pic> pics;

    private boolean singleMode = false;
    /**
     * Counted in setPics and kept up to date by taps in multi mode.
     */
    private int checkCount = 0;

    /**
     * The selected item's mark and Pic in single mode, recorded on bind or tap so the next tap can
     * clear them.
     */
    private View preMark = null;
    private Pic prePic = null;

    private OnPicChangeListener mListener;

    private class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        private SimpleDraweeView image;
        private View marker;
        private Pic pic;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView)itemView.findViewById(R.id.image);
            marker = itemView.findViewById(R.id.checkmark);

            image.setOnClickListener(this);
        }

        public void bind(Pic p) {
            pic = p;
            // The thumbnail address is the picture address with QiniuParam.SHOW_SMALL appended.
            image.setImageURI(Uri.parse(p.getPic() + QiniuParam.SHOW_SMALL));

            updateMark();

            //for single mode
            if (singleMode && p.selected) {
                preMark = marker;
                prePic = p;
            }
        }

        private void updateMark() {
            marker.setSelected(pic.selected);
        }

        @Override
        public void onClick(View v) {
            // When exactly one photo is selected, tapping it is ignored so the selection cannot
            // drop to none.
            if (!(checkCount == 1 && pic.selected)) {
                // Single mode leaves checkCount at its setPics value. With one picture selected,
                // tapping it is ignored, while tapping another selects it and clears the old one,
                // so the count stays 1.
                if (singleMode) {
                    marker.setSelected(true);
                    pic.selected = true;

                    // Skipped when the same picture is tapped again, which would otherwise clear
                    // its own new mark.
                    if (preMark != null && prePic != pic) {
                        preMark.setSelected(false);
                        prePic.selected = false;
                    }
                    preMark = marker;
                    prePic = pic;
                } else {
                    pic.selected = !pic.selected;
                    // For example, three selected pictures give checkCount 3, and tapping one of
                    // them clears it and makes the count 2. Once the count is 1, the last
                    // selection cannot be cleared.
                    checkCount += pic.selected ? 1 : -1;
                    updateMark();
                }

                if (mListener != null)
                    mListener.onCheckChange();
            }
        }
    }

    private RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_photo_sel,
                    parent,
                    false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(pics.get(position));
        }

        @Override
        public int getItemCount() {
            // Reads pics directly, so setPics must come first.
            return pics.size();
        }
    };




    public SelectPhotoDialog(Context context) {
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.book_photo_sel_dialog,null);
        mDialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(mView))
                .create();
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
    }

    public void showDialog() {
        mDialog.show();
    }

    /**
     * Keeps the caller's list, recounts the selected pictures and redraws every item.
     */
    public void setPics(ArrayList<Pic> pics,boolean singleMode) {
        this.pics = pics;
        checkCount = 0;
        this.singleMode = singleMode;
        for (Pic p:pics) {
            if (p.selected)
                checkCount++;
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setChangeListener(OnPicChangeListener listener){
        mListener =listener;
    }

    /**
     * Carries no data; the new state is in the selected flags of the Pic objects given to setPics.
     */
    public interface OnPicChangeListener {
        void onCheckChange();
    }
}
