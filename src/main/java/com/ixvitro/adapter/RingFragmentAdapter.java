/*
 * Maps each entry of an IndexContent list to a pager page, choosing the fragment class from the
 * entry's type constant and the title from its name. Theme, top and sort entries get their fixed
 * fragments with no arguments. Every other type becomes a RingFragment that loads by the entry's
 * id. The page count follows the list size, so an empty index gives no pages.
 */
package com.ixvitro.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvira.api.bean.IndexContent;
import com.ixvitro.fragment.RingFragment;
import com.ixvitro.fragment.SortFragment;
import com.ixvitro.fragment.ThemeFragment;
import com.ixvitro.fragment.TopFragment;
import com.ixvitro.utils.Constant;

import java.util.List;

/**
 * The ring tab's pages, one per entry of the home page's index content.
 */
public class RingFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The list object returned by the IndexContent; positions index it directly, with no offset.
     */
    private List<IndexContent.IndexContentInfo> mList;

    public RingFragmentAdapter(FragmentManager fm, IndexContent indexContent) {
        super(fm);
        mList = indexContent.getIndexInfoList();
    }

    @Override
    public Fragment getItem(int position) {
        IndexContent.IndexContentInfo info = mList.get(position);
        switch (info.getType()) {
            case Constant.IndexContentType.THEME:
                return new ThemeFragment();
            case Constant.IndexContentType.TOP:
                return new TopFragment();
            case Constant.IndexContentType.SORT:
                return new SortFragment();
            // Any type not matched above, unknown ones included, ends up here, so a new type shows
            // as a plain ring list until it gets its own case.
            default:
                Fragment fragment = new RingFragment();
                Bundle bundle = new Bundle();
                // The id is stored as a String under "id", so the receiving fragment has to read
                // it back with getString.
                bundle.putString("id", info.getId());
                fragment.setArguments(bundle);
                return fragment;
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).getName();
    }
}
