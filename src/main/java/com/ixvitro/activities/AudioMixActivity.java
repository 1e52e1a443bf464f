/*
 * Combines a voice clip with background music to make a DIY ring. Voice comes from recording or
 * import, and background music from import; each result comes back through onActivityResult. The
 * mix button asks for a name, then mix() starts the audio kit; its callback encodes the mixed WAV
 * into the DIY folder, and the encode callback saves the ring and opens My Rings. The progress
 * dialog stays up across both steps until success or failure.
 */
package com.ixvitro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.audiokit.AudioParams;
import com.torvira.api.bean.Ring;
import com.ixvitro.dialog.SaveDialog;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

/**
 * 混音: 录音或导入一段人声(裁剪后交回), 选背景音乐, 合成后命名保存为DIY铃声
 */
public class AudioMixActivity extends BaseDiyActivity implements View.OnClickListener {
    private static boolean isAudioMix;
    /**
     * Set only by onActivityResult; together with mBgInfo it gates the mix button.
     */
    private Ring.RingInfo mVoiceInfo;
    private Ring.RingInfo mBgInfo;
    private String mName;
    /**
     * The intermediate mix output; it is kept as the saved ring's DIY source path.
     */
    private String mMixPath;

    /** 铃声最长秒数(录音倒计时, 非混音裁剪的最大长度) */
    public static int getLimitLength() {
        // Integer division, so any remainder of a partial second is dropped.
        return Constant.DOWN_TIMER_RECORD_START / Constant.SECOND_MS;
    }

    /** 界面存在时裁剪结果交回本界面而不保存 */
    public static boolean isFromAudioMix() {
        return isAudioMix;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAudioMix = true;
        setContentView(R.layout.audio_mix);
        onBack();
        setTitle(getString(R.string.audio_mix_title));
        int[] ids = {R.id.record_voice, R.id.import_voice, R.id.choose_bg, R.id.mix};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_voice:
                // Record and import share the same request code; the voice result is recognised by
                // its result code, not by this code.
                ActivityManager.showActivity(mContext, new Intent(mContext, RecordActivity.class), 4369);
                break;
            case R.id.import_voice:
                ActivityManager.showActivity(mContext, new Intent(mContext, ImportActivity.class).putExtra("type", 1), 4369);
                break;
            case R.id.choose_bg:
                ActivityManager.showActivity(mContext, new Intent(mContext, ImportActivity.class).putExtra("type", 3), Constant.RequestCode.DIY_BG_CODE);
                break;
            case R.id.mix:
                // Both parts must be chosen first, or a toast appears and no dialog opens.
                if (mVoiceInfo == null || mBgInfo == null) {
                    AppManager.makeText(mContext, R.string.audio_mix_need);
                    return;
                }
                final SaveDialog saveDialog = new SaveDialog(mContext);
                saveDialog.setLeftOnclickListener(new SaveDialog.onLeftOnclickListener() {
                    @Override
                    public void onLeftClick() {
                        saveDialog.dismiss();
                    }
                });
                saveDialog.setRightOnclickListener(new SaveDialog.onRightOnclickListener() {
                    @Override
                    public void onRightClick() {
                        // The name is read before the dialog closes and is used for both output
                        // files.
                        mName = saveDialog.getContent();
                        saveDialog.dismiss();
                        mix();
                    }
                });
                saveDialog.show();
                break;
        }
    }

    /**
     * Mixes at 8000 Hz mono into a uniquely named WAV in the mixing folder. The two source paths
     * go voice first, then background, with matching two-entry long and double arrays, and the
     * background's duration comes from PlayRingManager.
     */
    private void mix() {
        AudioParams params = new AudioParams();
        params.setSampleRate(8000);
        params.setSampleFmt(8);
        params.setChannels(1);
        showProgress(R.string.is_start_mixing);
        mMixPath = initPathName(mName, Constant.Path.DEFAULT_DATA_MIXING);
        mAudioKit.audioMix(params, mMixPath, Constant.Path.DEFAULT_DATA_MIXING + "/tempmix.wav",
                PlayRingManager.getDuration(mContext, mBgInfo.getPlayurl()), 2,
                new String[]{mVoiceInfo.getPlayurl(), mBgInfo.getPlayurl()}, new long[2], new double[]{1, 1}, -1, -1);
    }

    @Override
    public void onAudioMixDone(int code, String path) {
        if (code != 0) {
            mixingFail("onAudioMixDone", code);
            return;
        }
        // Only a zero code counts as success. Its own initPathName call gives the DIY file a
        // unique name, and the result arrives in onEncodeDone.
        mAudioKit.encode(mMixPath, initPathName(mName, Constant.Path.DEFAULT_DATA_DIY), false, 0, false, 0, 64000);
    }

    @Override
    public void onEncodeDone(int code, String path) {
        if (code != 0) {
            mixingFail("onEncodeDone", code);
            return;
        }
        // The progress dialog opened in mix() stays up through encoding and closes only here or in
        // mixingFail.
        dismissProgress(mContext);
        Ring.RingInfo info = new Ring.RingInfo();
        info.setTrack(mName);
        info.setPlayurl(path);
        info.setDiySourcePath(mMixPath);
        // The ring plays from the encoded file, while the mix WAV is kept as its source.
        RingManager.addDiy(mContext, info, false);
        ActivityManager.showActivity(mContext, MyRingActivity.class);
        finish();
    }

    @Override
    public void onAudioResampleDone(int code, String path) {
    }

    @Override
    public void onDecodeDone(int code, String path) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data, as on back or cancel, leaves both selections unchanged.
        if (data == null) {
            return;
        }
        Ring.RingInfo info = (Ring.RingInfo) data.getSerializableExtra("info");
        // 裁剪好的人声(结果码1), 或重采样好的背景音乐
        if (resultCode == RESULT_FIRST_USER) {
            mVoiceInfo = info;
            ((TextView) findViewById(R.id.voice_name)).setText(info.getTrack());
        } else if (resultCode == RESULT_OK && requestCode == Constant.RequestCode.DIY_BG_CODE) {
            mBgInfo = info;
            ((TextView) findViewById(R.id.bg_name)).setText(info.getTrack());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy, so the cropping screens stop returning to this one.
        isAudioMix = false;
    }
}
