/*
 * Shows a horizontal row of part images with a RingListView of rings for the selected part beneath
 * it. bindDataToView fires a PART_LIST task. On success, each part becomes a clickable 60dp image
 * in mTopView, the first image is enlarged to 65dp, and that part's pid loads the ring list.
 * Clicking an image resizes the row the same way, stores the image's id as mPid and reloads the
 * rings. mPid is the shared state for the list callbacks: a pull reloads rings from 0, and a
 * footer click appends from the current adapter size.
 */
package com.ixvitro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvira.api.bean.Part;
import com.torvira.api.bean.Ring;
import com.torvira.control.RemoteImageView;
import com.ixvitro.ApplicationContext;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.util.Util;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.views.listviews.BaseListView;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.xuanling.R;

import java.util.List;

public class TopFragment extends BaseFragment {

	private LinearLayout mTopView;// 横排
	private RingListView mListView;
	private Context mContext;
	private List<Part.PartInfo> mList;

    private String mPid;

	/**
	 * Reads the clicked PartInfo back from the adapter and loads the first 20 rings for it,
	 * replacing the current ring list.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Part.PartInfo info = (Part.PartInfo) parent.getItemAtPosition(position);
			getRingList(info.getPid(), 0, 20, true);
		}
	};

	/**
	 * Serves a part list to an AdapterView as remote images, each 100dp square and stretched with
	 * FIT_XY.
	 */
	public class ImageAdapter extends BaseAdapter {
		private final Context mContext;

		private List<Part.PartInfo> mList;

		private static final int ITEM_WIDTH = 136;
		private static final int ITEM_HEIGHT = 88;

		private final float mDensity;

		public ImageAdapter(Context context, List<Part.PartInfo> list) {
			mContext = context;
			mList = list;
			mDensity = mContext.getResources().getDisplayMetrics().density;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new image view is built on every call, but it is used only when there is no
			// convertView. A recycled view just gets the new image URL.
			RemoteImageView imageView = new RemoteImageView(mContext);
			Part.PartInfo info = mList.get(position);
			if (convertView == null) {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 完全填满
				imageView.setLayoutParams(new Gallery.LayoutParams(Util
						.dip2px(mContext, 100), Util.dip2px(mContext, 100)));
				convertView = imageView;
			}
			// 设置ImageView的资源
			((RemoteImageView) convertView).setImageUrl(info.getPicpath(),
					R.drawable.default_pic_b, 70, false, ApplicationContext.getInstance().getCacheManager());
			return convertView;
		}

	}

