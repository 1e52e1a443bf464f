/*
 * Shows a list of part entries in a ThemeListView, fetched 20 at a time through a PART_LIST task.
 * bindDataToView requests the first page. A click on the list footer switches the fragment to
 * append mode and requests the next page, starting at mStart. Each successful response moves
 * mStart forward and either replaces postList or extends it. The list view is then rebound with
 * postList and the server's total count.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvira.api.bean.Part;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.views.listviews.ThemeListView;

import java.util.List;

/**
 * 
 *主题
 */
public class ThemeFragment  extends BaseFragment {
	List<Part.PartInfo> postList;
	private int mStart;
	private boolean isAddToList = false;
	private ThemeListView mListView ;
	public static boolean  isAddMore=true;
	
	private void getData(int start, int length, final boolean refresh) {
		AsyncTaskManager.getInstance().executeTask(
				AsyncTaskManager.Task.PART_LIST, getActivity(),
				new AsyncTaskManager.AsyncTaskListener() {

					@Override
					public void onFailListener(Object obj) {
				
					}

					@Override
					public void onSuccessListener(Object obj) {
						// mStart advances by 20 on every successful response, even one with no
						// entries. After the first load from 0, the footer asks for entries
						// starting at 20.
						mStart = mStart + 20;
						final Part part = (Part) obj;
						List<Part.PartInfo> newList = part.getPartInfoList();
						if (!ListUtil.isEmpty(newList)) {
							// 加载更多时追加到已有列表
							if (isAddToList && postList != null) {
								postList.addAll(newList);
							} else {
								// On the first load isAddToList is still false, so the received
								// list object becomes postList. Later addAll calls extend that
								// same object.
								postList = newList;
							}
							mListView.setAdapter(postList, part.getTotalCount());
						}
						isAddMore=true;
					}

				}, new Object[]{1, start, length, refresh});
	}
	@Override
	public void bindDataToView() {
		super.bindDataToView();
		getData(0, 20, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
	
		mListView = new ThemeListView(getActivity());
		mStart = 0;
		mListView.setFooterListener(new ThemeListView.FooterListener() {
			
			@Override
			public void onClick() {
				Log.i("aaa", "aaaaaaaaaaaaaaaaaaaaa");
				// This flag is set before the request is sent, so the response is appended rather
				// than replacing the current rows.
				isAddToList = true;
				getData(mStart, 20, true);
			}
		});
		return mListView;
	}
}
