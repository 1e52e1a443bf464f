package com.ixvitro.manager;

import android.content.Context;

import com.torvira.api.bean.Checkin;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.util.UiCommon;
import com.ixvitro.xuanling.R;

class AppManager$1$1 implements Runnable {
	final AppManager$1 outer;
	private final Checkin checkin;
	private final Context context;

	AppManager$1$1(AppManager$1 outer, Checkin ck,
			Context c) {
		this.outer = outer;
		checkin = ck;
		context = c;
	}

	public void run() {
		// isForceUpdate is set before any check on the update string. A dialog appears only when
		// that string is non-empty: 0 gives an optional prompt, 1 a forced one, and other values
		// none.
		AppManager.isForceUpdate = (checkin.getIsupdate() == 1);
		UiCommon.INSTANCE.setPaytypes(checkin.getPaytypes());
		if ((checkin.getUpdate() != null)
				&& (!checkin.getUpdate().equals(""))) {
			if (checkin.getIsupdate() == 0) {
				DialogUtil.affirmDialog(context,
						null,
						context.getString(R.string.uploadApk),
						R.string.startuploadApk,
						new AppManager$1$1$1(this,
								context, checkin));
			} else if (checkin.getIsupdate() == 1) {
				DialogUtil.Forcedupdate(
						context,
						context.getString(R.string.uploadApkM),
						null,
						new AppManager$1$1$2(
								this, context, checkin));
			}
		}
		// Point type 1 is recorded whether or not a dialog was shown.
		AppManager.recordPointUpload(context, 1);
	}
}
