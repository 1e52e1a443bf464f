/*
 * Lists Sina Weibo friends in an InviteListView of type 2, with an authorize panel shown in its
 * place while no account is bound. onCreateView shows either the panel or the list based on
 * SinaWeiBoManager's bind state and wires the authorize button. A successful authorization calls
 * bindDataToView, which fetches the friend list while a progress indicator shows. Once the friends
 * arrive, the list is filled and made visible and the panel is hidden.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.SinaWeiBoManager;
import com.ixvitro.views.listviews.InviteListView;
import com.ixvitro.xuanling.R;

import java.util.List;

public class InviteSinaFragment extends BaseFragment {

	private InviteListView mListView;

	private LinearLayout mNoAuthorizeLayout;

	@Override
	public void bindDataToView() {

		super.bindDataToView();
		// When no account is bound nothing is fetched, and the authorize panel set up in
		// onCreateView stays visible.
		if (SinaWeiBoManager.getInstance().isBind(getActivity())) {
			showProgress(getActivity());
			SinaWeiBoManager.getInstance().getFriendList(getActivity(),
					new SinaWeiBoManager.SinaWeiBoListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onComplete(Object result) {

							dismissProgress(getActivity());
							// The result is cast without a check, so the listener relies on the
							// manager delivering a List<ContactInfo>.
							List<ContactInfo> contactInfos = (List<ContactInfo>) result;
							mListView.setAdapter(contactInfos);
							mNoAuthorizeLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.invite_sina_fram, container,
				false);
		mListView = (InviteListView) view.findViewById(R.id.listview);
		mListView.setType(2);
		mNoAuthorizeLayout = (LinearLayout) view
				.findViewById(R.id.no_authorize_layout);
		Button button = (Button) view.findViewById(R.id.authorize_sina);
		if (SinaWeiBoManager.getInstance().isBind(getActivity())) {
			mNoAuthorizeLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mNoAuthorizeLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SinaWeiBoManager.getInstance().authorize(getActivity(),
						new SinaWeiBoManager.SinaWeiBoListener() {
							@Override
							public void onComplete(Object obj) {

								// obj must be a Boolean; a false result leaves the panel showing
								// and fetches nothing.
								boolean isBind = (Boolean) obj;
								if (isBind) {
									bindDataToView();
								}
							}
						});
			}
		});
		return view;
	}
}
