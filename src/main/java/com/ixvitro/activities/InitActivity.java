/*
 * The launch screen. It creates a home shortcut only once, starts a check-in whose result is saved
 * and used for an update check, then immediately opens MainActivity with the launch intent's data
 * and closes itself. The check-in result may arrive after this screen is gone, so the update
 * prompt goes to whatever screen is in front, or to the next one that resumes.
 */
package com.ixvitro.activities;

import android.app.Activity;
import android.app.Application;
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
        // These preferences belong to this activity, so the "shortcut" flag is separate from other
        // preference files.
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
                        // 更新提示需要界面: 前台界面, 主界面还未显示时等它显示
                        Activity front = UiCommon.INSTANCE.getCurrActivity();
                        if (front != null && !front.isFinishing()) {
                            AppManager.checkUpdate(front, checkin);
                        } else {
                            getApplication().registerActivityLifecycleCallbacks(new UpdateOnResume(checkin));
                        }
                    }

                    @Override
                    public void onFailListener(Object object) {
                    }
                });
        // Started after the task is queued; the task keeps running independently of this screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }

    /**
     * A one-time hook: it removes itself on the first resume of any activity and shows the update
     * check there.
     */
    private static class UpdateOnResume implements Application.ActivityLifecycleCallbacks {
        private final Checkin checkin;

        UpdateOnResume(Checkin checkin) {
            this.checkin = checkin;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Unregistered before the check, so a later resume never shows the prompt again.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            AppManager.checkUpdate(activity, checkin);
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        public void onActivityStarted(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        public void onActivityDestroyed(Activity activity) {}
    }
}
