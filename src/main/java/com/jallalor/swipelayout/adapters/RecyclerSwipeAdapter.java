package com.jallalor.swipelayout.adapters;

import android.support.v7.widget.RecyclerView;

import com.jallalor.swipelayout.a.BaseSwipeItemManager;
import com.jallalor.swipelayout.b.SwipeAdapterInterface;
import com.jallalor.swipelayout.b.SwipeItemManagerInterface;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements SwipeAdapterInterface, SwipeItemManagerInterface {

    /**
     * Created during field initialization, so `this` is handed over before subclass constructors
     * run.
     */
    public SwipeItemManagerInterface itemManager = new BaseSwipeItemManager(this);
}
