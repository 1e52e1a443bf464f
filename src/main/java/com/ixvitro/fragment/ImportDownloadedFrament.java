/*
 * Lists downloaded rings, 20 per page, through the RING_LIST task with the fixed first argument
 * "345". bindDataToView loads the first page, and the footer loads the next page starting at the
 * current adapter size. Each received item is tagged with ring source 6 before reaching the list.
 */
package com.ixvitro.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvira.api.bean.Ring;
import com.ixvitro.db.DownloadDBHelper;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.RingListView;

import java.util.List;

/**
 * <p>
 * Description:导入本地音频界面的已下载
 * </p>
 *
 */
public class ImportDownloadedFrament extends BaseFragment {

    private RingListView mListView;
    /**
     * Readable database held from onCreateView until onDestroyView closes it.
     */
    private SQLiteDatabase mDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new RingListView(getActivity());
        // Creating this page clears ImportDiyFragment's flag.
        ImportDiyFragment.isImportDiyFragment = false;
        mDB = new DownloadDBHelper(getActivity()).getReadableDatabase();
        mListView.setFooterListener(new BaseListView.FooterListener() {
            @Override
            public void onClick() {
                getData("", mListView.getAdapterList().size(), 20, false);
            }
        });
        return mListView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDB.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops any preview left playing when this page resumes.
        PlayRingManager.stop();

    }

    @Override
    public void bindDataToView() {
        super.bindDataToView();
        getData("", 0, 20, false);
    }

    private void getData(String channelId, final int start, final int length, final boolean isSpecial) {
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.RING_LIST, getActivity(), new AsyncTaskManager.AsyncTaskListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccessListener(Object object) {
                Ring ring = (Ring) object;
                boolean isFooterView = false;
                // isFooterView is passed to setAdapter to tell pages after the first from the
                // initial load.
                if (start != 0) {
                    isFooterView = true;
                }
                // Footer is shown while more items remain: start 20, length 20 and total 55 give
                // 40 < 55, so it shows; start 40 gives 60, so it hides.
                if (start + length < ring.getTotalCount()) {
                    mListView.showFootView(true);
                } else {
                    mListView.showFootView(false);
                }
                List<Ring.RingInfo> oList = ring.getRingInfoList();
                for (Ring.RingInfo info : oList) {
                    info.setRingSource(6);
                }
                mListView.setAdapter(oList, isFooterView, ring.getTotalCount());
            }

            @Override
            public void onFailListener(Object object) {
            }
        }, new Object[]{"345", start, length, isSpecial});
    }

}
