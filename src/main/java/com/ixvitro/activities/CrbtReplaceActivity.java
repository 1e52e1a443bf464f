/*
 * Shown when the CRBT slots are full, to pick an existing CRBT to replace. It keeps the ring to
 * set and the target contacts from the intent and exposes them through a static INSTANCE for the
 * list to read. The list content comes from the CRBT_LIST task.
 */
package com.ixvitro.activities;

import android.os.Bundle;

import com.torvira.api.bean.Ring;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.xuanling.R;

import java.util.List;

/**
 * 彩铃已满时选择一首替换: "info"为要设置的铃声, "list"为联系人(空为默认彩铃)
 */
public class CrbtReplaceActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this screen.
     */
    public static CrbtReplaceActivity INSTANCE;
    private Ring.RingInfo mRingInfo;
    private List<ContactInfo> mContactList;
    private RingListView mListView;

    public Ring.RingInfo getRingInfo() {
        return mRingInfo;
    }

    public List<ContactInfo> getContactList() {
        return mContactList;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INSTANCE = this;
        mRingInfo = (Ring.RingInfo) getIntent().getSerializableExtra("info");
        // May be null or empty; per the class comment, that means the default CRBT.
        mContactList = (List<ContactInfo>) getIntent().getSerializableExtra("list");
        setContentView(R.layout.screens_container);
        onBack();
        setTitle(getString(R.string.crbt_replace_title));
        mListView = new RingListView(this);
        // The hint header is added before the adapter is set, so it appears above the loaded rows.
        mListView.addHeaderView(getLayoutInflater().inflate(R.layout.crbt_replace_hint, null));
        ((android.view.ViewGroup) findViewById(R.id.container)).addView(mListView);
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CRBT_LIST, this,
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object object) {
                        List<Ring.RingInfo> list = ((Ring) object).getRingInfoList();
                        for (Ring.RingInfo info : list) {
                            // Every loaded item gets source 9 before being shown.
                            info.setRingSource(9);
                        }
                        mListView.setAdapter(list);
                    }

                    @Override
                    public void onFailListener(Object object) {
                    }
                }, true, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked so that a newer screen's INSTANCE is not cleared when an older one is destroyed.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }
}
