/*
 * Shows the ring list from the CRBT_LIST task to users who pass OrderManager.isPayInterim, and an
 * upgrade panel to everyone else. In onActivityCreated the list view is added to fl_content, and
 * the upgrade views are found through the activity's view tree. Loads run on resume once the view
 * exists, on becoming visible, on a pull and on a footer click, and each starts the retry counter
 * again. A result with more than one ring whose caller is "0" is requested again instead of being
 * shown. The upgrade button sends users without a verified mobile to login and starts an order for
 * everyone else.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torvira.api.bean.Ring;
import com.torvira.api.bean.User;
import com.ixvitro.activities.LoginActivity;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.utils.CrbtComparator;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.CrbtListView;
import com.ixvitro.xuanling.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrbtManageFragment extends BaseFragment {
	public static boolean isRefresh = false;
	/**
	 * Separate from the maps of the same name in CrbtChangeFragment. Created lazily, so the
	 * getters never return null.
	 */
	private static Map<ContactInfo, Ring.RingInfo> mContactMap;
	private static Map<String, ContactInfo> mNumberMap;
	private CrbtListView mListView;
	private int invokeMethodCount;//getData 方法调用次数，每次新请求（needRefresh）与 onDestroyView 时置0
	private FrameLayout fl_content;
	private Button btn_upgrade;
	private RelativeLayout rl_upgrade;
	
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

	}
	
	public void getData(final int startIndex, final int pageSize, final boolean isRefresh, final boolean needRefresh) {
		// needRefresh marks the start of a new chain. Retries pass false, so the counter keeps
		// counting across them.
		if (needRefresh) invokeMethodCount = 0;
		invokeMethodCount ++;
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CRBT_LIST,
				getActivity(), new AsyncTaskManager.AsyncTaskListener() {
			
			@Override
			public void onSuccessListener(Object obj) {
				 Ring result = (Ring) obj;
				List<Ring.RingInfo> ringList = result.getRingInfoList();
				if (!ListUtil.isEmpty(ringList)) {
					try {
						Collections.sort(ringList, new CrbtComparator());
					} catch (Exception e) {
					}
					// 统计caller为"0"的铃音数量
					int count=0;
					for(Ring.RingInfo info:ringList){
						if(info.getCaller().equals("0")){
							count++;
						}
					}
					// 多于一个时重新请求，最多三次
					if(count>1){
						// Every call raises the counter, and each new request (needRefresh) starts it
						// again. After a first call sets it to 1, at most three retries follow (2,
						// 3, 4). The result of the last one is dropped without updating the list.
						if(invokeMethodCount<=3){
							getData(startIndex, pageSize, isRefresh, false);
						}
						// Returns without touching the list, so the old contents stay while a
						// retry is pending.
						return;
					}else{
						// Any start other than 0 appends, so only a reload from 0 is not appended.
						boolean append = false;
						if (startIndex != 0) {
							append = true;
						}
						mListView.setAdapter(ringList, append, result.getTotalCount());
						return;
					}
					
				}
				// A null or empty ring list leaves the view unchanged, and no retry is made.
				return;
				
			}
			
			@Override
			public void onFailListener(Object obj) {
				// A failure only shows a message. It neither retries nor resets the counter.
				AppManager.makeText(getActivity(), R.string.operate_fail_refresh);
				return;
			}
		}, new Object[]{needRefresh, ""});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// These views are found through the activity's view tree, so they must exist there by the
		// time this runs.
		fl_content = (FrameLayout)getActivity().findViewById(R.id.fl_content);
		mListView = new CrbtListView(getActivity());
		btn_upgrade = (Button)getActivity().findViewById(R.id.btn_upgrade);
		rl_upgrade = (RelativeLayout)getActivity().findViewById(R.id.rl_upgrade);
		User u = UserManager.getUser(getActivity());
		// A new list view is added to fl_content each time onActivityCreated runs.
		fl_content.addView(mListView);
		if (u != null && OrderManager.isPayInterim(u)) {
			fl_content.setVisibility(View.VISIBLE);
			rl_upgrade.setVisibility(View.GONE);
		} else {
			rl_upgrade.setVisibility(View.VISIBLE);
			fl_content.setVisibility(View.GONE);
		}
		mListView.setHaulListener(new BaseListView.HaulListener() {
			
			@Override
			public void onHaul() {
				// A pull starts a fresh chain from 0 with size -1.
				getData(0, -1, true, true);
			}
		});
		mListView.setFooterListener(new BaseListView.FooterListener() {
			
			@Override
			public void onClick() {
				// The footer also starts a fresh chain. Its non-zero start makes the result
				// append.
				getData(mListView.getAdapterList().size(), 20, false, true);
			}
		});
		
		btn_upgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				User u = UserManager.getUser(null);
				// Only a user who exists and lacks a verified mobile is sent to login. A null user
				// goes straight to ordering.
				if (u != null && !u.getIstruemobile()) {
					ActivityManager.showActivity(getActivity(), LoginActivity.class);
				} else {
					OrderManager.startOrder(getActivity(), 3);
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout attributes on the root element are not applied.
		View view = inflater.inflate(R.layout.crbtmanager, null);
		return view;
	}
	
	 @Override  
	 public void onDestroyView() {  
	     super.onDestroyView();
	     // Starts the counter again for the next view.
	     invokeMethodCount=0;
	 }
	 
	@Override
	public void onResume() {
		super.onResume();
		Log.i("aaa", "onResume");
		// Skips everything until the view exists, since fl_content and rl_upgrade are not looked
		// up before then.
		if (mIsCreated) {
			isRefresh = false;
			User u = UserManager.getUser(getActivity());
			if (u != null && OrderManager.isPayInterim(u)) {
				Log.i("aaa", "View.VISIBLE");
				fl_content.setVisibility(View.VISIBLE);
				rl_upgrade.setVisibility(View.GONE);
				getData(0, -1, true, true);
			} else {
				rl_upgrade.setVisibility(View.VISIBLE);
				fl_content.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible also reloads. Together with onResume this can send two requests, each
		// starting invokeMethodCount again.
		if (isVisibleToUser) {
			// Users who do not pass isPayInterim trigger no load here.
			User u = UserManager.getUser(getActivity());
			if (u != null && OrderManager.isPayInterim(u)) {
				getData(0, -1, true, true);
			}
		}
	}
}
