/*
 * Searches rings in two stages. On open it loads hot rings into one list. search(0) from the
 * button, or search(size) from the footer, runs SEARCH_RING_LIST; on success it hides the hot
 * section, shows the result list and appends or replaces rows. The web search button opens
 * WebSearchActivity with the typed text. It appears when a first-page search returns nothing, or
 * when a search fails while text is present. Playback is stopped on destroy.
 */
package com.ixvitro.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torvira.api.bean.Ring;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.xuanling.R;

/**
 * 搜索铃声: 搜索前显示热门铃声, 搜不到时可以到网上搜索
 */
public class SearchRingActivity extends BaseActivity {
    private static final int PAGE_SIZE = 20;
    private EditText mSearchEdit;
    private RingListView mHotListView;
    private RingListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_ring);
        onBack();
        setTitle(getString(R.string.search_title));
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mHotListView = new RingListView(this);
        ((ViewGroup) findViewById(R.id.hot_list)).addView(mHotListView);
        mListView = new RingListView(this);
        // Hidden until the first successful search, so at first only the hot list shows.
        mListView.setVisibility(View.GONE);
        ((ViewGroup) findViewById(R.id.result_list)).addView(mListView);
        mListView.setFooterListener(new BaseListView.FooterListener() {
            @Override
            public void onClick() {
                // Continues from the number of rows already shown.
                search(mListView.getAdapterList().size());
            }
        });
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(0);
            }
        });
        findViewById(R.id.web_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.showWebSearchActivity(mContext, Constant.WebSearchType.BAIDU,
                        mSearchEdit.getText().toString());
            }
        });
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.SEARCH_TOP_RING, this,
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object object) {
                        mHotListView.setAdapter(((Ring) object).getRingInfoList());
                    }

                    @Override
                    public void onFailListener(Object object) {
                    }
                });
    }

    /** 任务7从search_edit读取关键字 */
    private void search(final int start) {
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.SEARCH_RING_LIST, this,
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object object) {
                        Ring ring = (Ring) object;
                        // Only an empty first page counts as "no results"; an empty later page
                        // leaves the web search button hidden.
                        boolean empty = start == 0 && ListUtil.isEmpty(ring.getRingInfoList());
                        // Once hidden, the hot section is not shown again on this screen.
                        findViewById(R.id.hot_tab_layout).setVisibility(View.GONE);
                        findViewById(R.id.web_search).setVisibility(empty ? View.VISIBLE : View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // With 25 in total, start 0 shows the footer (20 < 25) and start 20 hides
                        // it (40 ≥ 25).
                        mListView.showFootView(start + PAGE_SIZE < ring.getTotalCount());
                        mListView.setAdapter(ring.getRingInfoList(), start != 0, ring.getTotalCount());
                    }

                    @Override
                    public void onFailListener(Object object) {
                        // On failure the web search button appears only when there is text to
                        // search for; otherwise its visibility is left as it was.
                        if (mSearchEdit.getText().length() > 0) {
                            findViewById(R.id.web_search).setVisibility(View.VISIBLE);
                        }
                    }
                }, start, PAGE_SIZE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayRingManager.stop();
    }
}
