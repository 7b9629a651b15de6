/*
 * Gives the view id of the SwipeLayout inside the row at a position.
 */
package com.jallalor.swipelayout.interfaces;

public interface SwipeAdapterInterface {

  int getSwipeLayoutResourceId(int position);
}
