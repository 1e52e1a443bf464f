package com.ixvitro.util;

import android.content.Context;

import com.ixvitro.manager.AppManager;
import com.ixvitro.xuanling.R;

class FileUtil$1$1 implements Runnable {
    final FileUtil$1 outer;
    private final Context context;

    FileUtil$1$1(final FileUtil$1 ex, final Context context) {
        this.outer = ex;
        this.context = context;
    }

    @Override
    public void run() {
        if (this.outer.result) {
            AppManager.makeText(this.context, R.string.upload_success);
        } else if (DialogUtil.centerIsShowing()) {
            AppManager.makeText(this.context, R.string.upload_fail);
        }
        DialogUtil.cancel();
        if (FileUtil.mListener != null) {
            FileUtil.mListener.onComplete(this.outer.result);
        }
    }
}
