/*
 * Serves two screens, chosen by the "type" extra. Type 1 shows tabbed invite pages (contacts, Sina
 * Weibo, scan) and returns early. Any other value shows the settings list, whose rows all share
 * this class's onClick. Clearing the cache takes two steps: the clear row only starts an order
 * flow, mclear is set elsewhere, and the next onResume deletes the cache, music and mixing folders
 * and empties cacheDiyBgList. onActivityResult forwards Sina authorisation results for the invite
 * tabs.
 */
package com.ixvitro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.torvira.api.bean.Checkin;
import com.ixvitro.fragment.InviteContactFragment;
import com.ixvitro.fragment.InviteRichScanFragment;
import com.ixvitro.fragment.InviteSinaFragment;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.SinaWeiBoManager;
import com.ixvitro.util.FileUtil;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多(设置): 清除缓存, 检查更新, 沃中心, 活动, 邀请好友, 退订, 退出; "type"=1 为邀请好友页
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
    /** 确认清除缓存后由OrderGroupActivity置位 */
    public static boolean mclear;
    /** 已缓存的DIY背景音乐 */
    public static List<String> cacheDiyBgList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The invite variant returns before R.layout.more is set, so the settings row listeners
        // are never attached in it.
        if (getIntent().getIntExtra("type", 0) == 1) {
            setPagesView(R.layout.screens_pages, getResources().getStringArray(R.array.invite_tabs),
                    new InviteContactFragment(), new InviteSinaFragment(), new InviteRichScanFragment());
            onBack();
            setTitle(getString(R.string.invite_title));
            return;
        }
        setContentView(R.layout.more);
        onBack();
        setTitle(getString(R.string.more_title));
        // Every id here must exist in R.layout.more; otherwise findViewById returns null and the
        // loop throws.
        int[] ids = {R.id.clear_cache, R.id.check_update, R.id.wo_center, R.id.activities,
                R.id.invite, R.id.unsubscribe, R.id.exit};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_cache:
                // Nothing is deleted here; deletion waits for mclear to be seen in onResume.
                OrderManager.startOrder(mContext, 9);
                break;
            case R.id.check_update:
                AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CHECKIN, mContext,
                        new AsyncTaskManager.AsyncTaskListener() {
                            @Override
                            public void onSuccessListener(Object object) {
                                AppManager.checkUpdate(mContext, (Checkin) object);
                            }

                            @Override
                            public void onFailListener(Object object) {
                                AppManager.makeText(mContext, R.string.get_data_faild);
                            }
                        });
                break;
            case R.id.wo_center:
                ActivityManager.showActivity(mContext, WoCenterActivity.class);
                break;
            case R.id.activities:
                ActivityManager.showActivity(mContext, ActivitiesDetailActivity.class);
                break;
            case R.id.invite:
                // Reopens this same activity with type 1 to show the invite tabs.
                ActivityManager.showActivity(mContext, new Intent(mContext, MoreActivity.class).putExtra("type", 1));
                break;
            case R.id.unsubscribe:
                OrderManager.startOrder(mContext, 4);
                break;
            case R.id.exit:
                AppManager.FinishApp(mContext);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mclear) {
            // The flag is reset before the deletion, so the work runs once per confirmation even
            // if onResume is called again.
            mclear = false;
            FileUtil.deleteFile(Constant.Path.DEFAULT_DATA_CACHEPATH);
            FileUtil.deleteFile(Constant.Path.DEFAULT_DATA_MUSICPATH);
            FileUtil.deleteFile(Constant.Path.DEFAULT_DATA_MIXING);
            // The in-memory list is emptied along with the files, so it no longer names background
            // music that was just deleted.
            cacheDiyBgList.clear();
            Toast.makeText(mContext, R.string.cache_cleared, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 邀请页的新浪微博授权回调
        if (requestCode == Constant.RequestCode.CONTACT_SHARE_SINA) {
            SinaWeiBoManager.getInstance().authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
