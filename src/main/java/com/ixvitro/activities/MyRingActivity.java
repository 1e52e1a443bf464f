/*
 * Hosts one MyRingFragment in the container and forwards DIY edit results into whichever page of
 * that fragment's ViewPager is current.
 */
package com.ixvitro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixvitro.fragment.MyRingFragment;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

/**
 * 我的铃声(保存DIY后打开), 停在DIY页
 */
public class MyRingActivity extends BaseActivity {
    private MyRingFragment mMyRingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_container);
        onBack();
        setTitle(getString(R.string.my_ring));
        mMyRingFragment = new MyRingFragment(2);
        showFragment(R.id.container, mMyRingFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑DIY铃声的结果交给当前页, 同主界面
        if (resultCode == RESULT_OK && requestCode == Constant.RequestCode.LOCAL_DIY_EDIT_CODE) {
            // Asks the pager's adapter for the page at the current position so the result reaches
            // that child fragment; results with other codes, or that are not RESULT_OK, stop at
            // this activity.
            Fragment fragment = (Fragment) mMyRingFragment.getViewPage().getAdapter()
                    .instantiateItem(mMyRingFragment.getViewPage(), mMyRingFragment.getViewPagePosition());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
