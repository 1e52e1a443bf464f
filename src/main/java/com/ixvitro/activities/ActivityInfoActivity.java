/*
 * Opens the description and rules for the activity passed as "info". It starts the ACTIVITY_INFO
 * task with this screen and the activity id, and sets a static flag while the screen exists.
 */
package com.ixvitro.activities;

import android.os.Bundle;

import com.torvira.api.bean.ActivityInfo;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.xuanling.R;

/**
 * 活动说明和规则: 任务43把内容填进本界面的web或image
 */
public class ActivityInfoActivity extends BaseActivity {
    private static boolean isActivity;

    public static boolean isFromActivity() {
        return isActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivity = true;
        setContentView(R.layout.activity_info);
        onBack();
        // "info" is required: without it, getName() below would fail.
        ActivityInfo info = (ActivityInfo) getIntent().getSerializableExtra("info");
        setTitle(info.getName());
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.ACTIVITY_INFO, this, info.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivity = false;
    }
}
