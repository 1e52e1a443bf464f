/*
 * Lets the user preview a DIY ring from the "info" extra and set it as the default call, SMS or
 * CRBT ring. Each button stamps a kind on the ring and calls RingManager.setDefault; preview
 * playback stops when the screen closes.
 */
package com.ixvitro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvira.api.bean.Ring;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.xuanling.R;

/**
 * DIY铃声设置: 试听, 设为来电/短信/彩铃
 */
public class DiySetActivity extends BaseActivity implements View.OnClickListener {
    private Ring.RingInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diy_set);
        onBack();
        setTitle(getString(R.string.diy_set_title));
        mInfo = (Ring.RingInfo) getIntent().getSerializableExtra("info");
        ((TextView) findViewById(R.id.ring_name)).setText(mInfo.getTrack());
        int[] ids = {R.id.play, R.id.set_call, R.id.set_sms, R.id.set_crbt};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                PlayRingManager.play(mContext, mInfo, false);
                break;
            case R.id.set_call:
                setRing(2);
                break;
            case R.id.set_sms:
                setRing(3);
                break;
            case R.id.set_crbt:
                setRing(4);
                break;
        }
    }

    /**
     * Changes the kind on the shared mInfo object, so the last button pressed decides the value it
     * keeps.
     */
    private void setRing(int kind) {
        mInfo.setRingKind(kind);
        RingManager.setDefault(false, mContext, mInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any preview that was started, so it does not keep playing after the screen is
        // gone.
        PlayRingManager.stop();
    }
}
