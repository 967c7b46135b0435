/*
 * Rows come from the list last passed to setData. Each holder keeps the Address it was bound to. A
 * tap does not call any activity; it posts that address as an event on the default EventBus, so
 * the adapter holds no reference to its screen.
 */
package com.solrevo.mua.ui.exchange;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrevo.mua.api.pojo.exchange.Address;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The user's saved addresses in AddrActivity, one row each: addressee and mobile over the
 * location. Tapping a row posts a ChoiceAddressEvent, which AddrActivity receives while it is
 * started.
 */
class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

    /**
     * Starts as an empty list, so the adapter reports zero rows before setData is first called.
     */
    private ArrayList<Address> data = new ArrayList<>();

    public void setData(ArrayList<Address> data) {
        // The given list itself is kept, not a copy; the notify redraws every row from it.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textName;
        private TextView textLocation;
        private Address address;

        ViewHolder(View itemView) {
            super(itemView);
            textName = (TextView) itemView.findViewById(android.R.id.text1);
            textLocation = (TextView) itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(this);
        }

        void bind(Address address) {
            this.address = address;
            // Addressee and mobile share the first line, joined by one space; the location goes on
            // the second.
            textName.setText(address.getAddressee() + " " + address.getMobile());
            textLocation.setText(address.getLocation());
        }

        @Override
        public void onClick(View v) {
            // The event carries the address bound last to this holder, which is the row the user
            // tapped.
            EventBus.getDefault().post(new AddrActivity.ChoiceAddressEvent(address));
        }
    }
}
