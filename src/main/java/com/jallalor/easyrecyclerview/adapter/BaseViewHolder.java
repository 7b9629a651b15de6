package com.jallalor.easyrecyclerview.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a RecyclerArrayAdapter; subclasses show their item in setData.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {
    /**
     * Set on every bind, so the data position follows the adapter's current headers.
     */
    RecyclerArrayAdapter<?> owner;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        this(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    public void setData(M data) {
    }

    /**
     * The index of this row's item in the adapter's data, i.e. its adapter position less the headers.
     */
    public int getDataPosition() {
        return getAdapterPosition() - (owner == null ? 0 : owner.headers.size());
    }

    protected Context getContext() {
        return itemView.getContext();
    }
}
