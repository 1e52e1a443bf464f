/*
 * Lays its children side by side, each at the view's full size, and shows one at a time by
 * scrolling. A horizontal move past touch slop makes onInterceptTouchEvent take the gesture.
 * onTouchEvent then drags within bounds and, on release, picks a screen by fling velocity or
 * nearness. scrollToScreen starts a Scroller animation that computeScroll advances frame by frame,
 * and it reports a changed screen to the listener.
 */
package com.ixvitro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager showing each child at full width; it snaps to screens and flings.
 */
public class WorkspaceView extends ViewGroup {

    public interface OnScreenChangeListener {
        void onScreenChanged(int currentScreen);
    }

    /**
     * Pixels per second, the unit that computeCurrentVelocity(1000) produces. A slower release
     * snaps to the nearest screen instead of flipping one.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mCurrentScreen;
    private int mTouchAction = MotionEvent.ACTION_UP;
    private int mTouchSlop;
    private float mLastX, mDownX;
    private boolean mDragging;
    private OnScreenChangeListener mListener;

    public WorkspaceView(Context context) {
        this(context, null);
    }

    public WorkspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * The last touch action; ACTION_UP while no finger is down.
     */
    public int getTouchAction() {
        return mTouchAction;
    }

    public void setOnScreenChangeListener(OnScreenChangeListener listener) {
        mListener = listener;
    }

    public void scrollToScreen(int screen) {
        // Clamped to existing screens: with 3 children, 5 becomes 2 and -1 becomes 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int dx = screen * getWidth() - getScrollX();
        // The duration in milliseconds grows with distance: one screen of 720 pixels takes 720 * 2
        // + 100 = 1540.
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2 + 100);
        invalidate();
        // The listener hears of the change when the animation starts, not when it ends.
        if (screen != mCurrentScreen) {
            mCurrentScreen = screen;
            if (mListener != null) {
                mListener.onScreenChanged(screen);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i starts at i times the width, so at 720 wide child 2 spans 1440 to 2160.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a size change with no animation running, the scroll offset jumps to the current
        // screen at the new width.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        // Called while drawing. Each step moves the content and asks for another frame until the
        // Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // CANCEL is stored as UP so that getTouchAction reports no finger once a parent takes the
        // gesture away.
        mTouchAction = action == MotionEvent.ACTION_CANCEL ? MotionEvent.ACTION_UP : action;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A finger landing while the pages still move starts a drag at once, and
                // onTouchEvent then stops the animation.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Restarting from here keeps the content from jumping by the slop distance.
                    mLastX = ev.getX();
                    // Ancestors are told not to take the gesture back once this view owns the
                    // drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int max = (getChildCount() - 1) * getWidth();
                int x = getScrollX() + (int) (mLastX - ev.getX());
                // The content follows the finger but stays between the first and last screen: 3
                // children at 720 wide allow 0 to 1440.
                scrollTo(Math.max(0, Math.min(x, max)), 0);
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                // Positive when the finger moves right, which leads back to the previous screen.
                float velocity = mVelocityTracker.getXVelocity();
                // A fling moves exactly one screen from the current one, however far the drag
                // went.
                if (velocity > SNAP_VELOCITY && mCurrentScreen > 0) {
                    scrollToScreen(mCurrentScreen - 1);
                } else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                    scrollToScreen(mCurrentScreen + 1);
                } else if (getWidth() > 0) {
                    // Picks the nearest screen by rounding: a scroll of 1000 at width 720 gives
                    // (1000 + 360) / 720 = 1, and 1100 gives 2. The width check avoids dividing by
                    // zero before layout.
                    scrollToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
        }
        return true;
    }
}
