/*
 * Shows recommended items as a paged carousel built on WorkspaceView, one RemoteImageView per
 * item. init builds the pages, loads the first two images, starts a single timer thread and
 * registers a screen-change listener. creatPageIcons adds a bottom bar with a summary text and one
 * dot per page, and the listener keeps the text, the highlighted dot and the next page's image in
 * step with the current screen. A tap either opens the item's pid as a web link or opens
 * RingDetailActivity.
 */
package com.ixvitro.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvira.api.bean.Part;
import com.torvira.api.bean.Part.PartInfo;
import com.torvira.control.RemoteImageView;
import com.ixvitro.ApplicationContext;
import com.ixvitro.activities.RingDetailActivity;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.xuanling.R;

import java.util.List;

/**
 * 
 *     <p>功能说明	: 自定义轮播图片控件</p>
 */
public class RecommendView extends WorkspaceView {

	/**
	 * 间隔时间
	 */
	private static final int INTERVAL_TIME = 8000;
	
	/**
	 * 自动轮播 线程
	 */
	private TimingScrollThread mThread;
	
	/**
	 * 当前屏幕数
	 */
	private int mCount;
	
	/**
	 * 线性布局类
	 */
	private LinearLayout mLinearLayout;
	
	/**
	 * 显示文字
	 */
	private TextView mTextView;
	
	/**
	 * 显示数据内容
	 */
	private List<PartInfo> mList;
	
	/**
	 * 上下文对象
	 */
	private Context mContext;
	
	
	
	
	/**
	 * mContext is cast to Activity by the timer thread, so the view is expected to sit inside an
	 * Activity.
	 */
	public RecommendView(Context context) {
		super(context);
		mContext = context;
	}

	public RecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	/**
	 * 设置加载数据
	 * @param position
	 */
	private void setImage(int position){
		// getChildAt returns null past the last page, so the null check lets callers ask for one
		// page beyond the end; with 3 pages, position 3 is skipped.
		RemoteImageView image = (RemoteImageView) getChildAt(position);
		// An image is requested only while its drawable is still empty, so a page that already has
		// a picture is never fetched again.
		if(null != image && image.getDrawable() == null){
			PartInfo info = (Part.PartInfo) image.getTag();
			String url = info.getPicpath();
			image.setImageUrl(url, R.drawable.default_rcmd, 90, false, 
					ApplicationContext.getInstance().getCacheManager());
			Log.e("aaa", "picpath = " + url);
		}
	}
	
	/**
	 * 点击事件
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag set in init carries the item's data, so this listener serves every page.
			PartInfo info = (PartInfo) v.getTag();
			if(checkUrl(info.getPid())){
				//首先实例化一个Intent的实例，然后给出一个String作为Action值。
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				//定义个Uri的对象，通过Uri的静态方法parse()来解析一个字符串形式的Uri地址。
				intent.setData(Uri.parse(info.getPid()));
				mContext.startActivity(intent);
			} else {
				info = new PartInfo();
				// The else branch builds a fresh PartInfo that copies only pid and name before
				// passing it on.
				info.setPid(String.valueOf(((PartInfo) v.getTag()).getPid()));
				info.setName(((PartInfo) v.getTag()).getName());
				Intent it = new Intent(mContext, RingDetailActivity.class);
				it.putExtra("action", true);
				it.putExtra("info", info);
				ActivityManager.showActivity(mContext, it);
			}
		}
	};
	
	/**
	 * 检查链接
	 * @param pid
	 * @return
	 */
	public Boolean checkUrl(String pid){
		if(pid.indexOf("http")!=-1){
			return true;		
		}
		return false;
	}
	
