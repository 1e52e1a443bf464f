package com.ixvitro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvira.api.bean.Lines;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.util.UiCommon;
import com.ixvitro.xuanling.R;

/**
 * 发布有声有色作品: 写一句描述, 创建作品后照台词录音, 界面存在时上传的录音属于有声有色
 */
public class LinesShowOperationActivity extends BaseActivity {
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
        mInfo = (Lines.LinesInfo) getIntent().getSerializableExtra("info");
        ((TextView) findViewById(R.id.content)).setText(mInfo.getContent());
        findViewById(R.id.record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String desc = ((EditText) findViewById(R.id.desc)).getText().toString();
                AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CREAT_LINES_SHOW, mContext,
                        new AsyncTaskManager.AsyncTaskListener() {
                            @Override
                            public void onSuccessListener(Object object) {
                                UiCommon.INSTANCE.showPersonalityRecordingActivity(mContext, mInfo);
                            }

                            @Override
                            public void onFailListener(Object object) {
                            }
                        }, desc, String.valueOf(mInfo.getLid()));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLinesShow = false;
    }
}
