// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no reachable
// registry serves. Only what MainActivity calls: a right-hand menu over the activity's content,
// opened by showMenu(); no touch dragging (TOUCHMODE_NONE); a tap on the visible content strip
// closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout mContent;
    private View mMenu;
    private int mBehindOffset;
    private boolean mOpen;
    private OnOpenedListener mOnOpenedListener;

    public interface OnOpenedListener {
        void onOpened();
    }

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    // Only RIGHT is used: the menu always sits at the right.
    public void setMode(int mode) {
    }

    // Only TOUCHMODE_NONE is used: no dragging is done at all.
    public void setTouchModeAbove(int mode) {
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        if (mMenu != null) {
            ((LayoutParams) mMenu.getLayoutParams()).leftMargin = offset;
            mMenu.requestLayout();
        }
    }

    // Only SLIDING_CONTENT is used: the activity's content moves into this view.
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            mContent.addView(child);
        }
        root.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        params.leftMargin = mBehindOffset;
        menu.setVisibility(mOpen ? VISIBLE : GONE);
        addView(menu, params);
    }

    public void showMenu() {
        if (mMenu == null || mOpen) {
            return;
        }
        mOpen = true;
        mMenu.setVisibility(VISIBLE);
        // The content jumps aside at once, whereas the library's showMenu slides it over with an
        // animation.
        mContent.setTranslationX(-(getWidth() - mBehindOffset));
        if (mOnOpenedListener != null) {
            mOnOpenedListener.onOpened();
        }
    }

    private void showContent() {
        mOpen = false;
        mMenu.setVisibility(GONE);
        mContent.setTranslationX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mOpen && ev.getX() < mBehindOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOpen && ev.getX() < mBehindOffset) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
