/*
 * Shows a prompt asking the user to enable the ringback feature and, on confirmation, runs async
 * task 27 through AsyncTaskManager. init binds the views, fills in fixed prompt and fee text, and
 * keeps a fallback failure message from the CrbtSpinfo. On success the crbt state's flag is set to
 * 1 and the screen closes. On failure the user sees either a text message or a dialog.
 */
package com.ixvitro.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.OpenCrbt;
import com.torvira.api.bean.Ring;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.xuanling.R;

public class OpenCrbtActivity extends Activity implements View.OnClickListener {
    /** 弹出框界面内容 */
    private TextView tv_prompt;

    private Button btn_cancle, btn_open;
    private Ring.RingInfo mInfo;

    private Button title_left;
    private TextView title_text;
    private TextView tv_content;
    private TextView tv_content2;
    private CrbtSpinfo mSpinfo;
    /**
     * Fallback failure text, loaded from CrbtSpinfo in init; onFailListener replaces it only when
     * the failure result is an OpenCrbt.
     */
    private String message = "";
    private Context mContext;
    private EditText et_number;
    private String number = "";

    /**
     * Must run after setContentView, since every findViewById here resolves against the layout set
     * in onCreate.
     */
    private void init() {
        mContext = OpenCrbtActivity.this;
        mSpinfo = UserManager.getCrbtSpinfo(mContext);
        message = mSpinfo.getOpenCrbtMessage();

        UserManager.getUser(null);

        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        et_number = (EditText) findViewById(R.id.et_number);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        btn_open = (Button) findViewById(R.id.btn_open);

        title_text = (TextView) findViewById(R.id.title_text);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content2 = (TextView) findViewById(R.id.tv_content2);
        title_left = (Button) findViewById(R.id.title_left);
        title_left.setVisibility(View.VISIBLE);
        title_text.setText("温馨提示");
        tv_prompt.setText("\t  您当前未开通炫铃功能,只有开通炫铃功能,才能设置炫铃哦\n\t  您是否确认要开通并且设置该首炫铃?");
        tv_content.setText(Html.fromHtml("•炫铃功能资费参考<font color='red'>5元/月</font>,4G用户参考资费:0元/月"));
        tv_content2.setText("•具体资费,请拨打当地运营商客服电话10010咨询");
        mInfo = (Ring.RingInfo) getIntent().getSerializableExtra("mInfo");
        btn_cancle.setOnClickListener(this);
        btn_open.setOnClickListener(this);
        title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.btn_open:
                // Task 27 is run with two empty string arguments; the listener below receives the
                // outcome.
                AsyncTaskManager.getInstance().executeTask(27,
                        mContext, new AsyncTaskManager.AsyncTaskListener() {

                            @Override
                            public void onFailListener(Object object) {

                                // A non-OpenCrbt result keeps the spinfo text. An OpenCrbt whose
                                // message is empty leaves message empty, so the dialog branch is
                                // taken instead of the toast.
                                if (object instanceof OpenCrbt) {
                                    OpenCrbt result = (OpenCrbt) object;
                                    message = result.getMessage();
                                }
                                if (!TextUtils.isEmpty(message)) {
                                    AppManager.makeText(mContext, message);
                                } else {
                                    DialogUtil.promptDialog(mContext, mContext.getString(R.string.crbt_open_fail_prompt), null, R.string.know);
                                }
                            }

                            @Override
                            public void onSuccessListener(Object object) {
                                // The flag is set on the fetched state before the type check, but
                                // the state is written back through setCrbtState only when the
                                // task returned a CrbtState; the toast and finish happen in both
                                // cases.
                                CrbtState crbt = UserManager.getCrbtState(null);
                                crbt.setIsCrbt(1);
                                if ((object != null) && (object instanceof CrbtState)) {
                                    UserManager.setCrbtState(crbt);
                                }
                                AppManager.makeText(mContext, R.string.str_crbtopen_request_succ);
                                finish();
                            }
                        }, new Object[] { "", "" });
                break;
            // The title back button closes the screen like cancel; falling into default only
            // breaks.
            case R.id.title_left:
                finish();
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_crbt);
        init();

    }

}
