/*
 * Shows a dialog with no title whose disabled seek bar displays download progress: start hands the
 * bar to DownloadManager, which moves it, and this dialog listens to the bar. When the bar reaches
 * its maximum, the dialog clears its listener so completion fires only once. It then, through the
 * bar's message queue, dismisses itself, asks DownloadManager for the file path and passes that
 * path to the listener. In set-ring mode it also replaces the ring's playurl with that path when
 * the path is non-empty. getInstance always builds a new dialog, and the set-ring flag is never
 * reset on an instance.
 */
package com.ixvitro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvira.api.bean.Ring;
import com.ixvitro.manager.DownloadManager;
import com.ixvitro.xuanling.R;

/**
 * Downloads a ring while showing its progress, then closes and calls the listener with the
 * downloaded path (null when the download failed).
 */
public class ProgressDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface ProgressListener {
        void onComplete(Object obj);
    }

    private TextView mText;
    private SeekBar mSeekBar;
    private Ring.RingInfo mInfo;
    private ProgressListener mListener;
    /**
     * Once startDownloadProgressForSetRing sets it, it stays true for this instance.
     */
    private boolean mForSetRing;

    public static ProgressDialog getInstance(Context context) {
        return new ProgressDialog(context);
    }

    private ProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.views_progress_dialog);
        mText = (TextView) findViewById(R.id.progress_dialog_text);
        mSeekBar = (SeekBar) findViewById(R.id.progress_dialog_bar);
        // Disabled so the user cannot drag the bar; only the download moves it.
        mSeekBar.setEnabled(false);
    }

    public ProgressDialog startDownloadProgress(Ring.RingInfo info, boolean cancelable, ProgressListener listener) {
        mText.setText(R.string.views_downloading);
        return start(info, cancelable, listener);
    }

    /**
     * As startDownloadProgress; the ring's playurl then points to the downloaded file.
     */
    public ProgressDialog startDownloadProgressForSetRing(Ring.RingInfo info, boolean cancelable,
            ProgressListener listener) {
        mForSetRing = true;
        mText.setText(R.string.views_downloading_for_set);
        return start(info, cancelable, listener);
    }

    private ProgressDialog start(Ring.RingInfo info, boolean cancelable, ProgressListener listener) {
        mInfo = info;
        mListener = listener;
        setCancelable(cancelable);
        // The listener is attached before the download begins, so the bar's first updates already
        // reach onProgressChanged.
        mSeekBar.setOnSeekBarChangeListener(this);
        DownloadManager.getInstance().download(getContext(), info, mSeekBar);
        return this;
    }

    /**
     * DownloadManager moves the bar to its max when the download has ended.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        // Ignores progress below the maximum, and any later maximum once completion has fired,
        // because mListener is null by then.
        if (progress < seekBar.getMax() || mListener == null) {
            return;
        }
        final ProgressListener listener = mListener;
        // Clearing the field before posting means a second update at the maximum cannot schedule
        // another completion.
        mListener = null;
        // Posting puts the dismiss and the callback on the bar's message queue instead of running
        // them inside the progress change.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
                String path = DownloadManager.getInstance().getDownloadPath(mInfo);
                // An empty or null path leaves playurl as it was, and the listener still receives
                // that path.
                if (mForSetRing && !TextUtils.isEmpty(path)) {
                    mInfo.setPlayurl(path);
                }
                listener.onComplete(path);
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
