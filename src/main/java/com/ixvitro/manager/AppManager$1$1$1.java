package com.ixvitro.manager;

import android.content.Context;
import android.view.View;

import com.torvira.api.bean.Checkin;
import com.ixvitro.xuanling.R;

/**
 * Confirm button of the optional-update dialog: starts the APK update through the enclosing
 * AppManager$1.
 */
class AppManager$1$1$1 implements View.OnClickListener {
    final AppManager$1$1 owner;
    private final Context context;
    private final Checkin checkin;

    AppManager$1$1$1(AppManager$1$1 owner, Context c, Checkin ck) {
        this.owner = owner;
        context = c;
        checkin = ck;
    }

    public void onClick(View v) {
        owner.outer.startUpdateApkService(context, checkin);
        AppManager.makeText(context, R.string.startuploadApk);
    }
}
