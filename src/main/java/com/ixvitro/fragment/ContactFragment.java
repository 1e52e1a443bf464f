/*
 * Shows the locally stored contacts in a grid, or an empty prompt or login prompt, and opens
 * contact screens on tap. bindDataToView reads the local contacts in a background LoadingDialog
 * task. Its result sets up a new adapter and runs onResume again, so the layout and button match
 * the data. onResume chooses between a login prompt for users without a verified mobile and the
 * grid or empty layout. The static isRefresh flag lets any code ask for a reload on the next
 * resume or on visibility.
 */
package com.ixvitro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvira.api.bean.User;
import com.torvira.control.LoadingDialog;
import com.ixvitro.activities.FriendActivity;
import com.ixvitro.activities.LoginActivity;
import com.ixvitro.adapter.ContactAdapter;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.ContactsManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Static, so one flag is shared by every instance. Each place that reloads because of it
	 * clears it.
	 */
	public static boolean isRefresh = false;

	private LinearLayout mNoContactLayout;
	private TextView tv_contact_tip;
	private Button mAddContactButton;
	private GridView mGridView;
	
	private ContactAdapter mAdapter = null;
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the adapter's list directly.
			ContactInfo info = mAdapter.getList().get(position);
			
			// An item of kind 1 opens the contact picker, as the add button does, instead of a
			// friend screen.
			if (info.getKind() == 1) {
				ActivityManager.showContactActivity(getActivity(),
						null, 1);
				return;
			}
			Intent intent = new Intent(getActivity(), FriendActivity.class);
			intent.putExtra("info", info);
			// CONTACT_ICON_CHANGE returns to onActivityResult, which reloads the list.
			ActivityManager.showActivity(getActivity(), intent, Constant.RequestCode.CONTACT_ICON_CHANGE);
		}
	};
	
	@Override
	public void bindDataToView() {
		super.bindDataToView();
		new getContactInfo(getActivity(), R.string.get_data,
				R.string.get_data_faild).execute();
		// The load has started, so any pending refresh is satisfied.
		isRefresh = false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled screen changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case Constant.RequestCode.CONTACT_CODE:
					if (data == null) {
						return;
					}
					// Reloads only when the contact was stored. When it was not, the user sees the
					// not_add_again message.
					ContactInfo info = (ContactInfo) data.getExtras().get("info");
					boolean added = ContactsManager.addContactToLoc(getActivity(), info);
					if (added) {
						bindDataToView();
					} else {
						AppManager.makeText(getActivity(), R.string.not_add_again);
					}
					break;
				case Constant.RequestCode.CONTACT_ICON_CHANGE:
					bindDataToView();
					break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_contact:
			User user = UserManager.getUser(getActivity());
			// A missing user, or one whose mobile is not verified, is sent to login before picking
			// contacts.
			if (user == null || !user.getIstruemobile()) {
				ActivityManager.showActivity(getActivity(), LoginActivity.class);
			} else {
				ActivityManager.showContactActivity(getActivity(), null, 1);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_fram, container, false);
		mNoContactLayout = (LinearLayout)view.findViewById(R.id.no_contact_layout);
        mAddContactButton = (Button) view.findViewById(R.id.add_contact);
        mGridView = (GridView) view.findViewById(R.id.gridview);
        tv_contact_tip = (TextView) view.findViewById(R.id.tv_contact_tip);
        mAddContactButton.setOnClickListener(this);
        mGridView.setOnItemClickListener(mItemClickListener);
        
        return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		User user = UserManager.getUser(getActivity());
		// Users without a verified mobile get the login version of the button and the prompt, and
		// the grid stays hidden.
		if (user == null || !user.getIstruemobile()) {
			tv_contact_tip.setText(R.string.add_contact_tip);
			mNoContactLayout.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mAddContactButton.setBackgroundResource(R.drawable.dialog_bg_shape);
			mAddContactButton.setText("登录");
			// Padding is in pixels, not dp.
			mAddContactButton.setPadding(120, 24, 120, 24);
		} else {
			mAddContactButton.setBackgroundResource(R.drawable.ringset_contacts_btn_add);
			mAddContactButton.setText("");
			tv_contact_tip.setText(R.string.add_contact_prompt);
			// mAdapter is null until a load finds contacts, and is set back to null when a load
			// finds none. Both cases show the empty layout.
			if (mAdapter == null || mAdapter.getList().size() <= 0) {
				mNoContactLayout.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			} else {
				mNoContactLayout.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
		}
		// A pending refresh reloads only once the view has been created.
		if (isRefresh && mIsCreated) {
			bindDataToView();
			isRefresh = false;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Runs the base class's first-load check before handling a pending refresh.
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible with a pending refresh reloads at once and clears the flag.
		if (isVisibleToUser && isRefresh) {
			bindDataToView();
			isRefresh = false;
		}
	}
	
	/**
	 * 获取本地通讯录好友
	 */
	private class getContactInfo extends LoadingDialog<Void, ArrayList<ContactInfo>> {
	
		public getContactInfo(Activity context, int loadingTitleID,
				int loadingFaildID) {
			super(context, loadingTitleID, loadingFaildID);
		}
		
		@Override
		public ArrayList<ContactInfo> doInBackground(Void... params) {
			List<ContactInfo> list = ContactsManager.getLocContactList(ContactFragment.this.getActivity());
			// Assumes getLocContactList returns an ArrayList; any other List type would throw
			// here.
			return (ArrayList<ContactInfo>) list;
		}
		
		@Override
		public void doStuffWithResult(ArrayList<ContactInfo> list) {
			// A non-empty result builds a fresh adapter each time instead of updating the old one.
			if (!ListUtil.isEmpty(list)) {
				mNoContactLayout.setVisibility(View.GONE);
				mAdapter = new ContactAdapter(ContactFragment.this.getActivity());
				mAdapter.setList(list);
				mGridView.setAdapter(mAdapter);
				
				// Running onResume again applies the grid or empty layout for the new adapter. If
				// isRefresh was set again in the meantime, it also starts another load.
				ContactFragment.this.onResume();
			} else {
				mNoContactLayout.setVisibility(View.VISIBLE);
				mAdapter = null;
			}
		}
		
	}
}
