package com.jallalor.swipelayout;

/**
 * No-op implementation of every callback, so subclasses override only the ones they need.
 */
public class SimpleSwipeListener implements SwipeLayout.i {
    @Override
    public void a(SwipeLayout layout){}

    @Override
    public void a(SwipeLayout layout,float xvel,float yvel){}

    @Override
    public void a(SwipeLayout layout,int left ,int top){}

    @Override
    public void c(SwipeLayout layout) {}

    @Override
    public void d(SwipeLayout layout){}


    @Override
    public void b(SwipeLayout layout){}

}
