/*
 * Shows the ring list from the CRBT_LIST task, sorted with CrbtComparator. It loads the first time
 * the fragment is shown, reloads on a pull, and fetches more when the footer is clicked. Two
 * static maps, created on first access, belong to the class rather than to a fragment instance.
 * They outlive any one fragment and stay separate from the maps of the same names in
 * CrbtManageFragment.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvira.api.bean.Ring;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.utils.CrbtComparator;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.CrbtListView;
import com.ixvitro.xuanling.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrbtChangeFragment extends BaseFragment {
	private static Map<ContactInfo, Ring.RingInfo> mContactMap;
	private static Map<String, ContactInfo> mNumberMap;
	private CrbtListView mListView;
	
	/**
	 * Created lazily, so the getter never returns null.
	 */
	public static Map<ContactInfo, Ring.RingInfo> getContactMap() {
		if (mContactMap == null) {
			mContactMap = new HashMap<>();
		}
		return mContactMap;
	}

	public static Map<String, ContactInfo> getNumberMap() {
		if (mNumberMap == null) {
			mNumberMap = new HashMap<>();
		}
		return mNumberMap;
	}
	
	@Override
	public void bindDataToView() {
		super.bindDataToView();
		
		getData(0, 20, true);
	}
	
	/**
	 * The task always receives the same arguments. startIndex only decides whether the result is
	 * appended, and pageSize and isRefresh do not reach the request.
	 */
	public void getData(final int startIndex, int pageSize, boolean isRefresh) {
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CRBT_LIST,
				getActivity(), new AsyncTaskManager.AsyncTaskListener() {
			
			@Override
			public void onSuccessListener(Object obj) {
				Ring result = (Ring) obj;
				List<Ring.RingInfo> ringList = result.getRingInfoList();
				// A null or empty ring list leaves the current list unchanged.
				if (!ListUtil.isEmpty(ringList)) {
					try {
						// Any exception from the comparator is swallowed, and the list is still
						// shown.
						Collections.sort(ringList, new CrbtComparator());
					} catch (Exception e) { }
					boolean append = false;
					if (startIndex != 0) {
						append = true;
					}
					mListView.setAdapter(ringList, append, result.getTotalCount());
				}
			}
			
			@Override
			public void onFailListener(Object obj) {
				AppManager.makeText(getActivity(), R.string.operate_fail_refresh);
			}
		}, new Object[]{true, ""});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mListView = new CrbtListView(getActivity());
		mListView.setHaulListener(new BaseListView.HaulListener() {
			
			@Override
			public void onHaul() {
				// A pull reloads from 0, so the result is not appended.
				getData(0, 20, true);
			}
		});
		mListView.setFooterListener(new BaseListView.FooterListener() {
			
			@Override
			public void onClick() {
				// The footer continues from the number of items already shown.
				getData(mListView.getAdapterList().size(), 20, false);
			}
		});
		return mListView;
	}
}
