/*
 * Supplies the Me tab's three fixed pages; the titles come from the TITLES string resources, in
 * the same order as the pages getItem returns.
 */
package com.ixvitro.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixvitro.bean.ContactInfo;
import com.ixvitro.fragment.ContactFragment;
import com.ixvitro.fragment.CrbtManageFragment;
import com.ixvitro.fragment.DefaultRingFragment;
import com.ixvitro.xuanling.R;

/**
 * The Me tab's pages: ring friends, my default rings (contact 0) and crbt management.
 */
public class MeFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Both the page count and the titles come from this array, so a page added to getItem needs an
     * entry here too.
     */
    private static final int[] TITLES = { R.string.views_tab_friend, R.string.views_tab_default,
            R.string.views_tab_crbt };

    private Context mContext;

    public MeFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ContactFragment();
            case 1:
                Fragment fragment = new DefaultRingFragment();
                Bundle bundle = new Bundle();
                // A newly built ContactInfo holds only default field values: no name, and an empty
                // phone list.
                bundle.putSerializable("info", new ContactInfo());
                fragment.setArguments(bundle);
                return fragment;
            // Any position past 1 falls through to crbt management, so only positions below
            // TITLES.length are expected.
            default:
                return new CrbtManageFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must lie within TITLES, or the array lookup throws.
        return mContext.getString(TITLES[position]);
    }
}
