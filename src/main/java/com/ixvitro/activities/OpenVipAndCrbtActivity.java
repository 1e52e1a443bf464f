/*
 * Offers a combined membership and ringback upgrade. Pressing open runs async task 19, cuts a
 * signing URL out of the returned OrderState message and opens OpenBizActivity with request code
 * 3. When a child activity returns result code 1001, task 33 queries the order state and stores it
 * on the user. Then either the me and default-ring fragments are flagged for refresh and the
 * screen closes, or the user is told that payment is not finished.
 */
package com.ixvitro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvira.api.bean.OrderState;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.User;
import com.ixvitro.activities.order.OpenBizActivity;
import com.ixvitro.fragment.DefaultRingFragment;
import com.ixvitro.fragment.MeFragment;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.xuanling.R;

public class OpenVipAndCrbtActivity extends Activity {
    private Button title_left;
    private TextView title_text;
    private Button btn_open;
    private TextView tv_remark;
    private Ring.RingInfo mInfo;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked and requestCode is ignored, so any child returning 1001
        // triggers the query.
        if (resultCode == 1001) {
            //回调查询订购状态。
            AsyncTaskManager.getInstance().executeTask(33, OpenVipAndCrbtActivity.this, new AsyncTaskManager.AsyncTaskListener() {

                @Override
                public void onFailListener(Object result) {
                    AppManager.makeText(OpenVipAndCrbtActivity.this, R.string.str_caozuo_fail);
                }

                @Override
                public void onSuccessListener(Object result) {
                    OrderState orderStat = (OrderState) result;
                    User user = UserManager.getUser(OpenVipAndCrbtActivity.this);
                    // The fresh order state is written onto the User from UserManager before
                    // OrderManager.isPayInterim judges that same user.
                    user.setOrderState(orderStat.getOrderstate());
                    if (OrderManager.isPayInterim(user)) {//判断订购是否成功
                        MeFragment.isRefresh = true;//刷新个人页面
                        DefaultRingFragment.isRefresh = true;//刷新默认页面
                        AppManager.makeText(OpenVipAndCrbtActivity.this, "会员开通成功");
                        OpenVipAndCrbtActivity.this.finish();
                    } else {
                        AppManager.makeText(OpenVipAndCrbtActivity.this, R.string.pay_not_finsh);
                    }
                }
            }, new Object[] {});
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_activity);
        btn_open = (Button) findViewById(R.id.btn_open);
        title_text = (TextView) findViewById(R.id.title_text);
        title_left = (Button) findViewById(R.id.title_left);

        tv_remark = (TextView) findViewById(R.id.tv_remark);
        title_text.setText("温馨提示");
        title_left.setVisibility(View.VISIBLE);

        mInfo = (Ring.RingInfo) getIntent().getSerializableExtra("mInfo");
        btn_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The task is started first and its listener is then registered by setListener
                // under the same id 19; each click registers a new listener.
                AsyncTaskManager.getInstance().executeTask(19, OpenVipAndCrbtActivity.this, "", "");
                AsyncTaskManager.getInstance().setListener(19, new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onFailListener(Object result) {

                    }

                    @Override
                    public void onSuccessListener(Object result) {
                        // Null or non-OrderState results are ignored, and the failure callback
                        // above does nothing.
                        if ((result != null) && (result instanceof OrderState)) {
                            OrderState mOrderState = (OrderState) result;
                            Intent intent = new Intent();
                            // The URL is the text after the first colon of the message, so "k:abc"
                            // yields "abc". With no colon, indexOf returns -1, the substring
                            // starts at 0, and the whole message is used.
                            int signIndex = mOrderState.getMessage().indexOf(":");
                            String signUrl = mOrderState.getMessage().substring(signIndex + 1, mOrderState.getMessage().length());
                            intent.setClass(OpenVipAndCrbtActivity.this, OpenBizActivity.class);
                            intent.putExtra("url", signUrl);
                            startActivityForResult(intent, 3);
                        }

                    }

                });
            }


        });
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Html.fromHtml renders the font tags as red text and each Br tag as a line break.
        tv_remark.setText(Html.fromHtml("• 升级会员即可免费不限次更换会员专区炫铃，会员资费：<font color='red'>5元/月</font>。<Br/>• 设置炫铃需开通炫铃功能，参考资费：<font color='red'>5元/月</font>，4G用户参考资费：0元/月<Br/>• 具体资费，请拨打当地运营商客服电话10010咨询。"));
    }


}
