/*
 * Pages through the rings of one album or category, given as a Part.PartInfo under "info".
 * getData(start) is the only loader: the first load and pull-to-refresh pass 0, and the footer
 * passes the number of rows already shown. The "action" flag picks PART_LIST_RING or RING_LIST,
 * and both use the same listener. Playback is stopped when the screen is destroyed.
 */
package com.ixvitro.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.torvira.api.bean.Part;
import com.torvira.api.bean.Ring;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.xuanling.R;

/**
 * 专辑/分类的铃声列表; "action"为true时是推荐列表(横幅)的铃声
 */
public class RingDetailActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;
    private RingListView mListView;
    private Part.PartInfo mInfo;
    private boolean mIsRecommend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_container);
        onBack();
        mInfo = (Part.PartInfo) getIntent().getSerializableExtra("info");
        mIsRecommend = getIntent().getBooleanExtra("action", false);
        setTitle(mInfo.getName());
        mListView = new RingListView(this);
        ((ViewGroup) findViewById(R.id.container)).addView(mListView);
        mListView.setHaulListener(new BaseListView.HaulListener() {
            @Override
            public void onHaul() {
                getData(0);
            }
        });
        mListView.setFooterListener(new BaseListView.FooterListener() {
            @Override
            public void onClick() {
                // The next page starts at the number of rows already loaded, e.g. 40 after two
                // pages of 20.
                getData(mListView.getAdapterList().size());
            }
        });
        getData(0);
    }

    private void getData(final int start) {
        AsyncTaskManager.AsyncTaskListener listener = new AsyncTaskManager.AsyncTaskListener() {
            @Override
            public void onSuccessListener(Object object) {
                Ring ring = (Ring) object;
                // The footer shows while more rows remain. With 45 in total, start 20 gives 40 <
                // 45, so it stays; start 40 gives 60 ≥ 45, so it hides.
                mListView.showFootView(start + PAGE_SIZE < ring.getTotalCount());
                // A start other than 0 appends to the list; start 0 replaces it, which is what a
                // refresh needs.
                mListView.setAdapter(ring.getRingInfoList(), start != 0, ring.getTotalCount());
            }

            @Override
            public void onFailListener(Object object) {
            }
        };
        if (mIsRecommend) {
            AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.PART_LIST_RING, this, listener,
                    mInfo.getPid(), start, PAGE_SIZE);
        } else {
            AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.RING_LIST, this, listener,
                    mInfo.getPid(), start, PAGE_SIZE, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any ring preview started from this list, so it does not keep playing after the
        // screen closes.
        PlayRingManager.stop();
    }
}
