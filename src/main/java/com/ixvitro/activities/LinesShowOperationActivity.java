/*
 * Lets the user record a voice reading of one line of text and publish it with a description. The
 * line arrives as a Lines.LinesInfo under "info", and the record button passes it to the recording
 * screen. A RESULT_FIRST_USER result from that screen carries a Ring.RingInfo, which is uploaded
 * through FileUtil. Only a successful upload runs CREAT_LINES_SHOW with the typed description and
 * the uploaded track id. A static flag stays true from onCreate until onDestroy, so other code can
 * tell that an upload belongs to this flow.
 */
package com.ixvitro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvira.api.bean.Lines;
import com.torvira.api.bean.Ring;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.util.FileUtil;
import com.ixvitro.util.UiCommon;
import com.ixvitro.xuanling.R;

/**
 * 发布有声有色作品: 写一句描述, 照台词录音; 裁剪好的录音交回本界面上传(界面存在时上传的录音属于有声有色),
 * 再以描述和上传的铃音创建作品
 */
public class LinesShowOperationActivity extends BaseActivity {
    /**
     * Static, so there is one value for the whole process: each onCreate sets it and each
     * onDestroy clears it.
     */
    private static boolean isLinesShow;
    private Lines.LinesInfo mInfo;

    public static boolean isFromLinesShow() {
        return isLinesShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLinesShow = true;
        setContentView(R.layout.lines_show_operation);
        onBack();
        setTitle(getString(R.string.lines_show_title));
        // The extra must be present, because its content is read on the next line to fill the text
        // view.
        mInfo = (Lines.LinesInfo) getIntent().getSerializableExtra("info");
        ((TextView) findViewById(R.id.content)).setText(mInfo.getContent());
        findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiCommon.INSTANCE.showPersonalityRecordingActivity(mContext, mInfo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_FIRST_USER carries a recording; every other result code, including a cancel,
        // is ignored.
        if (resultCode == RESULT_FIRST_USER) {
            final Ring.RingInfo voice = (Ring.RingInfo) data.getSerializableExtra("info");
            FileUtil.uploadFileThread(mContext, voice, 0, voice.getPlayurl());
            FileUtil.setUploadListener(new FileUtil.UploadListener() {
                @Override
                public void onComplete(boolean isSuccessful) {
                    // A failed upload leaves the screen open with no message, and no work is
                    // created.
                    if (isSuccessful) {
                        // The description is read when the upload completes, not when recording
                        // ended, so text typed during the upload is included.
                        String desc = ((EditText) findViewById(R.id.desc)).getText().toString();
                        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CREAT_LINES_SHOW, mContext,
                                new AsyncTaskManager.AsyncTaskListener() {
                                    @Override
                                    public void onSuccessListener(Object object) {
                                        // The screen closes only after the work is created; a
                                        // failed creation leaves it open.
                                        finish();
                                    }

                                    @Override
                                    public void onFailListener(Object object) {
                                    }
                                }, desc, voice.getTrackid());
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLinesShow = false;
    }
}
