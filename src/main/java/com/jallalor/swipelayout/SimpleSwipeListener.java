/*
 * Gives empty bodies for six SwipeLayout.SwipeListener callbacks, so a subclass overrides only the
 * events it needs, as the item manager's listener does with open and close.
 */
package com.jallalor.swipelayout;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
    @Override
    public void onStartOpen(SwipeLayout layout){}

    @Override
    public void onHandRelease(SwipeLayout layout,float xvel,float yvel){}

    @Override
    public void onUpdate(SwipeLayout layout,int left ,int top){}

    @Override
    public void onStartClose(SwipeLayout layout) {}

    @Override
    public void onClose(SwipeLayout layout){}


    @Override
    public void onOpen(SwipeLayout layout){}

}
