/*
 * Lays the bottom views against the right padding edge and the surface at the left padding plus
 * offset, and moves only the surface as offset changes. Drags and the animated open and close all
 * go through moveTo, which tracks the CLOSE, OPEN and MIDDLE status and fires the listeners. drag
 * runs from both onInterceptTouchEvent and onTouchEvent, so a sideways move is taken from the
 * children once it passes the slop.
 */
package com.jallalor.swipelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose surface view (its last child) is dragged to the left to show the bottom view (its
 * first child, laid under the right edge), e.g. the row's buttons. The bottom view takes touches
 * only while it shows; a tap on the surface clicks this layout.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * onStartOpen / onStartClose: the surface leaves the closed / open place; onOpen / onClose: it
     * reached it; onUpdate: it moved to leftOffset; onHandRelease: the drag ended.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    /**
     * Called after every layout of the SwipeLayout.
     */
    public interface OnLayout {
        void onLayout(SwipeLayout layout);
    }

    private static final int CLOSE = 0, OPEN = 1, MIDDLE = 2;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<OnLayout> onLayoutListeners = new ArrayList<>();
    private final int touchSlop;
    /**
     * The surface's left offset: 0 when closed, minus the bottom view's width when open.
     */
    private int offset, status = CLOSE;
    private float downX, downY;
    private int downOffset;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void addOnLayoutListener(OnLayout listener) {
        onLayoutListeners.add(listener);
    }

    public void open(boolean smooth, boolean notify) {
        slideTo(-dragDistance(), smooth, notify);
    }

    public void close() {
        close(true, true);
    }

    public void close(boolean smooth, boolean notify) {
        slideTo(0, smooth, notify);
    }

    private int dragDistance() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    private void slideTo(int target, boolean smooth, final boolean notify) {
        if (animator != null) {
            animator.cancel();
        }
        if (!smooth || offset == target) {
            moveTo(target, notify);
            return;
        }
        // The animator produces integer offsets from the current one to target over 200 ms, and
        // each frame goes through moveTo with the same notify.
        animator = ValueAnimator.ofInt(offset, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue(), notify);
            }
        });
        animator.start();
    }

    private void moveTo(int left, boolean notify) {
        // Status is derived from the new offset. With a 180 px bottom view, -180 is OPEN, 0 is
        // CLOSE and -90 is MIDDLE.
        int now = left == 0 ? CLOSE : left == -dragDistance() ? OPEN : MIDDLE;
        // Nothing moves or fires when neither the offset nor the status changed, so repeated moves
        // at a clamped edge stay silent.
        if (left == offset && now == status) {
            return;
        }
        // Only the surface, the last child, shifts, and only by the difference from the old
        // offset; the bottom views stay where onLayout put them.
        getChildAt(getChildCount() - 1).offsetLeftAndRight(left - offset);
        offset = left;
        showBottom();
        if (notify) {
            // The loop runs over a copy, so a listener may add listeners while it is called. For
            // each listener the start callback comes before onUpdate and the arrival callback
            // after it, so one jump from closed to open fires onStartOpen, onUpdate and then
            // onOpen.
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                if (status == CLOSE && now != CLOSE) {
                    listener.onStartOpen(this);
                } else if (status == OPEN && now != OPEN) {
                    listener.onStartClose(this);
                }
                listener.onUpdate(this, left, 0);
                if (now == OPEN && status != OPEN) {
                    listener.onOpen(this);
                } else if (now == CLOSE && status != CLOSE) {
                    listener.onClose(this);
                }
            }
        }
        status = now;
    }

    private void showBottom() {
        for (int i = 0; i < getChildCount() - 1; i++) {
            // The bottom views are made invisible rather than gone while closed, so they keep the
            // width dragDistance reads but take no touches.
            getChildAt(i).setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = getPaddingLeft(), t = getPaddingTop(), r = right - left - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The surface starts at the left padding plus offset, so a new layout pass keeps an
            // open row open.
            int x = i == getChildCount() - 1 ? l + offset : r - child.getMeasuredWidth();
            child.layout(x, t, x + child.getMeasuredWidth(), t + child.getMeasuredHeight());
        }
        showBottom();
        for (OnLayout listener : onLayoutListeners) {
            listener.onLayout(this);
        }
    }

    /**
     * Past the touch slop a mostly sideways move drags the surface; the release settles it open
     * when more than half of the bottom view shows, closed otherwise.
     */
    private boolean drag(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag starts only when horizontal travel passes the slop and is larger than
                // vertical travel, which leaves vertical scrolls to the parent.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // The start point is reset here so the surface does not jump by the slop
                    // distance when the drag begins.
                    downX = ev.getX();
                    downOffset = offset;
                    if (animator != null) {
                        animator.cancel();
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (dragging) {
                    // The offset is clamped to the range from -dragDistance to 0. With a width of
                    // 180, downOffset 0 and dx -250, the result is -180; any rightward dx gives 0.
                    moveTo(Math.max(-dragDistance(), Math.min(0, downOffset + (int) dx)), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    for (SwipeListener listener : swipeListeners) {
                        listener.onHandRelease(this, velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
                    }
                    // The row settles open once more than half of the bottom view shows. With a
                    // width of 180, offset -100 is below -90 and opens, while -80 closes.
                    slideTo(offset < -dragDistance() / 2 ? -dragDistance() : 0, true, true);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Returning true from the start of a drag makes the intercept take the rest of the gesture
        // from the children.
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = dragging;
        if (drag(ev) && !wasDragging) {
            // the press that began as a tap is called off
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            // This cancel clears the pressed state left by the earlier press, so that press does
            // not later count as a click on the layout.
            super.onTouchEvent(cancel);
            cancel.recycle();
        } else if (!wasDragging) {
            // Until a drag starts, events go to FrameLayout's own handling, so a tap clicks the
            // layout; during a drag they do not.
            super.onTouchEvent(ev);
        }
        return true;
    }
}
