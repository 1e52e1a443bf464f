/*
 * Shows the user's DIY rings on one page of the import screen, or a server ring list when the host
 * ImportActivity reports type 3. bindDataToView picks the branch and fills the RingListView made
 * in onCreateView. Both branches go through AsyncTaskManager and set the adapter from its
 * callbacks, so the view must exist before binding.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvira.api.bean.Ring;
import com.ixvitro.activities.ImportActivity;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.views.listviews.RingListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入界面的DIY页: 我的DIY铃声(云端和本地); 选背景音乐时为服务器的DIY背景
 */
public class ImportDiyFragment extends BaseFragment {
    /**
     * Static, so it is shared by every instance; it is set true each time a view is created here.
     */
    public static boolean isImportDiyFragment;
    private RingListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new RingListView(getActivity());
        isImportDiyFragment = true;
        return mListView;
    }

    @Override
    public void bindDataToView() {
        super.bindDataToView();
        // The cast assumes the host is ImportActivity. Type 3 takes the background list and leaves
        // out the local DIY rings entirely.
        if (((ImportActivity) getActivity()).getType() == 3) {
            getBgData();
            return;
        }
        // A copy of the local DIY list, so the remote result can be prepended without touching the
        // list getDiyList returned.
        final List<Ring.RingInfo> list = new ArrayList<Ring.RingInfo>(RingManager.getDiyList(getActivity()));
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.USER_RING_LIST, getActivity(),
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object object) {
                        // Remote rings go to index 0, ahead of the local ones: with 2 remote and 3
                        // local the list reads r1, r2, l1, l2, l3.
                        list.addAll(0, ((Ring) object).getRingInfoList());
                        mListView.setAdapter(list);
                    }

                    @Override
                    public void onFailListener(Object object) {
                        // On failure only the local rings are shown.
                        mListView.setAdapter(list);
                    }
                }, 0, -1);
    }

    /** DIY背景(列表"-3"), 未下载的先下载再使用 */
    private void getBgData() {
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.RING_LIST, getActivity(),
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object object) {
                        List<Ring.RingInfo> list = ((Ring) object).getRingInfoList();
                        for (Ring.RingInfo info : list) {
                            // Every server entry is marked with source 10 before it reaches the
                            // list.
                            info.setRingSource(10);
                        }
                        mListView.setAdapter(list);
                    }

                    @Override
                    public void onFailListener(Object object) {
                    }
                }, "-3", 0, 20, false);
    }
}
