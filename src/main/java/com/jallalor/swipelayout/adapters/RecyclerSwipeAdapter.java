/*
 * RecyclerView adapter base that creates one BaseSwipeItemManager bound to itself. Subclasses
 * supply getSwipeLayoutResourceId and can call itemManager.fillValues when binding rows, so open
 * swipe rows are tracked by position.
 */
package com.jallalor.swipelayout.adapters;

import android.support.v7.widget.RecyclerView;

import com.jallalor.swipelayout.manager.BaseSwipeItemManager;
import com.jallalor.swipelayout.interfaces.SwipeAdapterInterface;
import com.jallalor.swipelayout.interfaces.SwipeItemManagerInterface;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements SwipeAdapterInterface, SwipeItemManagerInterface {

    public SwipeItemManagerInterface itemManager = new BaseSwipeItemManager(this);
}
