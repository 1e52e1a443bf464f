/*
 * Records voice to a WAV file under a time limit, optionally playing a background ring chosen
 * through ImportActivity while recording, and hands the file to a clipping screen. record toggles
 * between starting through initRecord and play, and stopping through stopRecord. The
 * CountDownTimer ends a session by itself once the limit taken from AudioMixActivity runs out.
 * Both stop paths build a RingInfo pointing at the WAV path and open clipping with request code
 * 0x1111. The static isRecord is true from onCreate to onDestroy and is read through isFromRecord,
 * while encode writes a second file through mAudioKit and reports back in onEncodeDone.
 */
package com.ixvitro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.audiokit.AudioKitListener;
import com.torvira.api.bean.Lines;
import com.torvira.api.bean.Ring;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.util.AudioRecorderUtil;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.DateUtil;
import com.ixvitro.views.RecordCircleView;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.io.IOException;

/**
 * 录音界面
 */
public class RecordActivity extends BaseDiyActivity implements AudioKitListener {
    //录音圆圈界面
    private RecordCircleView mRecordCircelView;
    //录音持续时间控件
    private TextView mTimeView;
    //录音限制时间
    private int mLimitLength;
    //持续时间计时器
    private CountDownTimer mCountDownTimer;
    /**
     * Obtained again in each initRecord through AudioRecorderUtil.getInstanse; null until the
     * first recording starts.
     */
    private AudioRecorderUtil mRecorderUtil;
    /** 录音文件 */
    private String mRecordPath;
    /**
     * Output path set by encode and read back by onEncodeDone.
     */
    private String mCompletePath;
    private TextView tv_tip;
    /**
     * Background track returned by ImportActivity; null until one is chosen, and passed to
     * PlayRingManager.play as is.
     */
    private Ring.RingInfo mBgInfo;
    /** 歌词内容 */
    private Lines.LinesInfo mInfo;
    /**
     * Set by a record() press that starts recording, cleared when recording stops; gates
     * recordContent.
     */
    private boolean isRecording;
    private TextView mRecordContentView;
    private String mSourceId;
    private int mRingSource;

