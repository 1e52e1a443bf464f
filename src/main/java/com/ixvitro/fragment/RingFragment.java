/*
 * Shows one ringtone category, taken from the "id" argument, as a paged list. getData first makes
 * sure the list has a header: the recommend banner, loaded through the RECOMMEND task, or a blank
 * View. It then requests a page with the RING_LIST task and shows or hides the footer from the
 * total count. Pull-to-refresh reloads 20 items from offset 0, and the footer asks for the 20
 * after those already shown.
 */
package com.ixvitro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvira.api.bean.Part;
import com.torvira.api.bean.Recommend;
import com.torvira.api.bean.RecommendInfo;
import com.torvira.api.bean.Ring;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.util.UiCommon;
import com.ixvitro.views.RecommendView;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

public class RingFragment extends BaseFragment {
	private RingListView mListView;
	private String mId;
	/**
	 * Static, so the banner is inflated only while it is null. Any other list without a header
	 * gets a blank View header instead. onDestroy clears it so the next instance builds it again.
	 */
	private static View mRecommendLayout;
	private Activity context=null;
	@Override
	public void bindDataToView() {
		super.bindDataToView();
		getData(0, 20, true);
	}

	public void getData(final int offset, final int count, final boolean isHaul) {
		 // The RECOMMEND request starts only on this branch, so it runs again only after onDestroy
		 // has cleared the banner.
		 if(mRecommendLayout == null) {
			 	mRecommendLayout = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_layout, null);
	            mListView.addHeaderView(mRecommendLayout);
				// Kept so the callback can read screen metrics through UiCommon.getMetrics.
				context=getActivity();
	            AsyncTaskManager.getInstance().executeTask(
	                    AsyncTaskManager.Task.RECOMMEND, getActivity(),
	                    new AsyncTaskManager.AsyncTaskListener() {
	                        @Override
	                        public void onSuccessListener(final Object data) {
	        	                Recommend recommend = (Recommend)data;
	        	                List<RecommendInfo> list = recommend.getRecommendInfoList();
	        	                List<Part.PartInfo> infos = new ArrayList<Part.PartInfo>();
	        					// Each RecommendInfo becomes a PartInfo; appending "" turns the
	        					// address into a String.
	        					for (int i = 0; i < list.size(); i++) {
	        						infos.add(new Part.PartInfo(list.get(i).getAddress()+"", list.get(i).getPicpath(), list.get(i).getName(),list.get(i).getType()));
	        					}
	        					RecommendView imageCycleView = (RecommendView) mRecommendLayout.findViewById(R.id.recommend);
	        					if(imageCycleView != null){
	        						imageCycleView.init(infos);
	        						imageCycleView.creatPageIcons((FrameLayout)mRecommendLayout.findViewById(R.id.fl_recommend_layout));
	        		            }
	        					DisplayMetrics outMetrics = UiCommon.getMetrics(context);
	        	     	           ViewGroup.LayoutParams rec = imageCycleView.getLayoutParams();  
	        	     	           // The banner height scales with screen width at 130:320. For
	        	     	           // example, a 720 px wide screen gives 130*720/320 = 292 px
	        	     	           // after integer division.
	        	     	           int recHeight = 130*outMetrics.widthPixels/320;

	        						rec.height = recHeight;
	        	     	          imageCycleView.setLayoutParams(rec);  
	        	                }
	        	            @Override
	        	            public void onFailListener(Object errString) {
	        	            	   Log.e("aaa", "aaa");
	        	            }
	        	        }, 1, 0, 6);
		} else if (mListView.getHeaderViewsCount() == 0) {
	        View head_padding = new View(getActivity());
	        mListView.addHeaderView(head_padding);
		}
		// Progress shows before the request, and both callbacks hide it.
		mListView.loadProgress(true);
		AsyncTaskManager.getInstance().executeTask(
				AsyncTaskManager.Task.RING_LIST, getActivity(),
				new AsyncTaskManager.AsyncTaskListener() {

					@Override
					public void onSuccessListener(Object data) {
						Log.i("aaa", "RingFragment  RING_LIST  "+data.toString());

						Ring ring = (Ring) data;
						mListView.loadProgress(false);
						// Any non-zero offset, such as a footer load, passes true to setAdapter
						// along with the total count.
						final boolean haul = offset != 0;
						mListView.setAdapter(ring.getRingInfoList(), haul,
								ring.getTotalCount());
						// The footer stays while items remain. Offset 20, count 20 and total 50
						// give 40 < 50, so it shows; offset 40 gives 60, so it hides.
						if (offset + count < ring.getTotalCount()) {
							mListView.showFootView(true);
						} else {
							mListView.showFootView(false);
						}
					}

					@Override
					public void onFailListener(Object errString) {
						mListView.loadProgress(false);
					}
				}, mId, offset, count, isHaul);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The arguments must hold an "id" string before the view is created.
		mId = this.getArguments().getString("id");
		mListView = new RingListView(getActivity());
		mListView.setHaulListener(new BaseListView.HaulListener() {

			@Override
			public void onHaul() {
				getData(0, 20, true);
			}
		});
		mListView.setFooterListener(new BaseListView.FooterListener() {

			@Override
			public void onClick() {
				// The next page starts at the number of items already in the adapter.
				getData(mListView.getAdapterList().size(),
						20, false);
			}
		});
		return mListView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRecommendLayout = null;
	}

}
