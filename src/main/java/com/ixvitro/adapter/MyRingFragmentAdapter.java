/*
 * Supplies the my-rings tab's three fixed pages, pairing each position with the title at the same
 * index of TITLES; the page count is the array's length.
 */
package com.ixvitro.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvitro.fragment.ImportLocalFragment;
import com.ixvitro.fragment.MyDiyFragment;
import com.ixvitro.fragment.MyDownloadFragment;
import com.ixvitro.xuanling.R;

/**
 * The my-rings tab's pages: local music, downloaded rings and DIY rings (page 2).
 */
public class MyRingFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The order must match getItem's switch: local, then download, then DIY.
     */
    private static final int[] TITLES = { R.string.views_tab_local, R.string.views_tab_download,
            R.string.views_tab_diy };

    private Context mContext;

    public MyRingFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ImportLocalFragment();
            case 1:
                return new MyDownloadFragment();
            // Position 2 and anything beyond it give the DIY page.
            default:
                return new MyDiyFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Looks the title up through the Context given at construction; a position outside TITLES
        // throws.
        return mContext.getString(TITLES[position]);
    }
}
