/*
 * Adds nothing to ViewPager beyond the two constructors used from code and from layout inflation.
 */
package com.ixvitro.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager the pager fragments declare as R.id.pager.
 */
public class RingViewPage extends ViewPager {

    public RingViewPage(Context context) {
        super(context);
    }

    public RingViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
