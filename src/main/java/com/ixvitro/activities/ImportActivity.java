/*
 * Lets the user pick a ring from local, downloaded or DIY tabs, with "type" choosing the tab
 * titles and the screen title. For type 3, onResample converts the chosen track to the recording
 * format and returns it with RESULT_OK. Cropped clips that come back with RESULT_FIRST_USER are
 * passed straight up to the caller. A static flag tells the lists to show an add button.
 */
package com.ixvitro.activities;

import android.content.Intent;
import android.os.Bundle;

import com.audiokit.AudioParams;
import com.torvira.api.bean.Ring;
import com.ixvitro.fragment.ImportDiyFragment;
import com.ixvitro.fragment.ImportDownloadedFrament;
import com.ixvitro.fragment.ImportLocalFragment;
import com.ixvitro.manager.DownloadManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

/**
 * 导入铃声: "type" 1 选歌裁剪, 2 选铃声返回, 3 选背景音乐(重采样后返回)
 */
public class ImportActivity extends BaseDiyActivity {
    /**
     * Static and shared, so one screen's onDestroy clears it for any other ImportActivity still
     * open.
     */
    public static boolean isImport;
    private Ring.RingInfo mResampleInfo;

    /** 导入界面存在时列表显示"添加"按钮 */
    public static boolean isFromImport() {
        return isImport;
    }

    public int getType() {
        // Defaults to 1. The title lookup indexes with type - 1, so values outside 1 to 3 fail.
        return getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isImport = true;
        setPagesView(R.layout.screens_pages, getResources().getStringArray(getType() == 3
                        ? R.array.import_bg_tabs : R.array.import_tabs),
                new ImportLocalFragment(), new ImportDownloadedFrament(), new ImportDiyFragment());
        onBack();
        setTitle(getResources().getStringArray(R.array.import_titles)[getType() - 1]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume because a closed ImportActivity above this one may have cleared the
        // shared flag.
        isImport = true;
    }

    /** 背景音乐重采样成录音的格式, 完成后返回 */
    public void onResample(Ring.RingInfo info) {
        // Kept so that the async callback can return the same object with its new path.
        mResampleInfo = info;
        // 服务器背景下载完成后用下载的文件
        if (info.getRingSource() == 10 && DownloadManager.getInstance().getDownloadPath(info) != null) {
            info.setPlayurl(DownloadManager.getInstance().getDownloadPath(info));
        }
        AudioParams params = new AudioParams();
        params.setSampleRate(Constant.AudioKit.SAMPLE_RATE);
        params.setChannels(Constant.AudioKit.CHANNELS);
        params.setSampleFmt(Constant.AudioKit.SAMPLE_FMT);
        showProgress(R.string.resampling);
        // The output gets a unique name in the decode folder; the result arrives in
        // onAudioResampleDone.
        mAudioKit.audioResample(info.getPlayurl(),
                initPathName(info.getTrack(), Constant.Path.DEFAULT_DATA_MIXING_DECODE), params);
    }

    @Override
    public void onAudioResampleDone(int code, String path) {
        if (code != 0) {
            mixingFail("onAudioResampleDone", code);
            return;
        }
        dismissProgress(mContext);
        // The returned ring points at the resampled file, which AudioMixActivity accepts as
        // background under DIY_BG_CODE.
        mResampleInfo.setPlayurl(path);
        setResult(RESULT_OK, new Intent().putExtra("info", mResampleInfo));
        finish();
    }

    @Override
    public void onAudioMixDone(int code, String path) {
    }

    @Override
    public void onDecodeDone(int code, String path) {
    }

    @Override
    public void onEncodeDone(int code, String path) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 合成流程中裁剪好的片段交回上一级
        if (resultCode == RESULT_FIRST_USER) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isImport = false;
    }
}
