package com.ixvitro.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvira.api.bean.Ring;
import com.torvira.api.bean.VCode;
import com.ixvitro.fragment.CrbtManageFragment;
import com.ixvitro.fragment.DefaultRingFragment;
import com.ixvitro.fragment.MeFragment;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.DateUtil;
import com.ixvitro.utils.SimUtil;
import com.ixvitro.xuanling.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_login;
    private int mOperate = 1;
    private Ring.RingInfo mInfo;

    private TextView tv_tip;
    private Context mContext;
    private EditText mNumberEdit;
    private EditText mVCodeEdit;
    private Button btn_getVcode;
    private CountDownTimer mCountDownTimer;
    private long mLastSmsId;
    private ProgressDialog mProgressDialog;
    private boolean mIsGetSms = false;
    private int type;
    private String dowhat = "";
    private LinearLayout ll_remark;

    private void initView() {
        try {
            dowhat = getIntent().getStringExtra("dowhat");
        } catch (Exception e) {
            dowhat = "";
        }
        onBack();
        setTitle(getString(R.string.btn_login));
        mInfo = (Ring.RingInfo) getIntent().getSerializableExtra("mInfo");
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        mNumberEdit = (EditText) findViewById(R.id.number_edit);
        mVCodeEdit = (EditText) findViewById(R.id.vcode_edit);
        btn_getVcode = (Button) findViewById(R.id.get_vcode);
        btn_login = (Button) findViewById(R.id.btn_login);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        if (!TextUtils.isEmpty(dowhat)) {
            if (dowhat.equals("MyInfoActivity")) {
                setTitle(getString(R.string.change_number));
                btn_login.setText(getString(R.string.change));
                ll_remark.setVisibility(View.GONE);
            } else {
                tv_tip.setVisibility(View.VISIBLE);
                ll_remark.setVisibility(View.VISIBLE);
            }
        } else {
            tv_tip.setVisibility(View.GONE);
            ll_remark.setVisibility(View.GONE);
        }
        btn_getVcode.setOnClickListener(mGetVCodeClickListener);
        btn_login.setOnClickListener(this);
    }


    private View.OnClickListener mGetVCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String number = mNumberEdit.getText().toString();
            if (OrderManager.checkNumber(mContext, number)) {
                AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.OBTAIN_MSGCODE, mContext, number, 6);
                mLastSmsId = RingManager.getLastSmsId(mContext);
                initCountDownTimer();
                mCountDownTimer.start();
                AsyncTaskManager.getInstance().setListener(AsyncTaskManager.Task.OBTAIN_MSGCODE, new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object result) {
                        ContentValues cv = new ContentValues();
                        if (result instanceof VCode) {
                            VCode vc = (VCode) result;
                            String vcodeStr = vc.getVcode().toString().trim();
                            if (!TextUtils.isEmpty(vcodeStr)) {
                                Log.i("VCode", "VCode received");
                                cv.put("phone_number", number);
                                cv.put("vcode", vcodeStr);
                            }
                        }
                        mVCodeMap.put(mOperate, cv);
                        if (mProgressDialog != null) {
                            mProgressDialog.show();
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        for (int i = 1; i < 4; i++) {
                                            sleep(10 * 1000L);
                                            if (!mProgressDialog.isShowing()) {
                                                return;
                                            }
                                        }
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.cancel();
                                            return;
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }

                        AppManager.makeText(mContext, R.string.authCodeSendSucc);
                    }

                    @Override
                    public void onFailListener(Object result) {
                        mCountDownTimer.onFinish();
                        mCountDownTimer.cancel();
                        String message = mContext.getString(R.string.getVcodeintFial);
                        AppManager.makeText(mContext, message);
                    }

                });
            }

        }
    };
    private static Map<Integer, CountDownTimer> mCountDownTimerMap = new HashMap<Integer, CountDownTimer>();
    private static Map<Integer, Integer> mCountDownMap = new HashMap<Integer, Integer>();
    private static Map<Integer, ContentValues> mVCodeMap = new HashMap<Integer, ContentValues>();

    private void getSmsToOpen() {
        if (mProgressDialog.isShowing() && !mIsGetSms) {
            mIsGetSms = true;
            String smsFromOperator = "like '%";
            if (AppManager.isDianXin() || AppManager.isMicoColorring()) {
                smsFromOperator += getString(R.string.str_ty_code_promt);
            } else {
                if (AppManager.isLianTong()) {
                    smsFromOperator += getString(R.string.str_xuanling_promt);
                    smsFromOperator += "%'";
                    smsFromOperator += " or body like '%"
                            + getString(R.string.str_xuanling_promt2);
                } else {
                    int spcode = UserManager.getCrbtSpinfo(mContext).getSpcode();

                    if (spcode == 0) {
                        spcode = SimUtil.getOperator(mContext);
                    }
                    switch (spcode) {
                        case 1:
                        case 3:
                            smsFromOperator += getString(R.string.str_ixvitro_promt);
                            break;
                        case 2:
                            smsFromOperator += getString(R.string.str_ty_code_promt);
                            break;
                        default:
                            break;
                    }
                }
            }
            smsFromOperator += "%'";
            smsFromOperator += " or ";
            smsFromOperator += "body like '%"
                    + getString(R.string.str_ty_code_promt);
            smsFromOperator += "%'";
            String selection = "(body " + smsFromOperator + ") and read=0";
            selection += " and _id>" + mLastSmsId;
            Cursor cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[]{"body"},
                    selection, null, "date desc");
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String vCode = cursor.getString(0);
                        String regEx = "(\\d{6})";
                        // 编译正则表达式
                        Pattern pattern = Pattern.compile(regEx);
                        Matcher matcher = pattern.matcher(vCode);
                        // 字符串是否与正则表达式相匹配
                        matcher.matches();
                        while (matcher.find()) {
                            vCode = matcher.group();
                        }
                        if (vCode.matches(regEx)) {
                            mVCodeEdit.setText(vCode);
                            mProgressDialog.cancel();
                        }
                    }

                    if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                        cursor.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            mIsGetSms = false;
        }

    }

    private void initCountDownTimer() {
        CountDownTimer countDownTimer = mCountDownTimerMap.get(mOperate);
        Integer millisInFuture = mCountDownMap.get(mOperate);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        boolean start = true;
        if (millisInFuture == null) {
            millisInFuture = Constant.DOWN_TIMER_START;
            start = false;
        }
        mCountDownTimer = new CountDownTimer(millisInFuture, Constant.SECOND_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (btn_getVcode.isEnabled()) {
                    btn_getVcode.setEnabled(false);
                }
                btn_getVcode.setText(getString(R.string.str_paycrbt_updatetime,
                        DateUtil.formatSecond(millisUntilFinished)));
                mCountDownMap.put(mOperate, (int) millisUntilFinished);
                long times = millisUntilFinished / Constant.SECOND_MS;
                if (times % 2 == 0 && mOperate != 5) {
                    getSmsToOpen();
                }
            }

            @Override
            public void onFinish() {
                btn_getVcode.setText(R.string.getCheckNum);
                btn_getVcode.setEnabled(true);
                mCountDownMap.put(mOperate, null);
            }
        };
        if (start) {
            mCountDownTimer.start();
        }
        mCountDownTimerMap.put(mOperate, mCountDownTimer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        initView();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getString(R.string.intercept_msg_ing));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                open();
                break;
            default:
                break;
        }
    }

    public void open() {
        final String number = mNumberEdit.getText().toString();
        final String vcode = mVCodeEdit.getText().toString();
        if (checkVCode()) {
            AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.CHECK_VCODE, mContext, new AsyncTaskManager.AsyncTaskListener() {
                @Override
                public void onSuccessListener(Object result) {
                    AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.BINDING_ACTION, mContext, number, 1);
                    AsyncTaskManager.getInstance().setListener(AsyncTaskManager.Task.BINDING_ACTION, new AsyncTaskManager.AsyncTaskListener() {
                        @Override
                        public void onSuccessListener(Object result) {
                            AppManager.makeText(mContext, R.string.str_check_success);

                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("Mobile", MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString("mobile", number);
                            edit.commit();
                            next();
                            CrbtManageFragment.isRefresh = true;
                        }

                        @Override
                        public void onFailListener(Object result) {
                            AppManager.makeText(mContext, R.string.str_check_fail);
                        }
                    });
                }

                @Override
                public void onFailListener(Object result) {
                    // A null result has already shown the task's own fail text.
                    if (result != null) {
                        AppManager.makeText(mContext, R.string.str_check_fail);
                    }
                }
            }, number, vcode);
        }
    }

    public void next() {
        UserManager.userAutoLogin(mContext, true, new AsyncTaskManager.AsyncTaskListener() {
            @Override
            public void onSuccessListener(Object result) {
                UserManager.getUser(null);
                UserManager.getCrbtSpinfo(mContext);
                AppManager.makeText(mContext,
                        mContext.getString(R.string.my_login_success));

                MeFragment.isRefresh = true;
                DefaultRingFragment.isRefresh = true;

                if (dowhat != null && dowhat.equals("OpenCrbtActivity")) {
                    if (!OrderManager.isOpenCrbt()) {
                        Intent intent = new Intent(mContext,
                                OpenCrbtActivity.class);
                        mContext.startActivity(intent);
                    }
                } else if (dowhat != null && dowhat.equals("OpenVipAndCrbt")) {
                    Intent intent = new Intent(mContext, OpenVipAndCrbtActivity.class);
                    mContext.startActivity(intent);
                }

                finish();
            }

            @Override
            public void onFailListener(Object result) {
                AppManager.makeText(mContext, R.string.str_caozuo_fail);
            }
        });
    }

    public boolean checkVCode() {
        String number = mNumberEdit.getText().toString();
        String vcode = mVCodeEdit.getText().toString();
        if (TextUtils.isEmpty(vcode)) {
            AppManager.makeText(mContext, R.string.vcode_can_not_null);
            return false;
        }
        ContentValues cv = mVCodeMap.get(mOperate);
        if (cv != null) {
            cv.getAsString("phone_number");
            cv.getAsString("vcode");
        }
        if (cv == null || TextUtils.isEmpty(number)
                || TextUtils.isEmpty(vcode)) {
            AppManager.makeText(mContext, R.string.VcodeError);
            return false;
        }

        return true;
    }
}
