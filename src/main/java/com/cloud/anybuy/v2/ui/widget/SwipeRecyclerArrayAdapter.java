/*
 * Recycler adapter whose rows hold a SwipeLayout. When a row is bound, the parent binds it first,
 * then a swipe item manager tracks its open and closed state, and last a click listener goes on
 * the row's SwipeLayout so a tap reaches the adapter's item click listener. Subclasses supply the
 * SwipeLayout id for each position.
 */
package com.cloud.anybuy.v2.ui.widget;

import android.content.Context;
import android.view.View;

import com.jallalor.easyrecyclerview.adapter.BaseViewHolder;
import com.jallalor.easyrecyclerview.adapter.EditAbleRecyclerAdapter;
import com.jallalor.swipelayout.SwipeLayout;
import com.jallalor.swipelayout.manager.BaseSwipeItemManager;
import com.jallalor.swipelayout.interfaces.SwipeAdapterInterface;
import com.jallalor.swipelayout.interfaces.SwipeItemManagerInterface;

/**
 *
 * 可滑动菜单的item可以响应click事件
 *
 */
public abstract class SwipeRecyclerArrayAdapter<T> extends EditAbleRecyclerAdapter<T> implements SwipeAdapterInterface,SwipeItemManagerInterface {
    private SwipeItemManagerInterface itemManager = new BaseSwipeItemManager(this);

    public SwipeRecyclerArrayAdapter(Context context) {
        super(context);
    }

    @Override
    public void fillValues(View item, int position) {
        itemManager.fillValues(item, position);
    }

    @Override
    public void onBindItemViewHolder(final BaseViewHolder viewHolder, int position) {
        super.onBindItemViewHolder(viewHolder, position);

        fillValues(viewHolder.itemView, position);
        bindSwipeClick(viewHolder, position);
    }

    private void bindSwipeClick(final BaseViewHolder viewHolder, int position) {
        //该位置SwipeLayout的id
        int swipeLayoutRes = getSwipeLayoutResourceId(position);
        // If the row has no matching view, nothing is attached and the row gets no item click from
        // here.
        SwipeLayout swipeLayout = (SwipeLayout) viewHolder.itemView.findViewById(swipeLayoutRes);
        if (swipeLayout != null) {
            swipeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read when the row is tapped, not captured at bind time,
                        // and header rows are subtracted so the callback gets a data index: with
                        // two headers, adapter position 5 reports index 3.
                        itemClickListener.onItemClick(recyclerView, viewHolder, viewHolder.getAdapterPosition() - headers.size(),
                                getItemId(viewHolder.getAdapterPosition() - headers.size()));
                    }
                }
            });
        }
    }
}
