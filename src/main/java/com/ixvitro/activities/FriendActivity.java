/*
 * Shows a contact's CRBT and call ring in DefaultRingFragment, using the contact passed as "info".
 * Successful change results are passed to the fragment, and RESULT_OK is reported to this screen's
 * caller.
 */
package com.ixvitro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixvitro.bean.ContactInfo;
import com.ixvitro.fragment.DefaultRingFragment;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

/**
 * 铃声好友: 该联系人的彩铃和来电铃声
 */
public class FriendActivity extends BaseActivity {
    /**
     * Kept so that onActivityResult can forward results to this fragment.
     */
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_container);
        onBack();
        ContactInfo info = (ContactInfo) getIntent().getSerializableExtra("info");
        setTitle(info.getName());
        mFragment = new DefaultRingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        mFragment.setArguments(bundle);
        showFragment(R.id.container, mFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 片段用getActivity()发起的更换彩铃/来电/短信, 成功时交给片段
        if (resultCode == RESULT_OK && requestCode >= Constant.RequestCode.CHANGE_CRBT_CODE
                && requestCode <= Constant.RequestCode.CHANGE_SMS_RING_CODE) {
            mFragment.onActivityResult(requestCode, resultCode, data);
            // Lets the caller know that something changed and should be refreshed.
            setResult(RESULT_OK);
        }
    }
}
