/*
 * Shows the device contacts in an InviteListView of type 1, loaded when bindDataToView runs. A
 * LoadingDialog reads the contacts through ContactsManager in doInBackground, using the string
 * resources for its loading and failure messages, then hands the list to doStuffWithResult.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvira.control.LoadingDialog;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.ContactsManager;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.views.listviews.InviteListView;
import com.ixvitro.xuanling.R;

import java.util.List;

public class InviteContactFragment extends BaseFragment {

	private InviteListView mListView;

	private void getData() {

		new LoadingDialog<Object, List<ContactInfo>>(getActivity(),
				R.string.get_data, R.string.get_data_faild) {

			@Override
			public List<ContactInfo> doInBackground(Object... args) {

				return ContactsManager.getContacts(mActivity, null);
			}

			@Override
			public void doStuffWithResult(List<ContactInfo> result) {

				// An empty result, as judged by ListUtil, leaves the list's current adapter
				// unchanged.
				if (!ListUtil.isEmpty(result)) {
					mListView.setAdapter(result);
				}
			}
		}.execute();
	}

	public void bindDataToView() {

		super.bindDataToView();
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mListView = new InviteListView(getActivity());
		mListView.setType(1);
		return mListView;
	}
}
