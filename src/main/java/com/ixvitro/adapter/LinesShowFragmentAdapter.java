/*
 * Builds the pager's pages from a LinesClass: page 0 is always the hot-works list, and page n
 * shows the class at index n-1 of the line-class list, so every lookup by position subtracts one.
 * Each lines page gets its class id through its arguments bundle. It loads that class's lines
 * through AsyncTaskManager when BaseFragment asks it to bind data, and shows their content as
 * plain text rows. The hot-works page instead reloads on every resume and hands its list straight
 * to a RingListView. Neither page does anything when a load fails, so whatever it showed before
 * stays.
 */
package com.ixvitro.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvira.api.bean.Lines;
import com.torvira.api.bean.LinesClass;
import com.torvira.api.bean.LinesShow;
import com.ixvitro.ApplicationContext;
import com.ixvitro.activities.LinesShowOperationActivity;
import com.ixvitro.fragment.BaseFragment;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.util.UiCommon;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page 0 lists the hot works; then one page per line class, listing the lines of its class: a tap
 * records with that line, a long press opens the screen that publishes a work on it.
 */
public class LinesShowFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Line classes in pager order, taken as they are from the LinesClass given to the constructor;
     * page n uses entry n-1.
     */
    private List<LinesClass.LinesClassInfo> mList;

    public LinesShowFragmentAdapter(FragmentManager fm, LinesClass linesClass) {
        super(fm);
        mList = linesClass.getLinesClassInfoList();
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is kept for the hot works, so the line classes start at page 1: with three
        // classes, page 3 shows mList.get(2).
        if (position == 0) {
            return new HotWorksFragment();
        }
        Fragment fragment = new LinesPageFragment();
        Bundle bundle = new Bundle();
        // The class id travels in the arguments under "id", which LinesPageFragment reads back
        // when it loads its lines.
        bundle.putInt("id", mList.get(position - 1).getLcid());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // One page more than there are classes, for the hot-works page; an empty class list still
        // gives one page.
        return mList.size() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same shift: page 0 uses a string resource, and later pages use the
        // name of class position-1.
        return position == 0 ? ApplicationContext.getInstance().getString(R.string.lines_show_hot)
                : mList.get(position - 1).getName();
    }

    public static class LinesPageFragment extends BaseFragment {

        /**
         * Starts empty and is later replaced by the loaded list; click positions index into it, so
         * it must stay in the same order as the text rows built from it.
         */
        private List<Lines.LinesInfo> mLines = new ArrayList<Lines.LinesInfo>();
        private ListView mListView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mListView = new ListView(getActivity());
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap opens the recording screen for the tapped line.
                    UiCommon.INSTANCE.showPersonalityRecordingActivity(getActivity(), mLines.get(position));
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // A long press opens LinesShowOperationActivity with the tapped line in the
                    // "info" extra; returning true stops the long press from also firing the
                    // click.
                    startActivity(new Intent(getActivity(), LinesShowOperationActivity.class)
                            .putExtra("info", mLines.get(position)));
                    return true;
                }
            });
            return mListView;
        }

        @Override
        public void bindDataToView() {
            super.bindDataToView();
            // Loads the lines of the class whose id getItem put in the arguments; the callback
            // writes into mListView, so this relies on onCreateView having run first.
            AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.LINES_LIST, getActivity(), new AsyncTaskManager.AsyncTaskListener() {
                @Override
                public void onSuccessListener(Object obj) {
                    // mLines is replaced before the adapter is set, so once the new rows show, the
                    // click handlers index the matching list.
                    mLines = ((Lines) obj).getLinesInfoList();
                    List<String> texts = new ArrayList<String>();
                    for (Lines.LinesInfo info : mLines) {
                        texts.add(info.getContent());
                    }
                    mListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1, texts));
                }

                @Override
                public void onFailListener(Object obj) {
                }
            }, getArguments().getInt("id"), 0, 100);
        }
    }

    /**
     * The hot works (task 11, lid 0: every line's works) as source-7 rows, whose 赞 button praises
     * the work. Loaded on every resume, so a work published meanwhile shows on return.
     */
    public static class HotWorksFragment extends BaseFragment {

        private RingListView mListView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mListView = new RingListView(getActivity());
            return mListView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloading on every resume rather than once means coming back from another screen
            // refreshes the list; a failed load leaves the old rows.
            AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.LINES_SHOW_LIST, getActivity(),
                    new AsyncTaskManager.AsyncTaskListener() {
                        @Override
                        public void onSuccessListener(Object obj) {
                            mListView.setAdapter(((LinesShow) obj).getLinesShowInfoList());
                        }

                        @Override
                        public void onFailListener(Object obj) {
                        }
                    }, 0, 0, 100);
        }
    }
}
