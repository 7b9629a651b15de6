/*
 * Reserves height pixels under every row and paints a line of the colour in that space. The line
 * spans the list's padded edges, inset further by paddingLeft and paddingRight.
 */
package com.jallalor.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given colour and height under every row of a vertical list, inset by the paddings.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height, paddingLeft, paddingRight;

    public DividerDecoration(int color, int height) {
        this(color, height, 0, 0);
    }

    public DividerDecoration(int color, int height, int paddingLeft, int paddingRight) {
        paint.setColor(color);
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, so every row, the last one included, gets its line below it and
        // nothing is added above.
        outRect.bottom = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingLeft, right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Each line follows its child's laid-out bottom. For example, a row ending at 120 with
            // height 2 gets a line from 120 to 122.
            int top = parent.getChildAt(i).getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
