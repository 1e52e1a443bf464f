package com.ixvitro.adapter;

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
import com.ixvitro.fragment.BaseFragment;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.util.UiCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per line class; a page lists the lines of its class and a tap records with that line.
 */
public class LinesShowFragmentAdapter extends FragmentPagerAdapter {

    private List<LinesClass.LinesClassInfo> mList;

    public LinesShowFragmentAdapter(FragmentManager fm, LinesClass linesClass) {
        super(fm);
        mList = linesClass.getLinesClassInfoList();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new LinesPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", mList.get(position).getLcid());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).getName();
    }

    public static class LinesPageFragment extends BaseFragment {

        private List<Lines.LinesInfo> mLines = new ArrayList<Lines.LinesInfo>();
        private ListView mListView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mListView = new ListView(getActivity());
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UiCommon.INSTANCE.showPersonalityRecordingActivity(getActivity(), mLines.get(position));
                }
            });
            return mListView;
        }

        @Override
        public void bindDataToView() {
            super.bindDataToView();
            AsyncTaskManager.getInstance().executeTask(10, getActivity(), new AsyncTaskManager.AsyncTaskListener() {
                @Override
                public void onSuccessListener(Object obj) {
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
}
