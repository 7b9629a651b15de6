// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves: the
// spinning "loading" wheel of twelve spokes, in one colour, turning while it is started.
package com.scwang.smartrefresh.layout.internal;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Draws twelve spokes around the centre of its bounds, each fainter than the spoke after it. While
 * started, a looping one-second animator turns the spokes 30 degrees per step and redraws.
 * setAlpha scales every spoke from the paint's alpha, and the paint's alpha is put back after each
 * draw.
 */
public class ProgressDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofInt(0, 12);
    private final int size = (int) (20 * Resources.getSystem().getDisplayMetrics().density);
    private int step;

    public ProgressDrawable() {
        paint.setColor(0xffaaaaaa);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            step = (int) a.getAnimatedValue() % 12;
            invalidateSelf();
        });
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        int alpha = paint.getAlpha();
        paint.setStrokeWidth(r / 6);
        canvas.save();
        canvas.translate(b.exactCenterX(), b.exactCenterY());
        canvas.rotate(step * 30);
        for (int i = 0; i < 12; i++) {
            // the spoke ahead is the darkest, the ones behind fade out
            paint.setAlpha(alpha * (i + 1) / 12);
            canvas.drawLine(0, -r / 2, 0, -r + r / 12, paint);
            canvas.rotate(30);
        }
        canvas.restore();
        paint.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!animator.isRunning()) animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
