/*
 * Shows a paged list of works for one activity, headed by a clickable card for that activity. The
 * two-argument constructor stores the order and the activity in the fragment arguments, and
 * onCreateView reads them back and builds the list view. BaseFragment calls bindDataToView once
 * the view exists and the fragment is visible, which requests the first 20 items. Clicking the
 * footer requests the next 20 from the current adapter size, and each result updates the list and
 * decides whether the footer stays shown.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvira.api.bean.ActivityInfo;
import com.torvira.api.bean.Ring;
import com.ixvitro.activities.ActivityInfoActivity;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.util.UiCommon;
import com.ixvitro.views.ActivitiesItemView;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.RingListViewActivities;
import com.ixvitro.xuanling.R;

public class ActivitiesDataFragment extends BaseFragment {
	private RingListViewActivities mListView;
	private ActivityInfo mInfo;
	private int mOrder;
	
	public ActivitiesDataFragment() {
	}
	
	/**
	 * The order and activity travel in the arguments, so a fragment the system recreates keeps them.
	 */
	public ActivitiesDataFragment(int order, ActivityInfo info) {
		Bundle args = new Bundle();
		args.putInt("order", order);
		args.putSerializable("info", info);
		setArguments(args);
	}
	
	@Override
	public void bindDataToView() {
		super.bindDataToView();
		
		// First page: start 0, 20 items, isHaul true.
		getData(0, 20, true);
	}
	
	public void getData(final int startIndex, final int pageSize, boolean isHaul) {
		// mOrder and mInfo are set in onCreateView, so this must not run before the view is
		// created.
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.ACTIVITY_GETWORKSLIST,
				getActivity(), new AsyncTaskManager.AsyncTaskListener() {
			
			@Override
			public void onSuccessListener(Object obj) {
				Ring result = (Ring) obj;
				mListView.loadProgress(false);
				
				// Only the first page passes false, so the list view can tell it apart from later
				// pages.
				boolean afterRequest = false;
				if (startIndex != 0) {
					afterRequest = true;
				}
				
				mListView.setAdapter(result.getRingInfoList(), afterRequest, result.getTotalCount());
				// The footer stays only while items remain. For example, start 20, size 20, total
				// 45 gives 40 < 45 and shows it, while a total of 40 hides it.
				if (startIndex + pageSize < result.getTotalCount()) {
					mListView.showFootView(true);
				} else {
					mListView.showFootView(false);
				}
			}
			
			@Override
			public void onFailListener(Object obj) {
				mListView.loadProgress(false);
			}
		}, new Object[]{mOrder, "1", "", "", mInfo.getId(), "", 2, startIndex, pageSize, isHaul});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the two-argument constructor sets arguments; the empty constructor leaves none.
		mOrder = getArguments().getInt("order");
		mInfo = (ActivityInfo) getArguments().getSerializable("info");
		mListView = new RingListViewActivities(getActivity());
		mListView.setFooterListener(new BaseListView.FooterListener() {
			
			@Override
			public void onClick() {
				// The next page starts at the number of items already loaded, for example 20 after
				// the first page.
				getData(mListView.getAdapterList().size(), 20, false);
			}
		});
		// Adds the header only when the list has none, so it never appears twice.
		if (mListView.getHeaderViewsCount() == 0) {
			ActivitiesItemView header = (ActivitiesItemView) inflater.inflate(R.layout.activities_list_item_view, null);
			header.bind(mInfo, true);
			mListView.addHeaderView(header);
			header.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UiCommon.INSTANCE.showActivity(getActivity(), ActivityInfoActivity.class, mInfo);
				}
			});
		}
		return mListView;
	}
}
