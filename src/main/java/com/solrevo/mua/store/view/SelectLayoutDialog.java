/*
 * Shows a DialogPlus dialog with a horizontal list of every layout BookLayoutMgr offers for one
 * picture count. Each layout is drawn as a BookPageLayoutPreview, with a check mark on the
 * selected one. setLayoutSize loads the list and the selected position. A tap on another preview
 * moves the mark, updates index and tells the listener. The index and currentMarker fields carry
 * the selection across the recycled item holders.
 */
package com.solrevo.mua.store.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;
import com.solrevo.mua.store.BookLayoutMgr;
import com.solrevo.mua.store.pojo.PageLayout;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.List;

public class SelectLayoutDialog {

    private final DialogPlus mDialog;
    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private final View mView;

    /**
     * Null until setLayoutSize is called, and the adapter reports no items while it is.
     */
    private List<PageLayout> mLayoutAll;
    private int width;
    private int height;
    private int index;
    /**
     * Check mark of the selected item, recorded when that item is bound or tapped so the next tap
     * can clear it.
     */
    private View currentMarker = null;

    private OnLayoutChangeListener mListener;

    private RecyclerView.Adapter<ViewHolder> mAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.book_layout_sel,viewGroup,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Marks the item checked when i equals index; pos is stored for the check in onClick.
            viewHolder.bind(mLayoutAll.get(i),i==index);
            viewHolder.pos = i;
        }

        @Override
        public int getItemCount() {
            return mLayoutAll == null?0:mLayoutAll.size();
        }
    };


    public SelectLayoutDialog(Context context,int width,int height) {
        mContext = context;
        this.width = width;
        this.height = height;

        mView = LayoutInflater.from(context).inflate(R.layout.book_layout_sel_dialog,null);
        mDialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(mView))
                .create();
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * size is a picture count and index is the position to show as selected; the whole list is
     * reloaded.
     */
    public void setLayoutSize(int size,int index) {
        this.index = index;
        mLayoutAll = BookLayoutMgr.getLayoutAll(size);
        mAdapter.notifyDataSetChanged();
    }

    public void showDialog() {
        mDialog.show();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        BookPageLayoutPreview preview;
        View marker;
        private PageLayout layout;
        int pos = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            preview = (BookPageLayoutPreview)itemView.findViewById(R.id.preview);
            // Every preview uses the page size given to the dialog.
            preview.setSize(width,height);
            marker = itemView.findViewById(R.id.checkmark);

            preview.setOnClickListener(this);
        }

        public void bind(PageLayout item,boolean checked) {
            layout = item;
            preview.setLayout(item);

            if (checked) {
                marker.setSelected(true);
                currentMarker = marker;
            } else
                marker.setSelected(false);
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected layout does nothing. For example, with index 0, a tap at pos 2
            // clears mark 0, sets mark 2, makes index 2 and passes that layout with 2 to the
            // listener.
            if (pos != index) {
                if (currentMarker !=null)
                    currentMarker.setSelected(false);
                marker.setSelected(true);
                currentMarker = marker;

                index = pos;


                if (mListener != null)
                    mListener.onLayoutChange(layout,index);
            }
        }
    }

    public void setListener(OnLayoutChangeListener listener) {
        mListener = listener;
    }

    /**
     * Receives the chosen layout and its position in the list.
     */
    public interface OnLayoutChangeListener {
        void onLayoutChange(PageLayout layout,int layoutIndex);
    }
}
