/*
 * The base for DIY screens: it owns the audio kit that calls back into subclasses, plus a shared
 * progress dialog and failure toasts. Kit callbacks may run on a worker thread, so every UI change
 * is posted to the UI thread. initPathName picks output file names that do not overwrite existing
 * files.
 */
package com.ixvitro.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.audiokit.AudioKit;
import com.audiokit.AudioKitListener;
import com.ixvitro.xuanling.R;

import java.io.File;

/**
 * DIY界面的基类: 音频处理(mAudioKit)与进度框, 回调可能来自工作线程
 */
public abstract class BaseDiyActivity extends BaseActivity implements AudioKitListener {
    protected AudioKit mAudioKit;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so subclasses can use mAudioKit as soon as their own
        // onCreate runs.
        mAudioKit = new AudioKit(this);
        super.onCreate(savedInstanceState);
    }

    public void showProgress(final int msgRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog if the screen is already closing by the time the post runs.
                if (isFinishing()) {
                    return;
                }
                // One dialog is reused, so later calls only change its message.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseDiyActivity.this);
                    mProgressDialog.setCancelable(false);
                }
                mProgressDialog.setMessage(getString(msgRes));
                mProgressDialog.show();
            }
        });
    }

    public boolean dismissProgress(Context context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
        // Reads the field at call time, before the posted dismiss runs, so it reports only whether
        // a dialog was ever created.
        return mProgressDialog != null;
    }

    /** dir下以name命名的wav文件路径, 已存在时加序号, 不与正在读取的文件重名 */
    public String initPathName(String name, String dir) {
        new File(dir).mkdirs();
        String path = dir + "/" + name + ".wav";
        // Example: name "a" in dir D, where D/a.wav and D/a_1.wav exist, gives D/a_2.wav. Files
        // created later can still clash, because nothing is reserved.
        for (int i = 1; new File(path).exists(); i++) {
            path = dir + "/" + name + "_" + i + ".wav";
        }
        return path;
    }

    /** 处理过程失败 */
    public void mixingFail(String tag, int code) {
        Log.e(tag, "audio fail: " + code);
        dismissProgress(mContext);
        // false keeps the screen open so the user can retry.
        toast(R.string.mixing_fail, false);
    }

    /** 源文件无法解码: 提示并关闭 */
    public void mixingFailFile(String tag, int code) {
        Log.e(tag, "file fail: " + code);
        dismissProgress(mContext);
        // true closes the screen after the toast, since the source file itself cannot be used.
        toast(R.string.mixing_fail_file, true);
    }

    private void toast(final int res, final boolean close) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();
                if (close) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy so that a showing dialog is removed while the window still
        // exists.
        dismissProgress(mContext);
        super.onDestroy();
    }
}
