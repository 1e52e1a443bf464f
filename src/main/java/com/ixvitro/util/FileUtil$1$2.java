package com.ixvitro.util;

import android.content.Context;

import com.ixvitro.utils.RingMultiPartEntity;
import com.ixvitro.views.AlertDialogCenterLayout;

import org.apache.http.client.HttpClient;

/**
 * Shows the upload dialog (once, for the first file) and moves its progress bar with the bytes
 * the entity writes: startPercent plus this file's share.
 */
class FileUtil$1$2 implements Runnable {
    final FileUtil$1 outer;
    private final Context context;
    private final HttpClient httpClient;
    private final RingMultiPartEntity multipartEntity;
    private final int startPercent;
    private final float percent;

    FileUtil$1$2(final FileUtil$1 ex, final Context context, HttpClient httpClient,
                 RingMultiPartEntity multipartEntity, int startPercent, float percent) {
        this.outer = ex;
        this.context = context;
        this.httpClient = httpClient;
        this.multipartEntity = multipartEntity;
        this.startPercent = startPercent;
        this.percent = percent;
    }

    @Override
    public void run() {
        if (startPercent == 0) {
            DialogUtil.uploadRing(context, httpClient);
        }
        multipartEntity.setProgressListener(new RingMultiPartEntity.ProgressListener() {
            private int last = -1;

            @Override
            public void transferred(long num) {
                if (FileUtil.totalSize <= 0) {
                    return;
                }
                int progress = startPercent + (int) (num * 100 * percent / FileUtil.totalSize);
                if (progress == last) {
                    return;
                }
                last = progress;
                AlertDialogCenterLayout layout = DialogUtil.getCenterLayout();
                if (layout != null) {
                    layout.setProgress(progress);
                }
            }
        });
    }
}