	/**
	 * 创建页码图标及简介文字
	 * @param layout
	 */
	public void creatPageIcons(FrameLayout layout){
		if(ListUtil.isEmpty(mList)){
			return;
		}
		mLinearLayout = new LinearLayout(mContext);
		mLinearLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// One dot is made per child page, so this must run after init has added the pages.
		int count = getChildCount();
		
		mTextView = new TextView(mContext);
		// A summary on the first item only decides the text background; the text itself is first
		// set by the screen-change listener.
		if(!TextUtils.isEmpty(mList.get(0).getSummary())){
			mTextView.setBackgroundColor(Color.TRANSPARENT);
		}
		mTextView.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.weight = 1;
		textParams.leftMargin = 5;
		textParams.rightMargin = 5;
		textParams.gravity = Gravity.CENTER_VERTICAL;
		mLinearLayout.addView(mTextView, textParams);
		
		LinearLayout linearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams iconsParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iconsParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.setLayoutParams(iconsParams);
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
		    		(LinearLayout.LayoutParams.WRAP_CONTENT,
		    				LinearLayout.LayoutParams.WRAP_CONTENT);
		    layoutParams.setMargins(2, 10, 2, 10);
		    layoutParams.gravity = Gravity.CENTER;
		    imageView.setLayoutParams(layoutParams);
		    
		    // The first dot starts highlighted to match the starting screen.
		    if (i == 0) {
		        imageView.setBackgroundResource(R.drawable.icon_page_cl);
		    } else {
		        imageView.setBackgroundResource(R.drawable.icon_page);
		    }
		    linearLayout.addView(imageView);
		}
		mLinearLayout.addView(linearLayout);
		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		barParams.gravity = Gravity.BOTTOM;
        // The bar is anchored to the bottom of the FrameLayout passed in, over the carousel.
        layout.addView(mLinearLayout, barParams);
	}
	
	public void init(List<PartInfo> list){
		mList = list;
		this.mCount = mList.size();
		if(ListUtil.isEmpty(mList)){
			return;
		}
		// Existing pages are removed so that calling init again replaces the pages instead of
		// adding to them.
		this.removeAllViews();
		
		for (int i = 0; i < mCount; i++) {
			RemoteImageView remoteImageView = new RemoteImageView(mContext);
			if(i < this.mCount){
				
				remoteImageView.setTag(mList.get(i));
				remoteImageView.setOnClickListener(mClickListener);
			}
			addView(remoteImageView);
			
			// Only pages 0 and 1 load at once; each later page loads when the screen before it
			// becomes current.
			if(i <= 1) {
				setImage(i);
			}
		}
		
		//判断是否初始化
		if (mThread == null) {
			mThread = new TimingScrollThread();
			mThread.start();
		}
		setOnScreenChangeListener(mChangeListener);
	}
	
	private class TimingScrollThread extends Thread{
		private int position;
		@Override
		public void run() {
			super.run();
			try {
				// The loop ends once the hosting Activity is finishing, so the thread does not
				// outlive it.
				while(!((Activity) mContext).isFinishing()) {
					sleep(INTERVAL_TIME);
					// The carousel advances only when the last touch action was ACTION_UP, so it
					// pauses while the user is dragging.
					if(getTouchAction() == MotionEvent.ACTION_UP){
						((Activity) mContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								position = RecommendView.this.getCurrentScreen();
								position++;
								// Wraps past the last page; with 3 pages, screen 2 becomes 3 and
								// then resets to 0.
								if(position >= mCount){
									position = 0;
								}
								RecommendView.this.scrollToScreen(position);
							}
						});
					}	
				}				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private OnScreenChangeListener mChangeListener = new OnScreenChangeListener() {
		
		@Override
		public void onScreenChanged(int currentScreen) {
			// Expects creatPageIcons to have built the bar; an empty bar skips the whole update.
			if(mLinearLayout.getChildCount()!=0){
				PartInfo partInfo = mList.get(currentScreen);
				String desc = partInfo.getSummary();
				mTextView.setText(desc);
				
				// Index 1 is the dot row because the summary text was added to the bar first, at
				// index 0.
				LinearLayout layout = (LinearLayout) mLinearLayout.getChildAt(1);
				int count = layout.getChildCount();
				if(count == 0)
					return;
				for (int i = 0; i < count; i++) {
					ImageView imageView = (ImageView) layout.getChildAt(i);
					if (i == currentScreen) {
				        imageView.setBackgroundResource(R.drawable.icon_page_cl);
				    } else {
				        imageView.setBackgroundResource(R.drawable.icon_page);
				    }
				}
				// Loads the following page's image ahead of time; past the last page setImage
				// finds no child and does nothing.
				setImage(getCurrentScreen()+1);
			}
			
		}
	};
	
}
