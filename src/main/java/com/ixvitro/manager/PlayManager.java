/*
 * Plays a ring by first making sure a local copy exists in the cache folder, named by track id
 * plus the MP3 suffix, and fetching it through DownloadManager when it is absent. The blocking
 * part runs on the calling thread. A runnable posted to the main looper then dismisses the
 * progress dialog and either reports the failure or rewrites the ring's play url to the local
 * path. After that it hands the ring to the clipping screen or to PlayRingManager.
 */
package com.ixvitro.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvira.api.bean.Ring;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

import java.io.File;

/**
 * Plays a remote ring: fetches it into the cache folder (showing the buffering dialog), then plays
 * the local file, or opens the clipping screen when the ring was picked for clipping.
 */
public class PlayManager {

    private static final PlayManager instance = new PlayManager();

    public static PlayManager getPlayInstance() {
        return instance;
    }

    /** Runs on a worker thread; info's playurl is the remote url. */
    public void play(final Context context, final Ring.RingInfo info, final Boolean isCut) {
        // The progress dialog is shown and dismissed only for an Activity context, so the
        // user-cancel check below applies only then.
        final boolean isActivity = context instanceof Activity;
        if (isActivity) {
            PlayRingManager.showPlayProgress(context);
        }
        final File file = new File(Constant.Path.DEFAULT_DATA_CACHEPATH, info.getTrackid() + Constant.MP3_SUFFIX);
        // An existing cached file for the same track id skips the fetch entirely.
        final boolean ok = file.isFile() || DownloadManager.fetch(info.getPlayurl(), file, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isActivity) {
                    PlayRingManager.dismissPlayProgress(context);
                    if (PlayRingManager.isProgressCancel) {
                        return;
                    }
                }
                if (!ok) {
                    AppManager.makeText(context, R.string.ring_play_fail);
                    if (PlayRingManager.mListener != null) {
                        PlayRingManager.mListener.onFailed();
                    }
                    return;
                }
                // Overwrites the url on the caller's info object, so later users of info see the
                // local path instead of the remote one.
                info.setPlayurl(file.getAbsolutePath());
                // isCut is a boxed Boolean; the null check keeps a null from unboxing and treats
                // it as false.
                if (isCut != null && isCut) {
                    ActivityManager.showClippingActivity(context, info, 0x1111);
                } else {
                    PlayRingManager.play(context, info, false);
                }
            }
        });
    }
}
