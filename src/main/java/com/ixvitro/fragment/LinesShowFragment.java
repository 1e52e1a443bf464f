/*
 * Shows a LinesClass, passed in the arguments under "info", as tabbed pages. A
 * LinesShowFragmentAdapter on the child fragment manager supplies the pages to a RingViewPage, and
 * a TabPageIndicator is attached to that pager.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvira.api.bean.LinesClass;
import com.ixvitro.adapter.LinesShowFragmentAdapter;
import com.ixvitro.indicator.PageIndicator;
import com.ixvitro.indicator.TabPageIndicator;
import com.ixvitro.views.RingViewPage;
import com.ixvitro.xuanling.R;

public class LinesShowFragment extends BaseFragment {

	private LinesShowFragmentAdapter mAdapter;

	private RingViewPage mPager;

	private PageIndicator mIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		// getArguments must be non-null and hold a LinesClass under "info", or this fails before
		// any view is built.
		LinesClass info = (LinesClass) bundle.getSerializable("info");

		// The inflater is cloned with the indicator theme so the tab indicator in the layout picks
		// up those styles.
		inflater = inflater.cloneInContext(new ContextThemeWrapper(
				getActivity(), R.style.Theme_PageIndicatorDefaults));
		View view = inflater.inflate(R.layout.lines_show_fragment_fram,
				container, false);
		mAdapter = new LinesShowFragmentAdapter(getChildFragmentManager(), info);

		mPager = (RingViewPage) view.findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		mPager.setAdapter(mAdapter);
		// Using the page count as the offscreen limit keeps every page alive once created; with 4
		// pages the limit is 4.
		mPager.setOffscreenPageLimit(mAdapter.getCount());

		mIndicator.setViewPager(mPager, 1);
		return view;
	}
}
