/*
 * Shows exchange records as rows and opens the goods detail screen when a row is tapped. Each
 * ViewHolder writes a record's goods id into its row's view tag in bind, and the shared
 * onGoodsClick listener reads it back from the clicked view. Rows come from setData, which
 * replaces the list, or append, which adds to it.
 */
package com.solrevo.mua.ui.exchange;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.activity.GoodsDetailActivity;
import com.solrevo.mua.api.pojo.exchange.Address;
import com.solrevo.mua.api.pojo.exchange.Exchange;
import com.solrevo.mua.api.pojo.exchange.Record;
import com.solrevo.mua.view.ShowImageView;

import java.util.ArrayList;

public class BoughtAdapter extends RecyclerView.Adapter<BoughtAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount is 0 before any data arrives.
     */
    private ArrayList<Record> data = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ShowImageView image;
        public TextView value;
        public TextView left;
        public Button button;
        public TextView date;
        public TextView result;

        public ViewHolder(View itemView) {

            super(itemView);

            image = (ShowImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.textview_title);
            value = (TextView) itemView.findViewById(R.id.textview_value);
            date = (TextView) itemView.findViewById(R.id.text_date);
            result = (TextView) itemView.findViewById(R.id.text_result);
            button = (Button) itemView.findViewById(R.id.btn_buy);
            // One listener serves every row; it is an adapter field set when the adapter is built,
            // so it exists before any holder.
            itemView.setOnClickListener(onGoodsClick);
        }

        public void bind(Record data) {
            image.setImageUrl(data.getExchange().getPic());
            title.setText(data.getExchange().getTitle());
            value.setText(data.getExchange().getValue() + "萌值");
            // Stores the goods id for onGoodsClick; the tag must be a String for that cast to
            // succeed.
            itemView.setTag(data.getExchange().getGoodsId());

            date.setText(data.getCreated());
            // Code-type exchanges show their code and hide the buy button; other types show the
            // recipient only when the record has an address.
            if (data.getExchange().getType() == Exchange.TYPE_CODE) {
                result.setVisibility(View.VISIBLE);
                result.setText("兑换码:" + data.getCode());
                button.setVisibility(View.GONE);
            } else {
                Address addr = data.getAddressObj();
                if (addr != null) {
                    result.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);

                    result.setText(
                        addr.getAddressee() +
                        addr.getMobile() + "\n" +
                        addr.getLocation()
                    );
                }
            }
        }
    }

    private View.OnClickListener onGoodsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the id stored by the latest bind, so the row opens the goods of the record it
            // shows now.
            String goodsId = (String)view.getTag();
            Intent intent = new Intent(view.getContext(), GoodsDetailActivity.class);
            intent.putExtra(GoodsDetailActivity.ARG_ID, goodsId);
            view.getContext().startActivity(intent);
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_exchange, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int pos) {

        Record record = data.get(pos);
        viewHolder.bind(record);

    }

    private void loadMore(Record record) {
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(ArrayList<Record> data) {
        // Null or empty input is ignored, so the rows already shown stay. The given list is stored
        // itself, not copied, so later appends add to the caller's list.
        if (data == null || data.size() == 0) return;

        this.data = data;
        notifyDataSetChanged();
    }

    public void append(ArrayList<Record> data) {
        if (data == null || data.size() == 0) return;

        this.data.addAll(data);
        notifyDataSetChanged();
    }
}
