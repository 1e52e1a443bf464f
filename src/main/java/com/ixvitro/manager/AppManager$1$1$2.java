package com.ixvitro.manager;

import android.content.Context;
import android.view.View;

import com.torvira.api.bean.Checkin;
import com.ixvitro.util.Util;
import com.ixvitro.xuanling.R;

/**
 * Button handler of the forced-update dialog: starts the APK update through the enclosing
 * AppManager$1, then shows the upload progress dialog.
 */
class AppManager$1$1$2 implements View.OnClickListener {
	final AppManager$1$1 owner;
	private final Context context;
	private final Checkin checkin;

	AppManager$1$1$2(AppManager$1$1 owner,
			Context c, Checkin ck) {
		this.owner = owner;
		context = c;
		checkin = ck;
	}

	public void onClick(View v) {
		owner.outer.startUpdateApkService(context, checkin);
		Util.showProgressDialog(context,
				context.getString(R.string.startuploadApk), false);
	}
}
