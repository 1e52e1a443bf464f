/*
 * Holds back a fragment's first data load until its view exists and it is visible, and keeps one
 * progress dialog shared by every fragment. onViewCreated and setUserVisibleHint each check
 * whether the other condition already holds, so whichever comes second calls bindDataToView.
 * Subclasses override it and call super, which clears mIsFrist, so the automatic call happens at
 * most once per instance. showProgress posts a runnable to the UI thread that reuses or replaces
 * the static dialog, and dismissProgress dismisses it and clears it.
 */
package com.ixvitro.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.ixvitro.xuanling.R;

public class BaseFragment extends Fragment {
	private boolean mIsFrist = true;
	private boolean mIsFristVisible = false;
	public boolean mIsCreated = false;
	
	/**
	 * Static, so one dialog is shared across all fragments and activities.
	 */
	static ProgressDialog progressDialog;
	
	/**
	 * Returns true when the activity is not finishing and either no dialog exists or a showing one
	 * was dismissed. Returns false when the activity is finishing or a dialog exists but is not
	 * showing, and that dialog is then kept. The context must be an Activity, or the cast throws.
	 */
	public static boolean dismissProgress(final Context context) {
		boolean result = false; 
		if(!((Activity) context).isFinishing()) {
			result = true; 
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				} else result = false;
			}
		}
		return result;
	}

	/**
	 * The context must be an Activity. The dialog is created and shown on its UI thread.
	 */
	public static void showProgress(final Context context) {
		if(!((Activity) context).isFinishing()) {
			((Activity) context).runOnUiThread(new ShowProgressRunnable(context));
		}
	}
	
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
		// Records the latest visibility, so a hint of false after true blocks a later load in
		// onViewCreated.
		mIsFristVisible = isVisibleToUser;
		if (isVisibleToUser) {
			Log.e("base", "VisibleToUser Fragent:" + getClass().getSimpleName());
		}
		// Handles the case where the view was created before the fragment became visible.
		if (isVisibleToUser && mIsFrist && mIsCreated) {
			bindDataToView();
		}
	}

	private static class ShowProgressRunnable implements Runnable {
		private final Context context;

		ShowProgressRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Reuses the shared dialog unless it belongs to another context. In that case a new dialog
			// is built for this one. The dialog's own context is a theme wrapper around the one it was
			// built with.
			if (BaseFragment.progressDialog == null
					|| context != ((ContextWrapper) BaseFragment.progressDialog.getContext()).getBaseContext()) {
				BaseFragment.progressDialog = new ProgressDialog(context);
				BaseFragment.progressDialog.setMessage(context.getString(R.string.get_data));
				BaseFragment.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
			}
			BaseFragment.progressDialog.show();
		}
	}
}
