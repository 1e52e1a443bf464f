/*
 * Loads a list of activities in pages of 20 and shows a retry text when a load fails to return
 * code 1. initRes loads the first page when the list is still empty. It also wires the retry text
 * to reload from 0, and the footer to load more from the size ActivitiesListView keeps statically.
 * Each successful result drops two activities matched by exact name and lowers the reported total
 * by the number dropped.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvira.api.bean.ActivityInfo;
import com.torvira.api.bean.ActivityList;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.views.listviews.ActivitiesListView;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesFragment extends BaseFragment {
	private ActivitiesListView mListView;
	private TextView mAgainGetText;
	
	private void initRes(View view) {
		mListView = (ActivitiesListView) view.findViewById(R.id.activities_listview);
		// Loads only when the list has no rows yet.
		if (mListView.getChildCount() == 0) {
			getData(0, 20, false);
		}
		mAgainGetText = (TextView) view.findViewById(R.id.again_get);
		mAgainGetText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData(0, 20, false);
			}
		});
		mListView.setFootViewOnClickListener(new OnActivitiesListViewMoreOnClickListener());
	}

	public void getData(int pageIndex, int pageSize, boolean isHaul) {
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.ACTIVITY_GETLIST, getActivity(), new AsyncTaskManager.AsyncTaskListener() {
			
			@Override
			public void onSuccessListener(Object obj) {
				ActivityList result = (ActivityList) obj;
				// A null result or any code other than 1 shows the retry text and leaves the list
				// unchanged.
				if (result == null || result.getCode() != 1) {
					mAgainGetText.setVisibility(View.VISIBLE);
					return;
				}
				
				List<ActivityInfo> list = new ArrayList<ActivityInfo>();
				// Counts the activities removed from this page, so the total shown matches what is
				// listed.
				int count = 0;
				for (int index = 0; index < result.getActivityInfos().size(); index ++) {
					ActivityInfo info = result.getActivityInfos().get(index);
					if (info.getName().equals("你送祝福，我送红包")) {
						count ++;
					} else if (info.getName().equals("疯狂猜铃 赢话费")) {
						count ++;
					} else {
						list.add(info);
					}
				}
				
				// For example, a total of 12 with both named activities in this page becomes 10.
				// Only removals from this page are subtracted.
				mListView.setAdapter(list, result.getTotalCount() - count);
				mAgainGetText.setVisibility(View.GONE);
			}
			
			@Override
			public void onFailListener(Object obj) {
				
			}
		}, new Object[]{pageIndex, pageSize, isHaul});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activities_fram, container, false);
		initRes(view);
		
        return view;
	}
	
	class OnActivitiesListViewMoreOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The next request starts at a size read statically from ActivitiesListView rather
			// than from this fragment's list.
			int pageIndex = ActivitiesListView.getActivityInfoListSize();
			getData(pageIndex, 20, false);
		}
	}
}