    private void init() {
        setContentView(R.layout.record_fram);
        mInfo = (Lines.LinesInfo) getIntent().getSerializableExtra("info");
        mLimitLength = AudioMixActivity.getLimitLength();
        onBack();
        setTitle(getString(R.string.record_a));
        mRecordCircelView = (RecordCircleView) findViewById(R.id.record);
        mTimeView = (TextView) findViewById(R.id.time);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        mRecordContentView = (TextView) findViewById(R.id.record_content);
        if (mInfo != null) {
            mRecordContentView.setText(mInfo.getContent());
        }
        // The total is mLimitLength times Constant.SECOND_MS, ticking once per SECOND_MS; with a
        // limit of 30 and 1000 ms this is 30000 ms and about 30 ticks.
        mCountDownTimer = new CountDownTimer(mLimitLength * Constant.SECOND_MS, Constant.SECOND_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The first tick reveals the time view and hides the tip; each tick then shows the
                // remaining time from DateUtil.formatMinute.
                if (mTimeView.getVisibility() != View.VISIBLE) {
                    mTimeView.setVisibility(View.VISIBLE);
                }
                tv_tip.setVisibility(View.GONE);
                mTimeView.setText(DateUtil.formatMinute(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The limit ends the recording as a second record() press would.
                isRecording = false;
                mTimeView.setVisibility(View.INVISIBLE);
                tv_tip.setVisibility(View.VISIBLE);
                mRecordCircelView.setRecord(false);
                // Background playback ends together with the recording.
                if (PlayRingManager.isPlaying()) {
                    PlayRingManager.stop();
                }
                // The recorder is stopped and clipping opened only when a recorder exists and is
                // not in ERROR state; otherwise only the UI is reset.
                if (mRecorderUtil != null && mRecorderUtil.getState() != AudioRecorderUtil.State.ERROR) {
                    mRecorderUtil.stopRecord();
                    mRecordCircelView.setRecord(false);
                    Ring.RingInfo mInfoIntent = new Ring.RingInfo();
                    mInfoIntent.setTrack(getString(R.string.record));
                    mInfoIntent.setSourceId(mSourceId);
                    mInfoIntent.setPlayurl(mRecordPath);//录音文件的本地路径
                    ActivityManager.showClippingActivity(mContext, mInfoIntent, 0x1111);
                }
            }
        };
    }

    private void initRecord() {
        // The directory is created when missing so that the two files below can be made in it.
        String path = Constant.Path.DEFAULT_DATA_MIXING_RECORD;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Every session uses the same fixed raw and wav names, so a new recording reuses the files
        // of the previous one.
        String mRecordPcmPath = path + "/" + "record" + ".raw";
        String mRecordWavPath = path + "/" + "record" + ".wav";
        File mFileName = new File(mRecordPcmPath);
        File mWavFileName = new File(mRecordWavPath);
        // A failure to create either file is only logged; recording still starts.
        if (!mFileName.exists()) {
            try {
                mFileName.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!mWavFileName.exists()) {
            try {
                mWavFileName.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // mRecordPath points at the WAV, which is the path clipping receives after a stop.
        mRecordPath = mRecordWavPath;
        mRecorderUtil = AudioRecorderUtil.getInstanse(Constant.AudioKit.SAMPLE_RATE,
                Constant.AudioKit.CHANNELS, Constant.AudioKit.SAMPLE_FMT);
        // File names are passed before startRecord is called, and the amplitude listener is
        // attached after it.
        mRecorderUtil.setFileName(mRecordPcmPath, mRecordWavPath);
        mRecorderUtil.startRecord(this);
        mRecorderUtil.setListener(new AudioRecorderUtil.AmplitudeListener() {
            @Override
            public void amplitudeNotification(int amplitude) {
                // Integer division scales the amplitude down; for example, 2550 gives an arc angle
                // of 25.
                mRecordCircelView.setArcAngle(amplitude / 100);
            }
        });
        // The circle's record flag, now true, makes the next record() press stop the session; the
        // timer starts at the same moment.
        mRecordCircelView.setRecord(true);
        mCountDownTimer.start();
    }

    public static boolean isFromRecord() {
        return isRecord;
    }

    private void play() {
        // Acts as a toggle: any current playback is stopped, otherwise mBgInfo starts with a
        // listener whose callbacks do nothing.
        if (PlayRingManager.isPlaying()) {
            PlayRingManager.stop();
        } else {
            PlayRingManager.setPlayListener(new PlayRingListenr());
            PlayRingManager.play(mContext, mBgInfo, false);
        }
    }

    /**
     * Static, so it reflects whether any instance of this screen is alive between onCreate and
     * onDestroy.
     */
    private static boolean isRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        isRecord = true;
    }

    public void encode() {
        showProgress(R.string.is_compressing_file);
        // A fixed name in the recording directory, so each encode writes to the same file.
        mCompletePath = Constant.Path.DEFAULT_DATA_MIXING_RECORD + "/" + "compressRecord" + ".wav";
        mAudioKit.encode(mRecordPath, mCompletePath, false, 0, false, 0, 64000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_FIRST_USER from any child is handed straight back to this screen's caller, and
        // the screen closes.
        if (resultCode == RESULT_FIRST_USER) {
            setResult(resultCode, data);
            finish();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // DIY_BG_CODE is the request code used by onAddBG. The result carries the
                // chosen background track.
                case Constant.RequestCode.DIY_BG_CODE:
                    if (data != null) {
                        mBgInfo = (Ring.RingInfo) data.getSerializableExtra("info");
                    }
                    break;

            }
        }
    }

    @Override
    public void onAudioMixDone(int code, String path) {

    }

    @Override
    public void onAudioResampleDone(int code, String path) {

    }

    @Override
    public void onDecodeDone(int code, String path) {

    }

    @Override
    public void onEncodeDone(int code, String path) {
        // The progress shown by encode is dismissed first; code 0 counts as success, and any other
        // code only shows a toast.
        dismissProgress(mContext);
        if (code == 0) {
            Ring.RingInfo mInfoIntent = new Ring.RingInfo();
            mInfoIntent.setTrack(getString(R.string.record));
            mInfoIntent.setSourceId(mSourceId);
            mInfoIntent.setPlayurl(mCompletePath);
            ActivityManager.showClippingActivity(mContext, mInfoIntent, 0x1111);
        } else {
            AppManager.makeText(mContext, R.string.encode_fail);
        }
    }

    /**
     * 添加背景音乐按钮
     */
    public void onAddBG(View view) {
        Intent mIntent = new Intent(mContext, ImportActivity.class);
        // ImportActivity is opened with type 3, and its choice comes back under DIY_BG_CODE in
        // onActivityResult.
        mIntent.putExtra("type", 3);
        ActivityManager.showActivity(mContext, mIntent, Constant.RequestCode.DIY_BG_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the tip when returning to the screen, since onTick hides it while a recording
        // runs.
        if (tv_tip.getVisibility() == View.GONE) {
            tv_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 录制按钮及动画处理
     */
    public void record(View v) {
        // The circle view's record flag chooses the action; initRecord sets it true and both stop
        // paths set it false.
        if (mRecordCircelView.isRecord()) {
            isRecording = false;
            stopRecord();
            if (PlayRingManager.isPlaying()) {
                PlayRingManager.stop();
            }
        } else {
            isRecording = true;
            initRecord();
            // Background playback starts right after the recorder has been started.
            play();
        }
    }

    /**
     * Unlike the timer's onFinish, this path cancels the timer, so onFinish does not also run for
     * this session.
     */
    public void stopRecord() {
        mTimeView.setVisibility(View.INVISIBLE);
        mCountDownTimer.cancel();
        mRecordCircelView.setRecord(false);
        if (mRecorderUtil != null && mRecorderUtil.getState() != AudioRecorderUtil.State.ERROR) {
            mRecorderUtil.stopRecord();
            mRecordCircelView.setRecord(false);
            Ring.RingInfo mInfoIntent = new Ring.RingInfo();
            mInfoIntent.setTrack(getString(R.string.record));
            mInfoIntent.setSourceId(mSourceId);
            mInfoIntent.setPlayurl(mRecordPath);//录音文件的本地路径
            ActivityManager.showClippingActivity(mContext, mInfoIntent, 0x1111);
        }
    }

    /**
     * Listener handed to PlayRingManager in play; all three callbacks are empty.
     */
    class PlayRingListenr extends PlayRingManager.PlayListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onProgress(int duration) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRecord = false;
        // Checks the recorder's own isRecord field so that only a live recording is stopped here.
        if (mRecorderUtil != null && mRecorderUtil.isRecord) {
            mRecorderUtil.stopRecord();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (PlayRingManager.isPlaying()) {
            PlayRingManager.stop();
        }
    }

    /**
     * 查看歌词
     */
    public void recordContent(View v) {
        // Opens the lyrics screen only when no recording is in progress; presses during a
        // recording are ignored.
        if (!isRecording) {
            Intent intent = new Intent(mContext, LinesShowActivity.class);
            ActivityManager.showActivity(mContext, intent, Constant.RequestCode.RECORD_CODE);
        }
    }
}
