/*
 * Hosts the ring pager: a RingViewPage backed by MyRingFragmentAdapter, with a TabPageIndicator
 * above it. The constructor picks the first tab, which is page 1 by default, and onCreateView
 * wires the pager. The page listener tracks the selected index and stops playback on each page
 * change.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvitro.adapter.MyRingFragmentAdapter;
import com.ixvitro.indicator.PageIndicator;
import com.ixvitro.indicator.TabPageIndicator;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.views.RingViewPage;
import com.ixvitro.xuanling.R;

public class MyRingFragment extends BaseFragment {

    private static final int DEFAULT_VIEW_PAGE_INDEX = 1;

    private RingViewPage mPager;//viewPager控件
    private PageIndicator mIndicator;
    private int position;
    /**
     * Tab shown first: set by the one-argument constructor, otherwise DEFAULT_VIEW_PAGE_INDEX.
     */
    private int mViewPagerIndex = DEFAULT_VIEW_PAGE_INDEX;
    private MyRingFragmentAdapter mAdapter;


    public MyRingFragment() {

    }

    public MyRingFragment(int indexPad) {
        this.mViewPagerIndex = indexPad;
    }

    /**
     * 获取ViewPage控件
     * @return
     */
    public RingViewPage getViewPage() {
        return mPager;
    }

    /**
     * viewpage当前position
     * @return
     */
    public int getViewPagePosition() {
        return position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates through an inflater bound to Theme_PageIndicatorDefaults so the indicator gets
        // its tab style.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDefaults);
        LayoutInflater themedInflater = inflater.cloneInContext(ctw);
        View view = themedInflater.inflate(R.layout.my_ring_fram, null);
        mAdapter = new MyRingFragmentAdapter(getActivity(), getChildFragmentManager());
        mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        mPager = (RingViewPage) view.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        // The limit equals the adapter's page count, so each child page stays created while
        // swiping.
        mPager.setOffscreenPageLimit(mAdapter.getCount());
        // Selects mViewPagerIndex on the pager. The listener goes on the indicator, which receives
        // the pager's page changes.
        mIndicator.setViewPager(mPager, mViewPagerIndex);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Stores the index for getViewPagePosition and stops any playing ringtone, so
                // audio from the page left behind ends.
                MyRingFragment.this.position = position;
                PlayRingManager.stop();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

}
