package com.ixvitro.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.ixvitro.xuanling.R;

class BaseFragment$1 implements Runnable {
	private final Context context;

	BaseFragment$1(Context context) {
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
	        // Cancelling does nothing, so the static reference stays set.
	        BaseFragment.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {

	            }
	        });
	    }
	    BaseFragment.progressDialog.show();
	}
}
