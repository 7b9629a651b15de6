/*
 * Shows PoiAddress items as rows with a name, an address and a check mark that appears on at most
 * one row. The selected index lives in the adapter. Each view holder reads it when bound, and
 * setSelectedPosition refreshes only the old and new rows, so the mark moves without rebinding the
 * whole list.
 */
package com.elbelio.baidu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.easyrecyclerview.adapter.BaseViewHolder;
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class AddressAdapter extends RecyclerArrayAdapter<PoiAddress> {
    /**
     * -1 means no row is selected. It never matches a data position, so every row starts with the
     * mark hidden.
     */
    private int selectedPosition = -1;

    public AddressAdapter(Context context) {
        super(context);
    }

    class AddressViewHolder extends BaseViewHolder<PoiAddress> {
        private TextView nameView, addressView;
        private ImageView chooseView;

        public AddressViewHolder(ViewGroup parent) {
            super(parent, R.layout.recycler_address);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            addressView = (TextView) itemView.findViewById(R.id.tvAddress);
            chooseView = (ImageView) itemView.findViewById(R.id.ivChoose);
        }

        @Override
        public void setData(PoiAddress address) {
            super.setData(address);
            if (address != null) {
                nameView.setText(address.getName());
                addressView.setText(address.getAddress());
                if (selectedPosition == getDataPosition()) {
                    // INVISIBLE rather than GONE keeps the row's layout the same whether or not it
                    // is chosen.
                    chooseView.setVisibility(View.VISIBLE);
                } else {
                    chooseView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Out-of-range indices, including -1, are skipped, so notifyItemChanged is never called
        // for a row that does not exist. For example, moving from -1 to 3 refreshes only row 3,
        // and moving from 3 to 3 refreshes row 3 twice.
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(parent);
    }
}
