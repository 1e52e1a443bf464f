/*
 * A horizontal tab strip kept in step with a ViewPager. setViewPager inflates one TextView per
 * adapter page into a LinearLayout and registers the strip as the pager's listener. Page changes,
 * from swipes or tab taps, arrive in onPageSelected, which recolors the tabs, centers the chosen
 * one and forwards the event. The other two events are only forwarded. Call setViewPager after the
 * pager has its adapter.
 */
package com.ixvitro.indicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.xuanling.R;

/**
 * One tab per page title; a tap on a tab shows its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator, ViewPager.OnPageChangeListener {

    private LinearLayout mTabLayout;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport lets the tabs fill the full width when there are too few to scroll.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager pager, int initialPosition) {
        mPager = pager;
        // This replaces any listener already set on the pager. Outside code must use
        // setOnPageChangeListener here to keep hearing page events.
        pager.setOnPageChangeListener(this);
        // Earlier tabs are dropped, so calling again with a new adapter rebuilds the strip.
        mTabLayout.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.views_tab, mTabLayout, false);
            tab.setText(pager.getAdapter().getPageTitle(i));
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only changes the pager; the coloring follows from the resulting
                    // onPageSelected.
                    mPager.setCurrentItem(index);
                }
            });
            mTabLayout.addView(tab);
        }
        pager.setCurrentItem(initialPosition);
        // The tab is selected directly because setting the item the pager already shows sends no
        // selection event.
        selectTab(initialPosition);
    }

    /**
     * The listener is told the page shown now, as it may have been set after the first page.
     */
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
        if (mPager != null) {
            // Only this listener is told; the tabs are not recolored by this call.
            listener.onPageSelected(mPager.getCurrentItem());
        }
    }

    private void selectTab(int position) {
        int selectedColor = getResources().getColor(R.color.theme_color);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            // Selected state and text color follow the position; all other tabs turn gray.
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? selectedColor : Color.GRAY);
        }
        View tab = mTabLayout.getChildAt(position);
        if (tab != null) {
            // Centers the tab. With left 300, width 100 and a strip width of 500, the scroll goes
            // to 300 - 200 = 100, so the tab sits at 200..300 in view.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
