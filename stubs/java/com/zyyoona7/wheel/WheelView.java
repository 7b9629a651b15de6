// Stand-in for zyyoona7's WheelView 1.x (com.zyyoona7.wheel.WheelView), which no registry serves: a
// vertical wheel of items (their toString) with the selected one in the middle band. A drag scrolls it,
// a fling spins it, a tap on an item brings that item to the middle, and it always comes to rest on an
// item. With the sound effect on, each item passing the middle plays the sound resource (SoundPool).
package com.zyyoona7.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.support.annotation.RawRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the wheel's turn in mScrollOffsetY and works out the selected position from it in
 * scrollTo. Every drag, tap and fling passes through scrollTo, and taps and flings do so through
 * an animator that ends on an item's place. onDraw places the items around the middle from that
 * offset. The sound pool is loaded on attach or when a resource is set, and released on detach.
 * Unlike the library, this stub tells no listener when the selection changes.
 */
public class WheelView<T> extends View {
    /**
     * Five rows always show in this stub; the library lets setVisibleItems change that count.
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<T> mDataList = new ArrayList<>();
    private int mSelectedItemPosition;
    /** How far the wheel is turned, in pixels: item i sits in the middle when it is i * mItemHeight. */
    private int mScrollOffsetY;
    private final int mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller mScroller;
    private ValueAnimator mAnimator;
    private VelocityTracker mTracker;
    private final int mTouchSlop, mMinFling, mMaxFling;
    private float mDownY, mLastY;
    private boolean mMoved;

    private boolean mSoundEffect;
    @RawRes
    private int mSoundEffectResource;
    private SoundPool mSoundPool;
    private int mSoundId;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Item height is a fixed 40 dp here, while the library works it out from the text size and
        // line spacing.
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setData(List<T> dataList) {
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        setSelectedItemPosition(Math.min(mSelectedItemPosition, Math.max(0, mDataList.size() - 1)));
    }

    public int getSelectedItemPosition() {
        return mSelectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        if (position < 0 || (position >= mDataList.size() && position != 0)) return;
        stopScrolling();
        mSelectedItemPosition = position;
        mScrollOffsetY = position * mItemHeight;
        invalidate();
    }

    public T getSelectedItemData() {
        return mSelectedItemPosition < mDataList.size() ? mDataList.get(mSelectedItemPosition) : null;
    }

    public boolean isSoundEffect() {
        return mSoundEffect;
    }

    public void setSoundEffect(boolean isSoundEffect) {
        mSoundEffect = isSoundEffect;
    }

    public void setSoundEffectResource(@RawRes int rawResId) {
        mSoundEffectResource = rawResId;
        releaseSound();
        loadSound();
    }

    private void loadSound() {
        if (mSoundEffectResource == 0) return;
        mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
        mSoundId = mSoundPool.load(getContext(), mSoundEffectResource, 1);
    }

    private void releaseSound() {
        if (mSoundPool != null) mSoundPool.release();
        mSoundPool = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSoundPool == null) loadSound();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
        releaseSound();
    }

    private int maxOffset() {
        return Math.max(0, mDataList.size() - 1) * mItemHeight;
    }

    /** Turns the wheel to offset (kept within the items) and selects the item that is then in the middle. */
    private void scrollTo(int offset) {
        mScrollOffsetY = Math.max(0, Math.min(maxOffset(), offset));
        int position = Math.round(mScrollOffsetY / (float) mItemHeight);
        if (position != mSelectedItemPosition) {
            mSelectedItemPosition = position;
            if (mSoundEffect && mSoundPool != null) mSoundPool.play(mSoundId, 1f, 1f, 1, 0, 1f);
        }
        invalidate();
    }

    private void smoothScrollToPosition(int position) {
        animateTo(position * mItemHeight, 250);
    }

    /** Turns the wheel to offset (an item's place) over duration ms, slowing down to a stop. */
    private void animateTo(int offset, int duration) {
        stopScrolling();
        mAnimator = ValueAnimator.ofInt(mScrollOffsetY, Math.max(0, Math.min(maxOffset(), offset)));
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue()));
        mAnimator.start();
    }

    private void stopScrolling() {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mTracker == null) mTracker = VelocityTracker.obtain();
        mTracker.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                mDownY = mLastY = e.getY();
                mMoved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getY() - mDownY) > mTouchSlop) mMoved = true;
                if (mMoved) scrollTo(mScrollOffsetY + (int) (mLastY - e.getY()));
                mLastY = e.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracker.computeCurrentVelocity(1000, mMaxFling);
                int velocity = (int) mTracker.getYVelocity();
                if (!mMoved && e.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap: the item under the finger comes to the middle
                    smoothScrollToPosition(mSelectedItemPosition + Math.round((e.getY() - getHeight() / 2f) / mItemHeight));
                } else if (Math.abs(velocity) > mMinFling) {
                    // the scroller only works out where, and how long, the fling goes
                    mScroller.fling(0, mScrollOffsetY, 0, -velocity, 0, 0, 0, maxOffset());
                    mScroller.forceFinished(true);
                    animateTo(Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight, mScroller.getDuration());
                } else {
                    smoothScrollToPosition(mSelectedItemPosition);
                }
                mTracker.recycle();
                mTracker = null;
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        float density = getResources().getDisplayMetrics().density;
        mPaint.setColor(0xffdddddd);
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
        int first = Math.max(0, mSelectedItemPosition - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(mDataList.size() - 1, mSelectedItemPosition + VISIBLE_ITEMS / 2 + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * mItemHeight - mScrollOffsetY;
            boolean selected = i == mSelectedItemPosition;
            mPaint.setColor(selected ? 0xff000000 : 0xff888888);
            mPaint.setTextSize((selected ? 17 : 15) * density);
            canvas.drawText(String.valueOf(mDataList.get(i)), centerX, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }
}
