package com.ixvitro.util;

import android.app.Activity;
import android.content.Context;

import com.ixvitro.manager.AppManager;
import com.ixvitro.xuanling.R;

class FileUtil$2$1 implements Runnable {

    final FileUtil$2 outer;
    private final Context context;

    FileUtil$2$1(final FileUtil$2 ex, final Context context) {
        this.outer = ex;
        this.context = context;
    }

    @Override
    public void run() {
        if (this.outer.result) {
            DialogUtil.cancel();
            ((Activity) this.context).finish();
            if (FileUtil.mListener != null) {
                FileUtil.mListener.onComplete(this.outer.result);
            }
        } else if (DialogUtil.centerIsShowing()) {
            DialogUtil.cancel();
            AppManager.makeText(this.context, R.string.upload_fail);
        }
    }
}
