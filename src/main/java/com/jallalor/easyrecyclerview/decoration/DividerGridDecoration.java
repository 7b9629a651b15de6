/*
 * Adds right and bottom pixels of space after every grid cell and fills both gaps with the colour,
 * so neighbouring cells are split by lines of those widths.
 */
package com.jallalor.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps of the given colour right of and under every cell of a grid.
 */
public class DividerGridDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int right, bottom;

    public DividerGridDecoration(int color, int right, int bottom) {
        paint.setColor(color);
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip runs down past the cell's bottom by the bottom gap, so it fills the
            // corner where the two gaps meet. For example, a cell at (0,0)-(100,100) with both
            // gaps 4 gets the strip (100,0)-(104,104).
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + right, child.getBottom() + bottom, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + bottom, paint);
        }
    }
}
