/*
 * setViewPager must come first: it binds the pager and picks the start page.
 * setOnPageChangeListener adds the listener that receives the forwarded events.
 */
package com.ixvitro.indicator;

import android.support.v4.view.ViewPager;

/**
 * A page indicator bound to a ViewPager; it takes the pager's page-change listener and passes the
 * events on to the one set here.
 */
public interface PageIndicator {

    void setViewPager(ViewPager pager, int initialPosition);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
