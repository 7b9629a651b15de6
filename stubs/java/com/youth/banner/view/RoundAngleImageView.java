// Stand-in for the youth banner library (com.youth.banner), which no registry serves: an ImageView
// with rounded corners on one side, the left or the right; setRound(0..1) takes the radius from
// none to half the shorter side.
package com.youth.banner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundAngleImageView extends ImageView {
    private final Path path = new Path();
    private boolean right;
    private float round;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftOrRight(boolean right) {
        this.right = right;
        invalidate();
    }

    public void setRound(float round) {
        this.round = round;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = round * Math.min(getWidth(), getHeight()) / 2;
        float[] radii = right ? new float[]{0, 0, r, r, r, r, 0, 0} : new float[]{r, r, 0, 0, 0, 0, r, r};
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
