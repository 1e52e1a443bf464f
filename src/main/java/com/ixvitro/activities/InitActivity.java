package com.ixvitro.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvira.api.bean.Checkin;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.util.UiCommon;

/**
 * 启动界面: 签到并检查更新, 首次创建桌面快捷方式, 带着启动的data进入主界面
 */
public class InitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (!prefs.getBoolean("shortcut", false)) {
            AppManager.addShortcut(this);
            prefs.edit().putBoolean("shortcut", true).commit();
        }
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CHECKIN,
                getApplicationContext(), new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object object) {
                        Checkin checkin = (Checkin) object;
                        UserManager.setCheckin(checkin);
                        // 更新提示需要界面, 此时前台是主界面
                        Activity front = UiCommon.INSTANCE.getCurrActivity();
                        if (front != null) {
                            AppManager.checkUpdate(front, checkin);
                        }
                    }

                    @Override
                    public void onFailListener(Object object) {
                    }
                });
        Intent intent = new Intent(this, MainActivity.class);
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }
}
