package com.ixvitro.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torvira.api.bean.Checkin;
import com.ixvitro.util.UiCommon;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

import java.io.File;

/**
 * Update check after check-in: offers the update on the UI thread; startUpdateApkService fetches
 * the new APK and opens the installer.
 */
class AppManager$1 extends Thread {
    private final Context context;
    private final Checkin checkin;

    AppManager$1(Context context, Checkin checkin) {
        this.context = context;
        this.checkin = checkin;
    }

    @Override
    public void run() {
        ((Activity) context).runOnUiThread(new AppManager$1$1(this, checkin, context));
    }

    void startUpdateApkService(final Context context, final Checkin checkin) {
        new Thread() {
            @Override
            public void run() {
                final File apk = new File(Constant.Path.DEFAULT_DATE_APK, UiCommon.APK_FILE_NAME_PREFIX + ".apk");
                final boolean ok = DownloadManager.fetch(checkin.getUpdate(), apk, null);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            AppManager.makeText(context, R.string.managers_update_fail);
                        }
                        // a forced update leaves the app whatever the outcome
                        if (AppManager.isForceUpdate) {
                            AppManager.updateCompleteFinishApp(context);
                        }
                    }
                });
            }
        }.start();
    }
}
