/*
 * Lets the user reorder the chosen pictures by dragging them in a four-column grid, then passes
 * the reordered list, with the meta and book layout, to CreateBookActivity. The adapter puts an
 * empty placeholder at position 0, so each picture's index in mData is its adapter position minus
 * one. A touch-down on a picture starts the drag, and ItemTouchHelperCallback.onMove reorders
 * mData through Adapter.onItemMove. The holder bound to the first picture is kept in firstItem so
 * its tip can be hidden and shown again as the first slot changes.
 */
package com.solrevo.mua.store.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.PhotoViewActivity;
import com.solrevo.mua.provider.QiniuParam;
import com.solrevo.mua.store.pojo.BookLayout;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.ShowPics;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 拖动排序
 */
public class DragSortActivity extends AppCompatActivity {
    public static final String ARG_PICS = "ARG_PICS";
    public static final String ARG_LAYOUT = "ARG_LAYOUT";

    public static final String ARG_META ="ARG_META";

    public static void start(Context context, MemoryMeta meta, BookLayout layout, ArrayList<ShowPics> pics) {
        Intent intent = new Intent(context, DragSortActivity.class);
        intent.putExtra(ARG_PICS, pics);
        intent.putExtra(ARG_LAYOUT, layout);
        intent.putExtra(ARG_META, meta);
        context.startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy library so its font handling applies to this
        // screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private ArrayList<ShowPics> mData;
    private Adapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_sort);

        //数据处理
        mData = (ArrayList<ShowPics>) getIntent().getSerializableExtra(ARG_PICS);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Four columns; SpacesItemDecoration's position % 4 relies on this count.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mItemTouchHelper =new ItemTouchHelper(new ItemTouchHelperCallback());
        // Attaching the helper lets ViewHolder.onTouch start drags with startDrag.
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        mAdapter =new Adapter();
        recyclerView.addItemDecoration(new SpacesItemDecoration());
        recyclerView.setAdapter(mAdapter);
    }

    public void cancel(View v){
        finish();
    }

    public void goNext(View v){
        MemoryMeta meta =(MemoryMeta)getIntent().getSerializableExtra(ARG_META);
        BookLayout layout =(BookLayout)getIntent().getSerializableExtra(ARG_LAYOUT);
        // mData is passed in its current, dragged order.
        CreateBookActivity.start(this,mData,meta,layout);
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space =getResources().getDimensionPixelOffset(R.dimen.book_drag_space);
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.top =space;

            // Columns 0 and 2 drop their right gap and columns 1 and 3 drop their left gap, so
            // cards pair up in twos. For example, adapter position 5 gives 5 % 4 = 1, so its left
            // offset is 0. Positions count the placeholder.
            switch (parent.getChildPosition(view)%4){
                case 0:
                case 2:
                    outRect.right =0;
                    break;
                case 1:
                case 3:
                    outRect.left =0;
                    break;
            }
        }
    }

    /**
     * Holder currently bound to mData[0] and showing the tip. It is null after a move into or out
     * of the first slot, until that slot is rebound.
     */
    private ViewHolder firstItem =null;

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            // Adapter position 0 is an empty, non-draggable placeholder view; the real pictures
            // sit at positions 1..n, which is why positions are shifted by one when reading mData.
            if (viewType == 0) {
                holder = new ViewHolder(new View(parent.getContext()), false);
            } else {
                View item = getLayoutInflater().inflate(R.layout.store_drag_item, parent, false);
                holder = new ViewHolder(item, true);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position != 0) {
                // Positions are shifted to data indices; the placeholder at 0 is never bound,
                // since it has no image or tip views.
                holder.bind(mData.get(position - 1),position-1);
            }
        }

        @Override
        public int getItemCount() {
            return mData.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        public void onItemMove(int src, int dst) {
            // Nothing may move into the placeholder slot, so mData and the adapter positions stay
            // one apart.
            if (dst ==0){
                return;
            }
            // Removing and then reinserting at dst - 1 moves the picture to the target slot, e.g.
            // dragging position 3 onto position 1 moves mData[2] to mData[0].
            ShowPics pic =mData.remove(src-1);
            mData.add(dst -1,pic);
            notifyItemMoved(src,dst);
        }
    }


    private class ItemTouchHelperCallback extends ItemTouchHelper.Callback{

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Items can be dragged in all four directions, and swiping is off because its flags
            // are 0.
            final int dragFlags =ItemTouchHelper.LEFT |ItemTouchHelper.UP |ItemTouchHelper.RIGHT |ItemTouchHelper.DOWN;
            final  int swipeFlags = 0;
            return makeMovementFlags(dragFlags,swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int srcPos =viewHolder.getAdapterPosition();
            int dstPos =target.getAdapterPosition();
            mAdapter.onItemMove(srcPos, dstPos);

            // A move touching adapter slot 1, the first picture, hides the old first item's tip.
            // onMoved then rebinds slot 1, and bind at index 0 shows the tip on the picture now
            // there.
            if ((srcPos==1|| dstPos==1) &&firstItem!=null){
                firstItem.showTip(false);
                firstItem =null;
            }
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            if (fromPos==1||toPos==1){
                mAdapter.notifyItemChanged(1);
            }
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener,View.OnClickListener{
        private SimpleDraweeView image;
        private  View firstTip;
        private String url;

        /**
         * The placeholder is built with draggable false, so image and firstTip stay null; bind and
         * showTip are only safe on draggable holders.
         */
        public ViewHolder(View itemView, boolean draggable) {
            super(itemView);

            if (draggable) {
                image = (SimpleDraweeView) itemView.findViewById(R.id.image);
                image.setOnClickListener(this);
                firstTip=itemView.findViewById(R.id.text_tip);
                image.setOnTouchListener(this);
            }
        }

        public void bind(ShowPics showPics,int pos) {
            // Only the first picture of each ShowPics is shown, as a small thumbnail made by
            // appending QiniuParam.SHOW_SMALL to its URL.
            url =showPics.getPics().get(0).getPic();
            if (pos==0){
                firstItem=this;
                firstTip.setVisibility(View.VISIBLE);
            }else {
                firstTip.setVisibility(View.INVISIBLE);
            }

            // A bad URL is logged and the image is left as it was, so one bad entry does not stop
            // the grid.
            try {
                image.setImageURI(Uri.parse(url +QiniuParam.SHOW_SMALL));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void showTip(boolean isShow) {
            if (isShow) {
                firstTip.setVisibility(View.VISIBLE);
            } else {
                firstTip.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The drag starts as soon as a finger touches down. Returning false lets the event go
            // on, so a tap still reaches onClick.
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                mItemTouchHelper.startDrag(this);
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // The preview opens on a one-element list holding this picture, at index 0.
            ArrayList<String> strings =new ArrayList<>();
            strings.add(url);
            PhotoViewActivity.start(DragSortActivity.this,strings,0);
        }
    }
}
