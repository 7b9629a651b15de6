/*
 * Tracks which rows of a list hold an open SwipeLayout and restores that state when views are
 * recycled. fillValues attaches a swipe listener and a layout listener to each row's SwipeLayout
 * once, keeps them in a SwipeHolder tag, and on later binds only updates their position. The swipe
 * listener records opens and closes by position, and in Single mode closes the other layouts. The
 * layout listener opens or closes its layout on each layout pass by asking isOpen.
 */
package com.jallalor.swipelayout.manager;

import android.view.View;

import com.jallalor.swipelayout.SimpleSwipeListener;
import com.jallalor.swipelayout.SwipeLayout;
import com.jallalor.swipelayout.interfaces.SwipeAdapterInterface;
import com.jallalor.swipelayout.interfaces.SwipeItemManagerInterface;
import com.jallalor.swipelayout.util.Attributes;

import java.util.HashSet;
import java.util.Set;

public class BaseSwipeItemManager implements SwipeItemManagerInterface {

    public final int invalidPosition = -1;
    protected SwipeAdapterInterface adapterInterface;
    /**
     * Single keeps one open position in openPosition; Multiple keeps a set in openPositions.
     * Nothing in this class changes the mode.
     */
    private Attributes.Mode mode = Attributes.Mode.Single;
    protected int openPosition = invalidPosition;
    protected Set<Integer> openPositions = new HashSet<>();
    /**
     * Holds every layout bound so far, open or closed, each added on its first bind;
     * closeAllExcept walks this set.
     */
    protected Set<SwipeLayout> openLayouts = new HashSet<>();

    /**
     * create a swipe manager.
     *
     */
    public BaseSwipeItemManager(SwipeAdapterInterface swipeAdapterInterface) {
        if (swipeAdapterInterface == null) {
            throw new IllegalArgumentException("SwipeAdapterInterface can not be null");
        }
        this.adapterInterface = swipeAdapterInterface;
    }

    @Override
    public void fillValues(View convertView, int position) {
        // The resource id is also used as the tag key, so the holder is found on the same layout
        // it was created for.
        int resId = adapterInterface.getSwipeLayoutResourceId(position);
        SwipeLayout swipeLayout = convertView.findViewById(resId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }

        // The tag marks a layout that is already wired up; without this check, a recycled row
        // would collect another pair of listeners on each bind. For example, binding the same row
        // view to position 2 and then 7 creates the listeners once and then sets their position to
        // 7.
        if (swipeLayout.getTag(resId) == null) {
            PositionUpdateListener updateListener = new PositionUpdateListener(position);
            ItemSwipeListener swipeListener = new ItemSwipeListener(position);
            swipeLayout.addSwipeListener(swipeListener);
            swipeLayout.addOnLayoutListener(updateListener);
            swipeLayout.setTag(resId, new SwipeHolder(position, swipeListener, updateListener));
            openLayouts.add(swipeLayout);
        } else {
            SwipeHolder swipeHolder = (SwipeHolder) swipeLayout.getTag(resId);
            swipeHolder.swipeListener.setPosition(position);
            swipeHolder.updateListener.setPosition(position);
            swipeHolder.position = position;
        }
    }

    /**
     * closes every bound layout except the given one.
     */
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout s : openLayouts) {
            // Compared by reference, so only the exact layout passed in is left as it is.
            if (s != layout) {
                s.close();
            }
        }

    }

    public boolean isOpen(int position) {
        // For example, in Single mode with openPosition 4, isOpen(4) is true and any other
        // position is false; -1 means no row is open.
        if (mode == Attributes.Mode.Multiple) {
            return openPositions.contains(position);
        } else {
            return openPosition == position;
        }
    }

    /**
     * Stored as the layout's tag so that a rebind reaches the same listeners.
     */
    class SwipeHolder {
        ItemSwipeListener swipeListener;
        PositionUpdateListener updateListener;
        int position;

        SwipeHolder(int position, ItemSwipeListener swipeListener, PositionUpdateListener updateListener) {
            this.swipeListener = swipeListener;
            this.updateListener = updateListener;
            this.position = position;
        }
    }

    class ItemSwipeListener extends SimpleSwipeListener {

        private int position;

        ItemSwipeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple) {
                openPositions.remove(position);
            } else {
                openPosition = invalidPosition;
            }
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            // In Single mode, the other rows close as soon as this one starts opening, not only
            // when it finishes.
            if (mode == Attributes.Mode.Single) {
                closeAllExcept(layout);
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (mode == Attributes.Mode.Multiple) {
                openPositions.add(position);
            } else {
                // Single mode closes the others again on completion, then records this position as
                // the only open one.
                closeAllExcept(layout);
                openPosition = position;
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

    }

    class PositionUpdateListener implements SwipeLayout.OnLayout {
        private int position;

        PositionUpdateListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onLayout(SwipeLayout swipeLayout) {
            if (isOpen(position)) {
                swipeLayout.open(false, false);
            } else {
                swipeLayout.close(false, false);
            }
        }
    }
}
