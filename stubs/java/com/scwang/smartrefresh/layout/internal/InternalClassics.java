// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves: what
// ClassicsHeader and ClassicsFooter share, a row of a spinning wheel and a line of text that follows the
// state (pull, release, busy, done, failed), on the primary colour, in the accent colour.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Builds a header or footer row with a wheel and a title line. onMoving shows the pull or release
 * text until onStartAnimator switches to the busy text and starts the wheel. onFinish then stops
 * the wheel and shows the done or failed text. The busy flag keeps that text in place until the
 * offset is back at zero. Unlike the library, this stub has no turning arrow.
 */
@SuppressWarnings("unchecked")
public abstract class InternalClassics<T extends InternalClassics> extends LinearLayout implements RefreshInternal {
    protected final TextView mTitleText;
    protected final ImageView mProgressView;
    protected final ProgressDrawable mProgressDrawable = new ProgressDrawable();
    protected SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    /** pulling, release, busy, finished, failed */
    private final String[] texts;
    private boolean busy;

    protected InternalClassics(Context context, String... texts) {
        super(context);
        this.texts = texts;
        float dp = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * dp));
        mProgressView = new ImageView(context);
        mProgressView.setImageDrawable(mProgressDrawable);
        mProgressView.setVisibility(GONE);
        addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitleText = new TextView(context);
        mTitleText.setTextSize(16);
        mTitleText.setTextColor(0xff666666);
        mTitleText.setPadding((int) (10 * dp), 0, 0, 0);
        mTitleText.setText(texts[0]);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Background colour. */
    public T setPrimaryColorId(@ColorRes int colorId) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
        return (T) this;
    }

    /** Colour of the text and the wheel. */
    public T setAccentColorId(@ColorRes int colorId) {
        int color = ContextCompat.getColor(getContext(), colorId);
        mTitleText.setTextColor(color);
        mProgressDrawable.setColor(color);
        return (T) this;
    }

    public T setSpinnerStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return (T) this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (offset == 0) busy = false;
        if (!busy) mTitleText.setText(percent >= 1 ? texts[1] : texts[0]);
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        busy = true;
        mTitleText.setText(texts[2]);
        mProgressView.setVisibility(VISIBLE);
        mProgressDrawable.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        mProgressDrawable.stop();
        mProgressView.setVisibility(GONE);
        mTitleText.setText(success ? texts[3] : texts[4]);
        // This stub always returns 500 ms here, while the library returns a finish duration that
        // callers can set.
        return 500;
    }
}
