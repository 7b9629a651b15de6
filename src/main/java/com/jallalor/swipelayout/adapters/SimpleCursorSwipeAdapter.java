/*
 * SimpleCursorAdapter base that hands each row view to a BaseSwipeItemManager after the superclass
 * builds it, so the swipe state follows the row's position. The constructor passes no context,
 * layout, cursor or columns, and subclasses supply getSwipeLayoutResourceId.
 */
package com.jallalor.swipelayout.adapters;

import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jallalor.swipelayout.manager.BaseSwipeItemManager;
import com.jallalor.swipelayout.interfaces.SwipeAdapterInterface;
import com.jallalor.swipelayout.interfaces.SwipeItemManagerInterface;

public abstract class SimpleCursorSwipeAdapter extends SimpleCursorAdapter implements SwipeAdapterInterface, SwipeItemManagerInterface {

    private SwipeItemManagerInterface itemManager = new BaseSwipeItemManager(this);

    protected SimpleCursorSwipeAdapter() {
        super(null, 0, null, null, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        itemManager.fillValues(view, position);
        return view;
    }
}