	/**
	 * Loads rings for the selected part. It then shrinks every visible child to 100dp and enlarges
	 * the selected one to 110dp. The enlarging must come after the loop, or the loop would shrink
	 * the selected view again.
	 */
	private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Part.PartInfo info = (Part.PartInfo) parent.getItemAtPosition(position);
			getRingList(info.getPid(), 0, 20, true);
			for (int i = 0; i < parent.getChildCount(); i++) {
				parent.getChildAt(i).setLayoutParams(new Gallery.LayoutParams(
						Util.dip2px(mContext, 100), Util.dip2px(mContext, 100)));
			}
			view.setLayoutParams(new Gallery.LayoutParams(Util.dip2px(mContext,
					110), Util.dip2px(mContext, 110)));
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	/** 
	 * 选择列表
	 */
	private void getRingList(String pid, final int start, final int length,
			final boolean refresh) {
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.RING_LIST,
				mContext, new AsyncTaskManager.AsyncTaskListener() {
					@Override
					public void onSuccessListener(Object obj) {
						Ring ring = (Ring) obj;
						// Any nonzero start means append. A start of 0 replaces the list, so the
						// pull and the image clicks always start fresh.
						boolean append = false;
						if (start != 0) {
							append = true;
						}
						// Example: with start 0, length 20 and a total of 45, 20 < 45, so the
						// footer is shown. With start 40, 60 ≥ 45, so the footer is hidden.
						if (start + length < ring.getTotalCount()) { // 还有更多数据时才显示加载更多
						    mListView.showFootView(true);
						}else {
						    mListView.showFootView(false);
						}
						mListView.setAdapter(ring.getRingInfoList(),
								append, ring.getTotalCount());
					}

					@Override
					public void onFailListener(Object obj) {
					}

				}, new Object[]{pid, start, length, refresh});

	}

	/**
	 * Resets all row images to 60dp, enlarges the clicked one to 65dp and reloads its rings from
	 * the start.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < mTopView.getChildCount(); i++) {
				mTopView.getChildAt(i).setLayoutParams(
						new LinearLayout.LayoutParams(Util.dip2px(mContext, 60), Util
								.dip2px(mContext, 60)));
			}
			v.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(mContext,
					65), Util.dip2px(mContext, 65)));
			// The view id carries the pid that getView set with Integer.parseInt, turned back into
			// a string here.
			mPid = v.getId() + "";
			getRingList(mPid, 0, 20, true);

		}
	};

	private View getView(Part.PartInfo info) {
		RemoteImageView image = new RemoteImageView(mContext);
		// The pid must parse as a decimal int, or parseInt throws NumberFormatException.
		image.setId(Integer.parseInt(info.getPid()));
		image.setScaleType(ImageView.ScaleType.FIT_XY);// 完全填满
		image.setLayoutParams(new LinearLayout.LayoutParams(Util.dip2px(mContext,
				60), Util.dip2px(mContext, 60)));
		image.setImageUrl(info.getPicpath(), R.drawable.default_pic_b, 70,
				false, ApplicationContext.getInstance().getCacheManager());
		image.setOnClickListener(mClickListener);
		return image;
	}

	@Override
	public void bindDataToView() {
		super.bindDataToView();
		getData(0, 20, false);
	}

	/**
	 * 获取图形排行列表信息
	 */
	public void getData(int start, int length, final boolean refresh) {
		// The task arguments are fixed as {2, 0, -1}, so the start, length and refresh passed in
		// do not reach it.
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.PART_LIST,
				mContext, new AsyncTaskManager.AsyncTaskListener() {
 
					@Override
					public void onFailListener(Object obj) {

					}

					@Override
					public void onSuccessListener(Object obj) {

						Part part = (Part) obj;
						mList = part.getPartInfoList();
						// Images are added to mTopView without removing its existing children.
						for (int i = 0; i < mList.size(); i++) {
							mTopView.addView(getView(mList.get(i)));
						}

						if (!ListUtil.isEmpty(mList)) {
							// The first part is highlighted and its rings are loaded
							// automatically, so a list appears without any user action.
							mTopView.getChildAt(0).setLayoutParams(
									new LinearLayout.LayoutParams(Util.dip2px(
											mContext, 65), Util.dip2px(mContext,
											65)));
							mPid =mList.get(0).getPid();
							getRingList( mPid, 0,
									20, true);
						}
					}

				} , new Object[]{2, 0, -1});
	}
 
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.top_fram, container, false);
		// getData and getRingList pass mContext to their tasks, so they rely on this assignment
		// having run first.
		mContext = getActivity();
		mTopView = (LinearLayout) view.findViewById(R.id.top_list);
		mListView = (RingListView) view.findViewById(R.id.top_content_list);
		mListView.setHaulListener(new BaseListView.HaulListener() {
			
			@Override
			public void onHaul() {
				// mPid stays empty until the part list arrives or an image is clicked. Until then,
				// pulls and footer clicks do nothing.
				if (!TextUtils.isEmpty(mPid)) {
					getRingList(mPid, 0, 20, true);
				}				
			}
		});
		mListView.setFooterListener(new BaseListView.FooterListener() {
			
			@Override
			public void onClick() {
				if (!TextUtils.isEmpty(mPid)) {
					// The next page starts at the number of rows already loaded. For example, with
					// 20 rows it starts at 20, which is nonzero, so the results are appended.
					getRingList(mPid, mListView.getAdapterList().size() , 20, false);
				}				
			}
		});
		return view;
	}
}
