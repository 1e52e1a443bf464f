/*
 * Hosts CrbtChangeFragment in the container under the "my CRBT" title with a back button.
 */
package com.ixvitro.activities;

import android.os.Bundle;

import com.ixvitro.fragment.CrbtChangeFragment;
import com.ixvitro.xuanling.R;

/**
 * 我的彩铃列表; 点选一首彩铃以RESULT_OK和"info"返回(由CrbtListView完成)
 */
public class CrbtManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_container);
        onBack();
        setTitle(getString(R.string.my_crbt_title));
        showFragment(R.id.container, new CrbtChangeFragment());
    }
}
