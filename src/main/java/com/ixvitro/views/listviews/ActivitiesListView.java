/*
 * Shows campaigns page by page behind a load-more footer and opens one on tap. setAdapter either
 * appends a page or replaces the list, records the row count in a static field, and keeps the
 * footer while rows are fewer than the total. Taps are mapped past header rows to a campaign and
 * routed by its contype and btype values.
 */
package com.ixvitro.views.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torvira.api.bean.ActivityInfo;
import com.ixvitro.activities.ActivitiesDetailActivity;
import com.ixvitro.manager.IntentManager;
import com.ixvitro.util.UiCommon;
import com.ixvitro.views.ActivitiesItemView;
import com.ixvitro.xuanling.R;

import java.util.List;

/**
 * The campaign list. Each setAdapter call brings one page: it is appended, unless it starts with
 * the list's first campaign, which means the list was loaded again from the start.
 */
public class ActivitiesListView extends BaseListView<ActivityInfo> implements AdapterView.OnItemClickListener {

    /**
     * Shared by all instances and last written by whichever one called setAdapter most recently.
     */
    private static int sActivityInfoListSize;

    public static int getActivityInfoListSize() {
        return sActivityInfoListSize;
    }

    public ActivitiesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    public void setFootViewOnClickListener(final View.OnClickListener listener) {
        setFooterListener(new FooterListener() {
            @Override
            public void onClick() {
                // The wrapped listener receives the list itself as the clicked view.
                listener.onClick(ActivitiesListView.this);
            }
        });
    }

    public void setAdapter(List<ActivityInfo> list, int total) {
        // Replaces when either list is empty or the first ids match. Holding [a, b], a page [c, d]
        // appends to four rows, while [a, b, c] replaces them. Ids are compared with equals, so
        // they must not be null.
        boolean reload = mList.isEmpty() || list.isEmpty()
                || mList.get(0).getId().equals(list.get(0).getId());
        setList(list, !reload);
        sActivityInfoListSize = mList.size();
        // For example, 20 rows of a total of 35 keep the footer, while 35 of 35 hide it.
        showFootView(mList.size() < total);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ActivitiesItemView view = (ActivitiesItemView) inflateRow(R.layout.activities_list_item_view, convertView, parent);
        // false hides the detail view in list rows.
        view.bind(mList.get(position), false);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header views; any position outside the campaign rows is ignored.
        int index = position - getHeaderViewsCount();
        if (index < 0 || index >= mList.size()) {
            return;
        }
        ActivityInfo info = mList.get(index);
        // contype 1 opens the detail screen. contype 2 opens the content as a web address, through
        // startWeb when btype is 1 and startInternalWeb otherwise. Other values do nothing.
        if (info.getContype() == 1) {
            UiCommon.INSTANCE.showActivity(getContext(), ActivitiesDetailActivity.class, info);
        } else if (info.getContype() == 2) {
            if (info.getBtype() == 1) {
                IntentManager.startWeb(getContext(), info.getContent());
            } else {
                IntentManager.startInternalWeb(getContext(), info.getContent());
            }
        }
    }
}
