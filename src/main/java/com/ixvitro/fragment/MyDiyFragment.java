/*
 * Lists the user's ringtones by merging a cloud list from the USER_RING_LIST task with the local
 * list from RingManager.getDiyList. getData does the merge and hands the result to the
 * RingListView. bindDataToView, pull-to-refresh, activity results and the static isRefresh flag
 * all lead into getData.
 */
package com.ixvitro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvira.api.bean.Ring;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.RingListView;

import java.util.ArrayList;
import java.util.List;

public class MyDiyFragment extends BaseFragment {


	private RingListView mListView;
	/**
	 * Set from outside to request a reload. setUserVisibleHint and onResume consume it and reset
	 * it to false.
	 */
	public static boolean isRefresh = false;//是否需要刷新

	@Override
	public void bindDataToView() {
		super.bindDataToView();
		getData(0, -1);
	}

	public void getData(final int offset, final int count) {
		// Filled only in the success callback, so a failed request shows an empty list.
		final List<Ring.RingInfo> list = new ArrayList<Ring.RingInfo>();
		final List<Ring.RingInfo> diyList = RingManager.getDiyList(getActivity());
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.USER_RING_LIST,
				getActivity(), new AsyncTaskManager.AsyncTaskListener() {

					@Override
					public void onSuccessListener(Object data) {
						Log.i("aaa", "MyDiyFragment");
						Ring ring = (Ring) data;
						List<Ring.RingInfo> infos = ring.getRingInfoList();
						// Drops every local entry whose track equals a cloud track. The j-- after
						// remove re-checks the index that the next element shifted into; for
						// example, local [A, B, B] checked against cloud B loses both Bs.
						if (!ListUtil.isEmpty(infos) && !ListUtil.isEmpty(diyList)) {//剔除重复的
							for (int i = 0; i < infos.size(); i++) {
								String name = infos.get(i).getTrack();
								Log.e("tag", "name=" + name);
								for (int j = 0; j < diyList.size(); j++) {
									String nameLocal = diyList.get(j).getTrack();
									Log.e("tag", "nameLocal=" + nameLocal);
									if (name != null && nameLocal != null) {
										if (name.equals(nameLocal)) {
											diyList.remove(j--);
										}
									}
								}
							}
						}
						// Each addAll inserts at 0, so the cloud list lands before the local one:
						// cloud [C1, C2] and local [L1] give [C1, C2, L1].
						if (!ListUtil.isEmpty(diyList)) {//本地铃声
							list.addAll(0, diyList);
						}
						if (!ListUtil.isEmpty(infos)) {//云端铃声
							list.addAll(0, infos);
						}
						setAdapter();
					}

					@Override
					public void onFailListener(Object errString) {
						setAdapter();
					}

					private void setAdapter() {
						mListView.setAdapter(list);
					}
				}, offset, count);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mListView = new RingListView(getActivity());
		mListView.setHaulListener(new BaseListView.HaulListener() {

			@Override
			public void onHaul() {
				getData(0, -1);
			}
		});
		return mListView;
	}

	/**
	 * 刷新
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isRefresh) {
			bindDataToView();
			isRefresh = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK with a non-null intent reloads, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				bindDataToView();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unlike setUserVisibleHint, which checks only isRefresh, this reload also waits for
		// mIsCreated.
		if (isRefresh && mIsCreated) {
			bindDataToView();
			isRefresh = false;
		}
	}
}
