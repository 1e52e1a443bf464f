/*
 * Shows the signed-in user's mobile number and membership state, and offers a button that opens
 * LoginActivity to change the number. The fields are filled in onResume rather than onCreate, so
 * coming back from the login screen shows the new number.
 */
package com.ixvitro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvira.api.bean.User;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.xuanling.R;

/**
 * 我的资料: 手机号, 会员状态, 更换号码
 */
public class MyInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info);
        onBack();
        setTitle(getString(R.string.my_info_title));
        findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                // Marks the login as started from this screen through the "dowhat" extra.
                intent.putExtra("dowhat", "MyInfoActivity");
                ActivityManager.showActivity(mContext, intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = UserManager.getUser(mContext);
        // With no user, both text views keep the text from the layout.
        if (user != null) {
            ((TextView) findViewById(R.id.number)).setText(user.getMobile());
            ((TextView) findViewById(R.id.vip)).setText(OrderManager.isPayInterim(user)
                    ? R.string.vip_state_open : R.string.vip_state_none);
        }
    }
}
