/*
 * Reads activity.items on every call, the list StoryBooksCallback clears and refills before
 * notifying, so the rows always follow the last successful load. Both item types inflate the same
 * store_shelf layout. The holder fills it either as the goods header or as a book, and it keeps
 * the bound book so a tap knows which book to open.
 */
package com.solrevo.mua.store.ui;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrevo.mua.R;
import com.solrevo.mua.store.pojo.MemoryMeta;
import com.solrevo.mua.store.pojo.StoryBook;

/**
 * Binds StoryBookActivity's items: the goods header (cover, title, description, price) and the
 * story books (cover, title, description, number of photos needed). Tapping a book opens
 * CreateStoryBookActivity for it, with the goods the activity was started with.
 */
class StoryBookAdapter extends RecyclerView.Adapter<StoryBookAdapter.ViewHolder> {

    private final StoryBookActivity activity;

    StoryBookAdapter(StoryBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is the item's own constant; since both types share one layout, it only keeps
        // header and book holders in separate recycling pools.
        return activity.items.get(position).type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout for both rows: the price field carries the price for the header and the photo
        // count for a book.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_shelf, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StoryBookItem item = activity.items.get(position);
        // Header items carry only meta and book items carry only book, so the type decides which
        // field is safe to read.
        if (item.type == StoryBookItem.TYPE_HEADER) {
            holder.bindHeader(item.meta);
        } else {
            holder.bindBook(item.book);
        }
    }

    @Override
    public int getItemCount() {
        return activity.items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView image;
        TextView textTitle;
        TextView textDes;
        TextView textPrice;

        private StoryBook book;

        ViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textDes = (TextView) itemView.findViewById(R.id.text_des);
            textPrice = (TextView) itemView.findViewById(R.id.text_price);
        }

        void bindHeader(MemoryMeta meta) {
            // The header holds no book and gets no click listener, so tapping it does nothing.
            book = null;
            itemView.setOnClickListener(null);
            image.setImageURI(Uri.parse(meta.mmShelfCover));
            textTitle.setText(meta.title);
            textDes.setText(meta.des);
            // Two decimals after the yuan sign, e.g. a price of 12.5 shows as "¥12.50".
            textPrice.setText(String.format("¥%.2f", meta.price));
        }

        void bindBook(StoryBook book) {
            this.book = book;
            itemView.setOnClickListener(this);
            image.setImageURI(Uri.parse(book.cover));
            textTitle.setText(book.title);
            textDes.setText(book.des);
            textPrice.setText(String.format("需要%d张照片", book.photoCount));
        }

        @Override
        public void onClick(View v) {
            // The goods are read from the activity's intent at tap time, the same extra
            // StoryBooksCallback uses for the header, and passed on with this row's book.
            MemoryMeta meta = (MemoryMeta) activity.getIntent().getSerializableExtra("ARG_META");
            CreateStoryBookActivity.start(activity, meta, book);
        }
    }
}
