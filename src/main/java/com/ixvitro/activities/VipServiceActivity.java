/*
 * Shows the user's membership state and offers upgrade and unsubscribe. showState derives the
 * label from the stored User: open if OrderManager.isPayInterim, past due if isPastDue, otherwise
 * none. It runs on every onResume, after GET_USER_ORDER_STATE succeeds, and when the upgrade check
 * finishes, so the label follows each change.
 */
package com.ixvitro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvira.api.bean.User;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.xuanling.R;

/**
 * 会员服务: 会员状态, 开通(升级)和退订
 */
public class VipServiceActivity extends BaseActivity implements View.OnClickListener {
    private TextView mStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_service);
        onBack();
        setTitle(getString(R.string.vip_title));
        // 返回时我的页面刷新会员标识
        setResult(RESULT_OK);
        mStateView = (TextView) findViewById(R.id.vip_state);
        findViewById(R.id.upgrade).setOnClickListener(this);
        findViewById(R.id.unsubscribe).setOnClickListener(this);
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.GET_USER_ORDER_STATE, this,
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object result) {
                        // The result object is not read; showState reads the user from UserManager
                        // again.
                        showState();
                    }

                    @Override
                    public void onFailListener(Object result) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upgrade) {
            OrderManager.check(mContext, 3, new OrderManager.OrderCheckListener() {
                @Override
                public void onFinish() {
                    showState();
                }
            });
        } else {
            OrderManager.startOrder(mContext, 4);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showState();
    }

    private void showState() {
        User user = UserManager.getUser(mContext);
        // Without a user, the label keeps its previous text.
        if (user == null) {
            return;
        }
        int state = R.string.vip_state_none;
        // Open takes priority: a user who is both paid and past due shows as open.
        if (OrderManager.isPayInterim(user)) {
            state = R.string.vip_state_open;
        } else if (OrderManager.isPastDue(user)) {
            state = R.string.vip_state_past_due;
        }
        mStateView.setText(state);
    }
}
