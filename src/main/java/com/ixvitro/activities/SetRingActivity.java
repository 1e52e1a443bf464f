/*
 * A dialog, not an Activity, shown when a non-member sets a ring; it shows the track name and
 * three buttons. Every click dismisses it first. open_vip opens OpenVipAndCrbtActivity with the
 * ring. set_crbt opens OpenCrbtActivity when the ring-back service is not open; otherwise it marks
 * the ring as kind 4 and sets it directly. cancel only dismisses.
 */
package com.ixvitro.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvira.api.bean.Ring;
import com.ixvitro.dialog.BaseDialog2;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.xuanling.R;

/**
 * 非会员设置彩铃的选择框: 开通会员, 设置这首彩铃, 取消
 */
public class SetRingActivity extends BaseDialog2 implements View.OnClickListener {
    /**
     * The Context supplied by the caller, used to start the follow-up activities and to set the
     * ring.
     */
    private Context mContext;
    private Ring.RingInfo mInfo;

    public SetRingActivity(Context context, Ring.RingInfo info) {
        super(context, R.style.prompt_dialog);
        mContext = context;
        mInfo = info;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.set_ring_dialog;
    }

    @Override
    protected void initView() {
        ((TextView) getViewById(R.id.ring_name)).setText(mInfo.getTrack());
        getViewById(R.id.open_vip).setOnClickListener(this);
        getViewById(R.id.set_crbt).setOnClickListener(this);
        getViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the switch, so cancel needs no case of its own.
        dismiss();
        switch (v.getId()) {
            case R.id.open_vip:
                ActivityManager.showActivity(mContext,
                        new Intent(mContext, OpenVipAndCrbtActivity.class).putExtra("mInfo", mInfo));
                break;
            case R.id.set_crbt:
                if (!OrderManager.isOpenCrbt()) {
                    ActivityManager.showActivity(mContext,
                            new Intent(mContext, OpenCrbtActivity.class).putExtra("mInfo", mInfo));
                } else {
                    // The ring object passed in is changed in place, so the caller's RingInfo also
                    // carries kind 4 afterwards.
                    mInfo.setRingKind(4);
                    RingManager.setDefault(false, mContext, mInfo);
                }
                break;
        }
    }
}
