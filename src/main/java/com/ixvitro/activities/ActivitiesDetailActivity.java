/*
 * The activity detail screen shows one activity's works with a join button that opens personalised
 * recording; when the intent has no "info", it shows the full activity list instead and hides the
 * button. A static flag records whether such a screen exists.
 */
package com.ixvitro.activities;

import android.os.Bundle;
import android.view.View;

import com.torvira.api.bean.ActivityInfo;
import com.ixvitro.fragment.ActivitiesDataFragment;
import com.ixvitro.fragment.ActivitiesFragment;
import com.ixvitro.util.UiCommon;
import com.ixvitro.xuanling.R;

/**
 * 活动详情: 活动作品列表和参与按钮; 没有"info"时显示全部活动列表
 */
public class ActivitiesDetailActivity extends BaseActivity {
    /**
     * Static and shared by every instance, so it reflects only the most recent create or destroy.
     */
    private static boolean isActivity;

    /** 活动界面存在时为true, 此时上传的作品属于活动 */
    public static boolean isFromActivity() {
        return isActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivity = true;
        setContentView(R.layout.activities_detail);
        // Must follow setContentView, because the title bar views are looked up only when onBack
        // and setTitle are called.
        onBack();
        ActivityInfo info = (ActivityInfo) getIntent().getSerializableExtra("info");
        View join = findViewById(R.id.join);
        if (info == null) {
            setTitle(getString(R.string.activities_title));
            join.setVisibility(View.GONE);
            showFragment(R.id.container, new ActivitiesFragment());
            return;
        }
        setTitle(info.getName());
        showFragment(R.id.container, new ActivitiesDataFragment(1, info));
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null as the second argument; the upload decision relies on
                // isFromActivity() instead.
                UiCommon.INSTANCE.showPersonalityRecordingActivity(mContext, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivity = false;
    }
}
