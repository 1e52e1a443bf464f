package com.ixvitro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

/**
 * bindDataToView runs once per instance, when both the view is created and the fragment is
 * visible, whichever happens last.
 */
public class BaseFragment extends Fragment {
	private boolean mIsFrist = true;
	private boolean mIsFristVisible = false;
	public boolean mIsCreated = false;
	
	static ProgressDialog progressDialog;
	
	/**
	 * The context must be an Activity. Returns false when it is finishing, or when a dialog exists
	 * but is not showing; such a dialog is kept.
	 */
	public static boolean dismissProgress(final Context context) {
		boolean b = false; 
		if(!((Activity) context).isFinishing()) {
			b = true; 
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				} else b = false;
			}
		}
		return b;
	}

	/**
	 * The dialog is created and shown on the UI thread.
	 */
	public static void showProgress(final Context context) {
		if(!((Activity) context).isFinishing()) {
			((Activity) context).runOnUiThread(new BaseFragment$1(context));
		}
	}
	
	/**
	 * Subclasses must call super, or the first-run flag stays set and the load repeats on the next
	 * visibility.
	 */
	public void bindDataToView() {
		mIsFrist = false;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.e("base", "Create Fragent:" + getClass().getSimpleName());
		mIsCreated = true;
		if (mIsFrist && mIsCreated && mIsFristVisible) {
			bindDataToView();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIsFristVisible = isVisibleToUser;
		if (isVisibleToUser) {
			Log.e("base", "VisibleToUser Fragent:" + getClass().getSimpleName());
		}
		if (isVisibleToUser && mIsFrist && mIsCreated) {
			bindDataToView();
		}
	}
}
