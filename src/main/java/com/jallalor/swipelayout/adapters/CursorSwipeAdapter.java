/*
 * Base for cursor-backed list adapters with swipe rows. It passes null for both context and cursor
 * to CursorAdapter and leaves the swipe methods to subclasses.
 */
package com.jallalor.swipelayout.adapters;

import android.support.v4.widget.CursorAdapter;

import com.jallalor.swipelayout.interfaces.SwipeAdapterInterface;
import com.jallalor.swipelayout.interfaces.SwipeItemManagerInterface;

public abstract class CursorSwipeAdapter extends CursorAdapter implements SwipeAdapterInterface, SwipeItemManagerInterface {

    protected CursorSwipeAdapter() {
        super(null, null);
    }
}
