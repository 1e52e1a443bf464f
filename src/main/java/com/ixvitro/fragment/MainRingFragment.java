/*
 * Shows ring index content as tabbed pages, with a "more sort" panel that slides in over them and
 * hosts a SortFragment. The IndexContent comes from the saved state or, failing that, the "info"
 * argument; onSaveInstanceState writes it back under the same key. The panel and the contact are
 * held in static fields, so onMoreStorClick can be called without an instance; each onCreateView
 * rebinds the panel and onDestroy nulls it. Selecting another page stops any ring that is playing.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvira.api.bean.IndexContent;
import com.ixvitro.adapter.RingFragmentAdapter;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.indicator.PageIndicator;
import com.ixvitro.indicator.TabPageIndicator;
import com.ixvitro.manager.DownloadManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.views.RingViewPage;
import com.ixvitro.xuanling.R;

import java.util.List;

 public class MainRingFragment extends BaseFragment {

	private RingFragmentAdapter mAdapter;

	private RingViewPage mPager;

	private PageIndicator mIndicator;

	private IndexContent mIndexContent;

	/**
	 * When null, onCreateView hides the title bar; getContact returns it to callers.
	 */
	private static ContactInfo contactInfo;

	private FrameLayout mTitleLayout;

	private LinearLayout mMoreStorLayout;

	/**
	 * Static and shared by every instance: the most recent onCreateView wins, and any instance's
	 * onDestroy sets it to null for all.
	 */
	private static FrameLayout mMoreStorContentLayout;

	private SortFragment mSortFragment;

	//更多
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainRingFragment.onMoreStorClick();
			// The panel has just toggled; only when it became visible is the SortFragment told it
			// is visible to the user.
			if (mMoreStorContentLayout.getVisibility() == View.VISIBLE) {
				mSortFragment.setUserVisibleHint(true);
			}
		}

	};

	/**
	 * Each view creation replaces whatever is in the panel container with a fresh SortFragment.
	 * commitAllowingStateLoss lets the commit go through even after state has been saved, at the
	 * cost that the change may not survive a restore.
	 */
	private void addMoreStorContentLayout() {
		Fragment fragment = new SortFragment();
		this.mSortFragment = (SortFragment) fragment;
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.more_sort_content_layout, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commitAllowingStateLoss();
	}

	public static ContactInfo getContact() {

		return contactInfo;
	}

	public static FrameLayout getMoreStorContentLayout() {

		return mMoreStorContentLayout;
	}

	/**
	 * When the panel is GONE, it slides down from one full height above its place (fromY -1 of its
	 * own height to 0) over 500 ms and becomes visible. Otherwise it slides from 0 up to -1 and is
	 * set GONE.
	 */
	public static void onMoreStorClick() {

		if (mMoreStorContentLayout.getVisibility() == View.GONE) {
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f);
			animation.setDuration(500);
			mMoreStorContentLayout.startAnimation(animation);
			mMoreStorContentLayout.setVisibility(View.VISIBLE);
		} else {
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -1f);
			animation.setDuration(500);
			mMoreStorContentLayout.startAnimation(animation);
			mMoreStorContentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// On restore, the content saved by onSaveInstanceState takes priority over the arguments.
		if (savedInstanceState != null && savedInstanceState.getSerializable("info") != null) {
			mIndexContent = (IndexContent) savedInstanceState
					.getSerializable("info");
			inflater = inflater.cloneInContext(new ContextThemeWrapper(
					getActivity(), R.style.Theme_PageIndicatorDefaults));
			// The view is inflated without a parent, so the layout's root layout parameters are
			// not applied here.
			view = inflater.inflate(R.layout.ring_fragment_fram, null);
		} else {
			// Without arguments there is no content to show, so an empty placeholder view is
			// returned; so is it after a restore of such a placeholder, which saved no content.
			if (getArguments() == null) {
				return new View(getActivity());
			}
			Bundle bundle = getArguments();
			mIndexContent = (IndexContent) bundle.getSerializable("info");
			inflater = inflater.cloneInContext(new ContextThemeWrapper(
					getActivity(), R.style.Theme_PageIndicatorDefaults));
			view = inflater.inflate(R.layout.ring_fragment_fram, null);
		}
		mTitleLayout = (FrameLayout) view.findViewById(R.id.title_layout);
		mMoreStorLayout = (LinearLayout) view.findViewById(R.id.more_sort_layout);
		mMoreStorContentLayout = (FrameLayout) view.findViewById(R.id.more_sort_content_layout);
		// The title bar and its left button appear only when a contact is set.
		if (contactInfo == null) {
			mTitleLayout.setVisibility(View.GONE);
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
			View leftView = view.findViewById(R.id.title_left);
			leftView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					DownloadManager.getInstance().getDownloadingCount();
				}
			});
			leftView.setVisibility(View.VISIBLE);
			TextView titleText = (TextView) view.findViewById(R.id.title_text);
			titleText.setText(R.string.ring);
		}
		// This is the list held inside mIndexContent itself, so the trim below also changes what
		// is saved and what the adapter reads.
		List<IndexContent.IndexContentInfo> list = mIndexContent
				.getIndexInfoList();
		int size = list.size();
		// Removes only the first entry of type 3, from the shared list inside mIndexContent,
		// before the adapter reads it, and only on this fragment's first view from its arguments:
		// a later view or a restore gets the list already trimmed. The break is required: size is
		// fixed, so continuing after a removal would index past the end. Example: types [1,3,3]
		// become [1,3].
		for (int i = 0; mAdapter == null && savedInstanceState == null && i < size; i++) {
			IndexContent.IndexContentInfo info = list.get(i);
			if (info.getType() == Constant.IndexContentType.SORT) {
				list.remove(info);
				break;
			}
		}
		mAdapter = new RingFragmentAdapter(getChildFragmentManager(),
				mIndexContent);

		mPager = (RingViewPage) view.findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		mPager.setAdapter(mAdapter);
		// As in the other pagers, the offscreen limit equals the page count, so every tab stays
		// alive.
		mPager.setOffscreenPageLimit(mAdapter.getCount());
		mIndicator.setViewPager(mPager, 1);
		// The listener is set on the indicator, which is attached to the pager; any page selection
		// stops playback through PlayRingManager.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				PlayRingManager.stop();
			}
		});
		mMoreStorLayout.setOnClickListener(moreClickListener);
		// The SortFragment is added after the view exists, because the replace targets the panel
		// container inside this view.
		addMoreStorContentLayout();
		return view;
	}

	public void onDestroy() {

		super.onDestroy();
		// Once this runs, onMoreStorClick and the "more" listener need a newer view to rebind the
		// panel before they are used.
		mMoreStorContentLayout = null;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The IndexContent stored here already has its first sort entry removed, and the restore
		// branch reads it back.
		outState.putSerializable("info", mIndexContent);
	}
}
