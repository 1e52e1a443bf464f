/*
 * Runs one step of an ordering flow inside OrderGroupActivity: it opens a ring-back or DIY
 * service, upgrades or cancels a membership, or checks a phone number, depending on the "type"
 * extra. initData maps that extra to a task id and prompt text, initLayout shows or hides the
 * number, code and payment widgets from the operate and method type, and open() validates the
 * input, starts the task and registers one listener that routes the result. A per-operate
 * countdown governs the get-code button and periodically reads incoming SMS to fill the code in.
 * Static maps and flags keep countdowns, received codes and the open-state polling thread alive
 * across activity instances.
 */
package com.ixvitro.activities.order;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvira.api.bean.BaseModel;
import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.GoodsInfo;
import com.torvira.api.bean.GoodsOrderInfo;
import com.torvira.api.bean.OpenCrbt;
import com.torvira.api.bean.OrderState;
import com.torvira.api.bean.User;
import com.torvira.api.bean.VCode;
import com.torvira.comm.APNMgr;
import com.ixvitro.activities.BaseActivity;
import com.ixvitro.fragment.MeFragment;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.IntentManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.manager.UserLimitManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.util.UiCommon;
import com.ixvitro.util.Util;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.DateUtil;
import com.ixvitro.utils.SimUtil;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderActivity extends BaseActivity {

	/**
	 * Static, so the opening state, poll start time, polling thread and the three per-operate maps
	 * outlive this activity and are shared by every instance in the process.
	 */
	private static boolean mIsCrbtOpening = false;
	private static boolean mIsDiyOpening = false;
	/**
	 * Set by setIsOpen; QueryCrbtDIYThread leaves its loop once this is true.
	 */
	private static boolean mIsOpen = false;
	private static long mQueryTime;
	/**
	 * At most one polling thread is kept here; setIsOpening only starts a new one while this is
	 * null.
	 */
	private static QueryCrbtDIYThread mQueryCrbtThread;
	/**
	 * Remaining countdown milliseconds per operate value, written on every tick and set to null on
	 * finish, so a reopened screen resumes the same countdown.
	 */
	private static Map<Integer, Integer> mCountDownMap;
	private static Map<Integer, CountDownTimer> mCountDownTimerMap;
	private static Map<Integer, ContentValues> mVCodeMap;
	/**
	 * Id of the newest SMS when a code was requested; the inbox query only looks at messages with
	 * a larger _id, so older texts are never picked up.
	 */
	private long mLastSmsId;
	/**
	 * Guards getSmsToOpen against starting a second lookup while one is still running.
	 */
	private boolean mIsGetSms = false;

	// 下面布局的公共资源
	private LinearLayout mPromptLayout;
	private TextView mPromptText;
	private WebView mWebView;

	private LinearLayout mOpenLayout;
	// 开通类型的布局
	private EditText mNumberEdit;
	private TextView mNumberPromptText;
	// 打开验证码widget
	private LinearLayout mGetCodeLayout;
	private Button mGetVCode;
	private EditText mVCodeEdit;
	// 财务接口的资源
	private RadioGroup mPayGroup;
	private RadioButton mPayType1;
	private RadioButton mPayType2;
	private FrameLayout title_layout;
	private Button title_left;
	private TextView title_text;
	private ProgressDialog mProgressDialog;
	private TextView tv_remark; // 温馨提示

	// 公共参数
	private int mTask;
	private AsyncTaskManager.AsyncTaskListener mTaskListener;
	private CountDownTimer mCountDownTimer;
	private String mPrompt;
	private SpannableStringBuilder mPromptStyle;
	/**
	 * The "type" intent extra; it selects the task id, the prompt and which widgets initLayout
	 * shows.
	 */
	private int mOperate;
	/**
	 * Method type read from CrbtSpinfo for the chosen operate; set to -1 before that read, and
	 * left at its default 0 when initData returns early.
	 */
	private int mType;
	private String mUrl;
	private String mValue;
	/**
	 * Set to 36 when a code is requested for task 36 or 25; checkVCode only compares against the
	 * stored code in that case.
	 */
	private int type;
	private User mUser;
	private CrbtSpinfo mSpinfo;
	SharedPreferences sp;
	/**
	 * Read from the "RINGINFO" preferences in operate 3; onDestroy and both result callbacks write
	 * 22 back, so the next screen starts at the default.
	 */
	private int ringType = 22;
	/**
	 * Ring id saved in preferences; task 48 is only started when it is non-empty.
	 */
	String ringid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_fram);
		// Preferences must be read before initData, which looks up ringType in the same store.
		sp = mContext.getSharedPreferences("RINGINFO", Context.MODE_PRIVATE);
		ringid = sp.getString("ringId", "");
		// 初始化布局
		initRes();
		// 初始化数据
		initData();
		// 初始化页面显示
		initLayout();
		// 初始化倒计时
		initCountDownTimer();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog
				.setMessage(mContext.getString(R.string.intercept_msg_ing));
	}

	@Override
	protected void onDestroy() {
		// Resets ringType to the default 22 and destroys the WebView; a failure while tearing down
		// the WebView is ignored.
		super.onDestroy();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("ringType", 22);
		editor.commit();
		try {
			mPrompt = "";
			mWebView.destroy();
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the code box from the newest unread inbox SMS that matches a keyword, and closes the
	 * progress dialog once a code is set. It only runs while the progress dialog is showing, so
	 * dismissing the dialog stops later lookups.
	 */
	private void getSmsToOpen() {
		if (!mProgressDialog.isShowing() || mIsGetSms) {
			return;
		}
		mIsGetSms = true;
		// Builds the body of a LIKE clause; for example, with keywords A and B the selection
		// becomes "(body like '%A%' or body like '%B%') and read=0 and _id>N".
		String smsPromt = "like '%";
		if (AppManager.isDianXin() || AppManager.isMicoColorring()) {
			smsPromt += mContext.getString(R.string.str_ty_code_promt);
		} else if (AppManager.isLianTong()) {
			smsPromt += mContext.getString(R.string.str_xuanling_promt);
			smsPromt += "%'";
			smsPromt += " or body like '%";
			smsPromt += mContext.getString(R.string.str_xuanling_promt2);
		} else {
			// Uses the spcode from CrbtSpinfo to choose the keyword, or the SIM operator when
			// spcode is 0; any other value adds no keyword of its own.
			int operator = UserManager.getCrbtSpinfo(mContext).getSpcode();
			if (operator == 0) {
				operator = SimUtil.getOperator(mContext);
			}
			switch (operator) {
			case 1:
				smsPromt += mContext.getString(R.string.str_ixvitro_promt);
				break;

			case 3:
				smsPromt += mContext.getString(R.string.str_ixvitro_promt);
				break;

			case 2:
				smsPromt += mContext.getString(R.string.str_ty_code_promt);
				break;
			}
		}
		// The generic code keyword is always added as a further alternative, whichever branch ran
		// above.
		smsPromt += "%' or body like '%";
		smsPromt += mContext.getString(R.string.str_ty_code_promt);
		smsPromt += "%'";
		Uri url = Uri.parse("content://sms/inbox");
		// Sorted by date descending, so only the newest matching unread message is examined.
		Cursor cur = managedQuery(url, new String[] { "body" },
				"(body " + smsPromt + ") and read=0 and _id>" + mLastSmsId,
				null, "date desc");
		if (null != cur) {
			try {
				if (cur.moveToFirst()) {
					String msgConent = cur.getString(0);
					String Code = msgConent;
					// Each six-digit run in the body replaces Code, so the last one found wins; if
					// none is found, Code keeps the whole message body.
					Pattern pt = Pattern.compile("(\\d{6})");
					Matcher mc = pt.matcher(msgConent);
					mc.matches();
					while (mc.find()) {
						String tempStr = mc.group();
						Code = tempStr;
					}
					if (!TextUtils.isEmpty(Code)) {
						mVCodeEdit.setText(Code);
						mProgressDialog.cancel();
					}
				}
				// API 14 以下需手动关闭游标
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cur.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mIsGetSms = false;
	}

	/**
	 * Builds the get-code countdown for the current operate, cancelling any earlier timer for it
	 * first. If a remaining time is stored, the new timer starts at once from that value;
	 * otherwise it uses Constant.DOWN_TIMER_START and waits for the get-code click to start it.
	 */
	private void initCountDownTimer() {
		CountDownTimer countDownTimer = mCountDownTimerMap.get(mOperate);
		Integer millisInFuture = mCountDownMap.get(mOperate);
		int isStart = 0;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// No stored value means no countdown is running, so isStart stays 0 and the timer is only
		// created, not started.
		if (millisInFuture == null) {
			millisInFuture = Constant.DOWN_TIMER_START;
		} else {
			isStart = 1;
		}
		mCountDownTimer = new CountDownTimer(millisInFuture, Constant.SECOND_MS) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (mGetVCode.isEnabled()) {
					mGetVCode.setEnabled(false);
				}
				String str = getString(R.string.str_paycrbt_updatetime,
						DateUtil.formatSecond(millisUntilFinished));
				mGetVCode.setText(str);
				// Stores the remaining time so a recreated activity resumes from here; for
				// example, if 42000 is stored, the next initCountDownTimer starts a timer at
				// 42000.
				mCountDownMap.put(mOperate, (int) millisUntilFinished);
				// 每两秒尝试从短信中读取验证码
				if (millisUntilFinished / Constant.SECOND_MS % 2 == 0 && mOperate != 5) {
					getSmsToOpen();
				}
			}

			@Override
			public void onFinish() {
				mGetVCode.setText(R.string.getCheckNum);
				mGetVCode.setEnabled(true);
				// Clearing the entry makes the next screen start with an idle button instead of
				// resuming.
				mCountDownMap.put(mOperate, null);
			}
		};
		if (isStart != 0) {
			mCountDownTimer.start();
		}
		// Stored so a later initCountDownTimer for the same operate can cancel this instance
		// before replacing it.
		mCountDownTimerMap.put(mOperate, mCountDownTimer);
	}

	/**
	 * Maps the operate to a task id (1→25, 3→48 or 19, 4 and 5→36, 6→27, 7→28) and then builds
	 * mPrompt, mUrl, mValue and mType from CrbtSpinfo. It must run after initRes because it writes
	 * to the title views, and before initLayout, which reads everything set here.
	 */
	@SuppressLint("ResourceAsColor")
	private void initData() {
		// The static maps are created only once per process and then reused by later instances.
		if (mCountDownMap == null) {
			mCountDownMap = new HashMap<Integer, Integer>();
		}
		if (mCountDownTimerMap == null) {
			mCountDownTimerMap = new HashMap<Integer, CountDownTimer>();
		}
		if (mVCodeMap == null) {
			mVCodeMap = new HashMap<Integer, ContentValues>();
		}
		Intent intent = getIntent();
		mOperate = intent.getIntExtra("type", 0);
		mTask = 0;
		mUser = UserManager.getUser(mContext);
		mSpinfo = UserManager.getCrbtSpinfo(mContext);
		title_text.setText("温馨提示");
		title_left.setVisibility(View.VISIBLE);
		switch (mOperate) {
		case 1:
			mTask = 25;
			break;
		case 3:
			if (Util.isYXSCoprinfo(mContext)) {
				mTask = 48;
			} else {
				mTask = 19;
			}

			break;
		case 4:
		case 5:
			mTask = 36;
			title_text.setText("退订会员");
			break;
		case 6:
			mTask = 27;
			break;
		case 7:
			mTask = 28;
			break;
		}
		// Without a user or spinfo the prompt, URL and method type stay unset, and initLayout
		// falls back to its default branch.
		if (mSpinfo == null || mUser == null) {
			return;
		}
		mType = -1;
		switch (mOperate) {
		case 1:
			// Operate 1 has no method type; its prompt comes from OrderManager's action, and for
			// actions 5 and 6 the limit placeholders are filled in only when the matching limit
			// applies.
			if (OrderManager.getAction() == 8) {
				mPrompt = mContext.getString(R.string.checkNumber_deal_works);
			} else if (OrderManager.getAction() == 5) {
				if (UserLimitManager.isLimit(mContext, 8)) {
					mPrompt = OrderManager
							.getInformation(mContext, "00110");
					mPrompt = mPrompt
							.replace(
									"%@$limitnum1%@$",
									""
											+ UserLimitManager
													.getLimitNum(
															mContext,
															8,
															2));
					mPrompt = mPrompt
							.replace(
									"%@$limitnum2%@$",
									""
											+ UserLimitManager
													.getLimitNum(
															mContext,
															8,
															4));
				}
			} else if (OrderManager.getAction() == 6) {
				if (UserLimitManager.isLimit(mContext, 10)) {
					mPrompt = OrderManager
							.getInformation(mContext, "00120");
					mPrompt = mPrompt
							.replace(
									"%@$limitnum5%@$",
									""
											+ UserLimitManager
													.getLimitNum(
															mContext,
															10,
															2));
					mPrompt = mPrompt
							.replace(
									"%@$limitnum6%@$",
									""
											+ UserLimitManager
													.getLimitNum(
															mContext,
															10,
															4));

				}
			}
			break;
		case 3:
			mUrl = mSpinfo.getMonthUrl();
			mValue = mSpinfo.getMonthValue();
			mType = mSpinfo.getMonthType();
			// 类型为9时，直接使用后台返回的提示信息
			if (mType == 9) {
				mPrompt = mValue;
				break;
			}
			sp.getString("ringName", "");

			// A ringType above 100 replaces the prompt with a fixed confirmation text, hides the
			// back button and restyles the title; otherwise the limit text is used.
			ringType = sp.getInt("ringType", 22);
			sp.getInt("ringPrice", 0);
			// ringType 大于 100 时显示自定义提示文字
			if (ringType != 22 && ringType > 100) {
				mPrompt = "是否确认设置该首炫铃?" + "\n资费:2元/首,由中国联通收取（已订购不会再次收费）";
				title_left.setVisibility(View.GONE);
				title_layout.setBackgroundResource(R.color.white);
				title_text.setTextAppearance(
						OrderActivity.this, R.style.TextAppear_Theme_txt18_blcak);
			} else {
				String text = UserLimitManager.getLimitText();
				mPrompt = text;
			}
			// An empty prompt is replaced by a generic upgrade question with extra padding.
			if (!TextUtils.isEmpty(mPrompt)) {
				mPromptStyle = new SpannableStringBuilder(mPrompt);
			} else {
				mPrompt = "是否确认升级会员?";
				mPromptText.setPadding(40, 80, 40, 80);
			}
			break;
		case 5:
			mUrl = mSpinfo.getUnorderUrl();
			mValue = mSpinfo.getUnorderValue();
			mType = mSpinfo.getUnorderType();
			mPrompt = mValue;
			break;
		case 6:
			mUrl = mSpinfo.getCrbtUrl();
			mValue = mSpinfo.getCrbtValue();
			mType = mSpinfo.getCrbtType();
			if (!mUser.getIstruemobile()) {
				mPrompt = mContext.getString(R.string.checkNumber_deal_crbt);
			} else {
				mPrompt = mSpinfo.getOpenCrbtMessage();
			}
			break;
		case 7:
			mUrl = mSpinfo.getDiyUrl();
			mValue = mSpinfo.getDiyValue();
			mPrompt = mSpinfo.getOpenDiyMessage();
			mType = mSpinfo.getDiyType();
			break;
		case 4:
			String diyTitleUrl = "";
			// Operate 4 shows a local HTML page chosen by build flavour instead of a prompt, with
			// a loading dialog on top.
			if (AppManager.isAllNationwide()) {
				diyTitleUrl = "file:///android_asset/userdeal/lingshengshezhi.html";
			} else if (AppManager.isDianXin()) {
				diyTitleUrl = "file:///android_asset/userdeal/yiling.html";
			} else if (AppManager.isLianTong()) {
				diyTitleUrl = "file:///android_asset/userdeal/xuanling.html";
			}
			final ProgressDialog progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.get_data));
			progressDialog.show();
			mWebView.loadUrl(diyTitleUrl);
			mWebView.setBackgroundColor(0);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The dialog is dismissed only when the page reports 100 percent progress.
					if (newProgress == 100) {
						progressDialog.dismiss();
					}
				}
			});
			break;
		}
	}

	/**
	 * Applies the state from initData to the views: it fills the number, shows the prompt, and
	 * then, for any operate other than 1, shows or hides the number, code and payment widgets by
	 * mType. Method type 10 also starts task 31 to load the payment options.
	 */
	private void initLayout() {
		mOpenLayout.setVisibility(View.VISIBLE);
		if (mOperate == 6 && mIsCrbtOpening
				|| mOperate == 7) {
		}
		// 是否显示号码输入框
		// initData leaves mUser and mSpinfo null when either is missing.
		String number = mUser == null ? "" : mUser.getMobile();
		if (!TextUtils.isEmpty(number)) {
			// The stored mobile is not prefilled while OrderManager.isPayInterim reports the user
			// as interim.
			if (!OrderManager.isPayInterim(mUser)) {
				mNumberEdit.setText(number);
			}
		}
		mNumberEdit.addTextChangedListener(mNumberWatcher);
		// For a verified mobile the number box is locked or hidden, so the user cannot request a
		// code for a different number; the text watcher shows the code row again if the number is
		// changed.
		if (mUser != null && mUser.getIstruemobile()) {
			if (Util.isYXSCoprinfo(mContext)) {
				mNumberEdit.setText(number);
				mNumberEdit.setVisibility(View.GONE);
				mGetCodeLayout.setVisibility(View.GONE);
				setNumberEditEnabled(false);
			} else {
				if (isGoneGetCodeLayout()) {
					mGetCodeLayout.setVisibility(View.GONE);
				}
				if (mOperate == 3) {
					if (mSpinfo != null && (mSpinfo.getCheckphonemode() == 1
							|| mSpinfo.getCheckphonemode() == 2)) {
						if (mType == 2 || mType == 3) {
							setNumberEditEnabled(false);
						}
					}
				} else if (mOperate == 6
						|| mOperate == 7) {
					mNumberEdit.setText(number);
					setNumberEditEnabled(false);
				}
			}

		}
		// Two prompt prefixes are swapped for fixed texts; the second one also hides the number
		// box.
		if (!TextUtils.isEmpty(mPrompt)) {
			if (mPrompt.startsWith("您的免费会员")) {
				mPrompt = "是否确定升级会员?";
				mPromptText.setPadding(40, 80, 40, 80);
			}
			if (mPrompt.startsWith("您当前尚未开通炫铃功能")) {
				mNumberEdit.setVisibility(View.GONE);
				mPrompt = "\t\t您尚未开通炫铃功能,只有开通炫铃功能,才能设置炫铃哦。\n"
						+ "\t\t您是否确认开通并且设置该首炫铃?";
			}
			mPromptText.setText(mPrompt);
			mPromptLayout.setVisibility(View.VISIBLE);
		}

		switch (mOperate) {
		case 1:
			mVCodeEdit.setHint(R.string.edit_checkNumber);
			break;
		default:
			// Each method type decides which inputs the user sees; types 1 to 3 keep the number or
			// code fields, and type 9 only shows the prompt, with the group's back button wired to
			// close the whole group.
			switch (mType) {
			case 1:
				break;
			case 2:
				mGetVCode.setVisibility(View.GONE);
				mNumberEdit.setVisibility(View.GONE);
				mGetCodeLayout.setVisibility(View.GONE);
				mVCodeEdit.setHint(R.string.str_hint_inputpass);
				break;
			case 3:
				if (mTask == 36) {
					mNumberEdit.setVisibility(View.VISIBLE);
					mGetCodeLayout.setVisibility(View.VISIBLE);
					mPromptText.setVisibility(View.GONE);
				} else {
					mNumberEdit.setVisibility(View.GONE);
					mGetCodeLayout.setVisibility(View.GONE);
				}
				mVCodeEdit.setHint(R.string.edit_checkNumber);
				break;
			case 9:
				mNumberEdit.setVisibility(View.GONE);
				mOpenLayout.setVisibility(View.GONE);
				mGetCodeLayout.setVisibility(View.GONE);
				// Uses the static OrderGroupActivity.INSTANCE, so this branch relies on the group
				// activity already existing.
				Button groupTitleLeft = (Button) OrderGroupActivity.INSTANCE
						.findViewById(R.id.title_left);
				groupTitleLeft.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OrderGroupActivity.INSTANCE.finish();
					}
				});
				groupTitleLeft.setVisibility(View.VISIBLE);
				break;
			case 10:
				setNumberEditEnabled(false);
				mNumberEdit.setVisibility(View.GONE);
				mGetVCode.setVisibility(View.GONE);
				mPayGroup.setVisibility(View.VISIBLE);
				mGetCodeLayout.setVisibility(View.GONE);
				// Task 31 fetches the goods list; the listener is set right after executeTask,
				// keyed by the same task id.
				AsyncTaskManager.getInstance().executeTask(
						31, mContext, true);
				AsyncTaskManager.getInstance().setListener(
						31,
						new AsyncTaskManager.AsyncTaskListener() {

							@Override
							public void onSuccessListener(Object result) {
								GoodsInfo info = (GoodsInfo) result;
								if (info != null) {
									ArrayList<GoodsOrderInfo> payTypes = info
											.getOrderList();
									if (payTypes != null) {
										// The first entry fills mPayType1 and every later entry
										// writes mPayType2, so with three entries the third one is
										// shown there. Each button keeps its GoodsOrderInfo as a
										// tag for the payment call.
										for (int i = 0; i < info
												.getListcount(); i++) {
											GoodsOrderInfo goods = payTypes
													.get(i);
											if (i == 0) {
												mPayType1.setText(goods
														.getPrice()
														+ mContext
																.getString(R.string.money)
														+ "/"
														+ goods.getName());
												mPayType1.setTag(goods);
											} else {
												mPayType2.setText(goods
														.getPrice()
														+ mContext
																.getString(R.string.money)
														+ "/"
														+ goods.getName());
												mPayType2.setTag(goods);
											}
										}
									}
								}
							}

							@Override
							public void onFailListener(Object result) {
								AppManager.makeText(mContext,
										R.string.get_shopinfo_faild);
							}
						});
				break;
			default:
				mNumberEdit.setVisibility(View.GONE);
				mOpenLayout.setVisibility(View.GONE);
				mGetCodeLayout.setVisibility(View.GONE);
				break;
			}
			break;
		}
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Binds all views and the get-code click handler; it must run before initData and initLayout,
	 * which use these fields. The number hint from information key "00300" is hidden when it is
	 * empty.
	 */
	private void initRes() {
		mPromptLayout = (LinearLayout) findViewById(R.id.prompt_layout);
		mPromptText = (TextView) findViewById(R.id.prompt);
		mWebView = (WebView) findViewById(R.id.web);

		mOpenLayout = (LinearLayout) findViewById(R.id.open_layout);
		mNumberEdit = (EditText) findViewById(R.id.number_edit);
		mNumberPromptText = (TextView) findViewById(R.id.number_prompt_text);
		mGetCodeLayout = (LinearLayout) findViewById(R.id.vcode_layout);
		mGetVCode = (Button) findViewById(R.id.get_vcode);
		mVCodeEdit = (EditText) findViewById(R.id.vcode_edit);
		mPayGroup = (RadioGroup) findViewById(R.id.pay_layout);
		mPayType1 = (RadioButton) findViewById(R.id.pay_type1);
		mPayType2 = (RadioButton) findViewById(R.id.pay_type2);
		title_text = (TextView) findViewById(R.id.title_text);
		title_left = (Button) findViewById(R.id.title_left);
		title_layout = (FrameLayout) findViewById(R.id.title_layout);
		tv_remark = (TextView) findViewById(R.id.tv_remark);

		// 公共资源绑定
		String number = OrderManager.getInformation(
				mContext, "00300");
		if (!TextUtils.isEmpty(number)) {
			mNumberPromptText.setText(number);
		} else {
			mNumberPromptText.setVisibility(View.GONE);
		}
		mGetVCode.setOnClickListener(mGetVCodeClickListener);
	}

	/**
	 * Returns false and shows a toast when the visible code box is empty, or when a code was
	 * requested with type 36 and the input does not match the code stored for this operate. With
	 * the code row hidden, it always returns true.
	 */
	public boolean checkVCode() {
		String number = mNumberEdit.getText().toString();
		String vcode = mVCodeEdit.getText().toString();
		// 验证
		if (mGetCodeLayout.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(vcode)) {
				AppManager.makeText(mContext, R.string.vcode_can_not_null);
				return false;
			} else if (mType != 2 && type == 36) {
				ContentValues values = mVCodeMap.get(mOperate);
				String vcodeNumber = "";
				String value_vcode = "";
				if (values != null) {
					vcodeNumber = values.getAsString("phone_number");
					value_vcode = values.getAsString("vcode");
				}
				// A missing entry, an empty number or a different code all fail; for example, a
				// stored "123456" and input "123465" show VcodeError.
				if (values == null || TextUtils.isEmpty(number)
						|| TextUtils.isEmpty(vcode)
						|| !vcode.equals(value_vcode)) {
					AppManager.makeText(mContext,
							R.string.VcodeError);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Requests a verification code: it checks the number and the daily limit, starts the right
	 * task, restarts the countdown and records the newest SMS id. On success it stores the code
	 * and shows the progress dialog, which keeps the SMS lookup in getSmsToOpen active.
	 */
	private View.OnClickListener mGetVCodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String number = mNumberEdit.getText().toString();
			if (OrderManager.checkNumber(mContext, number)) {
				if (!AppManager.ObtainCodeInToday(mContext, mSpinfo)) {
					AppManager.makeText(mContext, R.string.send_msg_end);
				} else {
					int task = 0;
					// Task 36 and task 25 both request with task 37 and mark type 36, so
					// checkVCode compares the input later; the final argument differs (2 or 6).
					if (mTask == 36) {
						task = 37;
						type = 36;
						AsyncTaskManager.getInstance().executeTask(task,
								mContext, number,
								2);
					} else if (mTask == 25) {
						task = 37;
						type = 36;
						AsyncTaskManager
								.getInstance()
								.executeTask(task, mContext, number,
										6);
					} else if (Util.isYXSCoprinfo(mContext)) {
						task = 48;
						AsyncTaskManager.getInstance().executeTask(task,
								mContext, ringid, "1", "", "", "1", "-1",
								number);
					} else {
						task = 37;
						AsyncTaskManager.getInstance().executeTask(task,
								mContext, number,
								6);
					}
					// A fresh countdown is built and started here, so the button is disabled at
					// once, before the request returns.
					initCountDownTimer();
					mCountDownTimer.start();
					// Taken after the request is sent, so only texts arriving from now on can
					// match.
					mLastSmsId = RingManager.getLastSmsId(mContext);
					AsyncTaskManager.getInstance().setListener(task,
							new AsyncTaskManager.AsyncTaskListener() {

								@Override
								public void onSuccessListener(Object result) {
									// Stays empty if the result carries no code; it is still
									// stored, so checkVCode then reports a mismatch.
									ContentValues values = new ContentValues();
									if (result instanceof VCode) {
										String vcode = ((VCode) result)
												.getVcode().toString()
												.trim();
										if (!TextUtils.isEmpty(vcode)) {
											Log.i("VCode", "VCode received");
											values.put("phone_number", number);
											values.put("vcode", vcode);
											values.put("type", type);
										}
									}
									mVCodeMap.put(mOperate, values);
									// Operate 5 gets no dialog, in line with the countdown never
									// reading SMS for it.
									if (mProgressDialog != null
											&& mOperate != 5) {
										mProgressDialog.show();
										// Cancels the dialog after three ten-second waits, about
										// 30 seconds, unless getSmsToOpen already closed it; the
										// dialog's visibility is checked after each wait.
										new Thread() {
											@Override
											public void run() {
												try {
													for (int i = 1; i < 4; i++) {
														sleep(10000);
														if (!mProgressDialog
																.isShowing()) {
															return;
														}
													}
													if (mProgressDialog
															.isShowing()) {
														mProgressDialog.cancel();
													}
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
										}.start();
									}
									AppManager
											.makeText(mContext, R.string.authCodeSendSucc);
								}

								@Override
								public void onFailListener(Object result) {
									// onFinish is called directly to reset the button text and
									// enable it before the timer is cancelled.
									mCountDownTimer.onFinish();
									mCountDownTimer.cancel();
									String str = mContext
											.getString(R.string.getVcodeintFial);
									if (result != null) {
										if (result instanceof BaseModel) {
											String error = Util
													.errorPrompt((BaseModel) result);
											if (!TextUtils.isEmpty(error)) {
												str = error;
											}
										}
										// A non-empty OpenCrbt message replaces the BaseModel
										// error text, and both replace the generic failure text.
										if (result instanceof OpenCrbt) {
											String messagecontent = ((OpenCrbt) result)
													.getMessage();
											if (!TextUtils
													.isEmpty(messagecontent)) {
												str = messagecontent;
											}

										}
									}
									AppManager.makeText(mContext, str);

								}
							});
				}
			}
		}
	};

	/**
	 * For a verified mobile, the code row is shown whenever the number differs from the user's
	 * own; for the own number, isGoneGetCodeLayout decides.
	 */
	private android.text.TextWatcher mNumberWatcher = new android.text.TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mUser.getIstruemobile()) {
				if (mNumberEdit.getText().toString()
						.equals(mUser.getMobile())) {
					if (isGoneGetCodeLayout()) {
						mGetCodeLayout.setVisibility(View.GONE);
					} else {
						mGetCodeLayout.setVisibility(View.VISIBLE);
					}
				} else {
					mGetCodeLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The number hint is visible only when editing is enabled, UserManager.isTrueMobile() is false
	 * and the user has a stored mobile.
	 */
	private void setNumberEditEnabled(boolean bool) {
		mNumberEdit.setEnabled(bool);
		if (!UserManager.isTrueMobile()) {
			if (!TextUtils.isEmpty(mUser.getMobile())) {
				if (bool) {
					mNumberPromptText.setVisibility(View.VISIBLE);
				} else {
					mNumberPromptText.setVisibility(View.GONE);
				}
			} else {
				mNumberPromptText.setVisibility(View.GONE);
			}
		} else {
			mNumberPromptText.setVisibility(View.GONE);
		}
	}

	/**
	 * True for method types other than -1, 2 and 3, or for operate 4; for example, mType 1 hides
	 * the row, while mType 3 keeps it unless the operate is 4.
	 */
	private boolean isGoneGetCodeLayout() {
		return (mType != -1 && mType != 2 && mType != 3)
				|| mOperate == 4;
	}

	/**
	 * Runs task 34 and, when isCrbt is 1, marks the service open, stops the opening state and
	 * caches the state before passing the result on. A result with any other isCrbt value calls
	 * neither listener method.
	 */
	public void checkCrbtIsOpen(final AsyncTaskManager.AsyncTaskListener listener) {
		AsyncTaskManager.getInstance().executeTask(34,
				(Activity) mContext, new AsyncTaskManager.AsyncTaskListener() {
					@Override
					public void onSuccessListener(Object result) {
						CrbtState state = (CrbtState) result;
						if (state.getIsCrbt() == 1) {
							setIsOpen(true);
							setIsOpening(false);
							UserManager.setCrbtState(state);
							if (listener != null) {
								listener.onSuccessListener(result);
							}
						}
					}

					@Override
					public void onFailListener(Object result) {
						if (listener != null) {
							listener.onFailListener(result);
						}
					}
				});
	}

	/**
	 * RESULT_OK with request 1001, and result code 1001, both refresh the order state through task
	 * 33 and move the group to page 0 once the user is interim. Any other result hands control to
	 * OrderManager.executeAsyncListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1001) {
				AsyncTaskManager.getInstance().executeTask(
						33, mContext,
						new AsyncTaskManager.AsyncTaskListener() {

							@Override
							public void onSuccessListener(Object result) {
								OrderState orderState = (OrderState) result;
								mUser.setOrderState(orderState.getOrderstate());
								if (OrderManager.isPayInterim(mUser)) {
									OrderGroupActivity.INSTANCE.next(0);
								} else {
									AppManager.makeText(mContext,
											R.string.pay_not_finsh);
								}
							}

							@Override
							public void onFailListener(Object result) {
								AppManager.makeText(mContext,
										R.string.str_caozuo_fail);
							}
						});
			}
		} else if (resultCode == 1001) {
			AsyncTaskManager.getInstance().executeTask(
					33, mContext,
					new AsyncTaskManager.AsyncTaskListener() {

						@Override
						public void onSuccessListener(Object result) {
							OrderState orderState = (OrderState) result;
							mUser.setOrderState(orderState.getOrderstate());
							if (OrderManager.isPayInterim(mUser)) {
								OrderGroupActivity.INSTANCE.next(0);
							} else {
								AppManager.makeText(mContext,
										R.string.pay_not_finsh);
							}
						}

						@Override
						public void onFailListener(Object result) {
							AppManager.makeText(mContext,
									R.string.str_caozuo_fail);
						}
					});
		} else {
			// Covers cancelled results, including those from OpenBizActivity started with request
			// code 3.
			OrderManager.executeAsyncListener(mContext);
		}
	}

	/**
	 * Polls once a minute, for up to 30 minutes from its start, until the service for this operate
	 * is open. It reads the cached CrbtState and asks the server through checkCrbtIsOpen when
	 * nothing is cached; once the cached state shows it open, it prompts the user on the current
	 * activity.
	 */
	private class QueryCrbtDIYThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Each new thread restarts the 30-minute window.
			mQueryTime = System.currentTimeMillis();
			while (true) {
				if (mIsOpen) {
					break;
				}
				long now = System.currentTimeMillis();
				// For example, at minute 31 the check fails and the loop ends even if the service
				// never opened.
				if (now - mQueryTime < 30 * 60 * 1000) {
					try {
						Thread.sleep(1 * 60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Only the cache is read here; checkCrbtIsOpen fills it on a later round when
					// the server reports the service open.
					CrbtState state = UserManager.getCrbtState(mContext);
					if (state != null) {
						String msg = "";
						if (mOperate == 6
								&& state.getIsCrbt() == 1) {
							setIsOpen(true);
							msg = mContext
									.getString(R.string.crbt_has_opened_please_set);
						} else if (mOperate == 7
								&& state.getIsDiy() == 1) {
							setIsOpen(true);
							msg = mContext
									.getString(R.string.diy_has_opened_please_set);
						}
						final String str = msg;
						// Posted to whatever activity is current, since this one may have closed
						// during the wait.
						UiCommon.INSTANCE.getCurrActivity().runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										if (!TextUtils.isEmpty(str)) {
											DialogUtil.promptDialog(mContext,
													str, null,
													R.string.affirm);
										}
									}
								});
					} else {
						checkCrbtIsOpen(null);
					}
					continue;
				} else {
					break;
				}
			}
			// Runs on the UI thread so the reset cannot overlap a setIsOpening call there; the
			// static field is only cleared if no newer thread has replaced this one.
			UiCommon.INSTANCE.getCurrActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mQueryCrbtThread == QueryCrbtDIYThread.this) {
						mQueryCrbtThread = null;
					}
					setIsOpening(false);
				}
			});
		}
	}

	/**
	 * Only operates 6 and 7 keep a flag; the thread starts for any operate when isOpening is true.
	 */
	public void setIsOpening(boolean isOpening) {
		if (mOperate == 6) {
			mIsCrbtOpening = isOpening;
		} else if (mOperate == 7) {
			mIsDiyOpening = isOpening;
		}
		// The static thread field allows only one polling thread per process. setIsOpen(true) or
		// the thread's end clears it so a later opening can start a new one, polling afresh.
		if (isOpening && mQueryCrbtThread == null) {
			mIsOpen = false;
			mQueryCrbtThread = new QueryCrbtDIYThread();
			mQueryCrbtThread.start();
		}
	}

	/**
	 * Clearing the thread reference lets a later opening start a new poller, while the running
	 * thread leaves its loop at its next check of mIsOpen.
	 */
	public void setIsOpen(boolean isOpen) {
		mIsOpen = isOpen;
		if (isOpen) {
			mQueryCrbtThread = null;
		}
	}

	/**
	 * Validates the number and code when the open layout is visible, starts the task for the
	 * operate, then registers mTaskListener under mTask. That listener updates the stored user or
	 * CrbtState and either advances OrderGroupActivity or closes this screen.
	 */
	public void open() {
		final String number = mNumberEdit.getText().toString();
		final String vcode = mVCodeEdit.getText().toString();
		// 验证
		boolean vcodeCanPass = true;
		// With the open layout hidden, no input is checked and the task starts at once.
		if (mOpenLayout.getVisibility() == View.VISIBLE) {
			if (!OrderManager.checkNumber(mContext, number)) {
				vcodeCanPass = false;
			} else if (!checkVCode()) {
				vcodeCanPass = false;
			}
		}

		if (!vcodeCanPass) {
			return;
		} else if (mOperate == 1) {
			AsyncTaskManager.getInstance().executeTask(
					52, (Activity) mContext,
					new AsyncTaskManager.AsyncTaskListener() {
						@Override
						public void onSuccessListener(Object result) {
							// Started when task 52 succeeds; it hands over mTaskListener, which by
							// then is the listener assigned below.
							AsyncTaskManager.getInstance().executeTask(
									25,
									(Activity) mContext, mTaskListener, number,
									1);
						}

						@Override
						public void onFailListener(Object result) {
							// A null result has already shown the task's own fail text.
							if (result != null) {
								AppManager.makeText(mContext, R.string.str_check_fail);
							}
						}
					}, number, vcode);
		} else if (mOperate == 4) {
			AsyncTaskManager.getInstance().executeTask(
					36, mContext);
		} else {
			openType();
		}

		// Registered after the task is started and keyed by mTask, so it assumes the result
		// arrives later; the same instance is kept in mTaskListener.
		AsyncTaskManager.getInstance().setListener(mTask,
				mTaskListener = new AsyncTaskManager.AsyncTaskListener() {

					@Override
					public void onSuccessListener(Object result) {
						// Resets ringType on every result, so the next operate 3 screen uses the
						// default prompt.
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("ringType", 22);
						editor.commit();

						boolean doNext = true;
						int nextPage = 0;
						// For task 48, a BaseModel result sets nextPage to 1; code 10051 means
						// already ordered, and code 1011 opens its msg as a URL in
						// OpenBizActivity. doNext stays true, so the group still advances.
						if (mTask == 48) {
							if (result instanceof BaseModel) {
								nextPage = 1;
								BaseModel model = (BaseModel) result;
								int code = model.getCode();
								Log.e("aaa", "code = " + code);
								if (code == 10051) {
									AppManager.makeText(mContext,
											R.string.str_alreay_order);
									OrderManager.getListener()
											.onFinish();
								} else if (code == 1011) {
									Intent intent = new Intent();
									intent.setClass(OrderActivity.this,
											OpenBizActivity.class);
									intent.putExtra("url", model.getMsg());
									startActivityForResult(intent, 3);
								} else {
									AppManager.makeText(mContext,
											R.string.str_orderring_success);
								}
							}
						}
						// Tasks 19 and 36 treat the result as an OrderState without a type check.
						if (mTask == 19
								|| mTask == 36) {
							OrderState orderState = (OrderState) result;
							if (mUser != null) {
								mUser.setOrderState(orderState.getOrderstate());
							}
						} else if (mTask == 25) {
							// Task 25 (number check) ends here and skips the rest of this
							// listener.
							AppManager.makeText(mContext,
									R.string.str_check_success);
							OrderGroupActivity.INSTANCE.next(nextPage);
							return;
						}
						// Opening tasks 27 and 28 start the status poller, since the service may
						// only become active later.
						if (mTask == 27
								|| mTask == 28) {
							setIsOpening(true);
							CrbtState crbtState = UserManager
									.getCrbtState(null);
							if (result != null && result instanceof CrbtState) {
								UserManager.setCrbtState((CrbtState) result);
							}
						}
						// MeFragment.isRefresh is set after a cancel so that screen reloads its
						// data.
						if (mTask == 36) {
							AppManager
									.makeText(mContext, R.string.unsubscribe_success);
							MeFragment.isRefresh = true;
						} else {
							switch (mType) {
							case 1:
							case 2:
							case 3:
								if (mTask == 19) {
									if (result != null
											&& result instanceof OrderState) {
										OrderState orderState = (OrderState) result;
										Intent intent = new Intent();
										intent.setClass(OrderActivity.this,
												OpenBizActivity.class);
										// The URL is the text after the first colon; for example,
										// "abc:xyz" gives "xyz", and without a colon indexOf
										// returns -1, so the whole message is used.
										int index = orderState.getMessage()
												.indexOf(":");
										intent.putExtra("url", orderState
												.getMessage().substring(
														index + 1,
														orderState.getMessage()
																.length()));
										startActivityForResult(intent, 3);
										doNext = false;
									}
								} else if (mTask == 27) {
									AppManager.makeText(mContext,
											R.string.str_crbtopen_request_succ);
								} else if (mTask == 28) {
									AppManager.makeText(mContext,
											R.string.str_diyopen_request_succ);
								}
								break;
							// Method type 4 closes this screen instead of moving the group
							// forward.
							case 4:
								AppManager.makeText(mContext,
										R.string.str_request_commit_success);
								finish();
								doNext = false;
								break;
							default:
								break;
							}
						}

						if (doNext) {
							OrderGroupActivity.INSTANCE.next(nextPage);
						}
					}

					@Override
					public void onFailListener(Object result) {
						// On failure the most specific message wins: an OrderState or OpenCrbt
						// message replaces the BaseModel error text, and a task-specific fallback
						// is used when both are empty. The screen then closes, and a null result
						// closes it without a toast.
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("ringType", 22);
						editor.commit();
						if (result != null) {
							String str = "";
							if (result instanceof BaseModel) {
								str = Util.errorPrompt((BaseModel) result);
							}
							if (result instanceof OrderState) {
								str = ((OrderState) result).getMessage();
							} else if (result instanceof OpenCrbt) {
								str = ((OpenCrbt) result).getMessage();
							}
							if (!TextUtils.isEmpty(str)) {
								AppManager.makeText(mContext, str);
							} else {
								if (mTask == 36) {
									AppManager.makeText(mContext,
											R.string.unsubscribe_fail);
								} else if (mTask == 25) {
									AppManager.makeText(mContext,
											R.string.str_check_fail);
								} else if (mTask == 27) {
									DialogUtil
											.promptDialog(
													mContext,
													mContext.getString(R.string.crbt_open_fail_prompt),
													null, R.string.know);
								} else if (mTask == 19) {
									AppManager.makeText(mContext,
											R.string.str_upgrade_fail);
								} else if (mTask == 48) {
									AppManager.makeText(mContext,
											R.string.str_orderring_fail);
								} else {
									AppManager.makeText(mContext,
											R.string.str_open_fail);
								}
							}
						}
						finish();
					}
				});
	}

	/**
	 * Starts the open action for the current method type: a direct task for types 1 to 4, an SMS
	 * for 5, a web page for 6 and 7, a call for 8, or the third-party payment for 10.
	 */
	private void openType() {
		// A verified mobile sends no number, so the number stays empty.
		String number = "";
		if (!mUser.getIstruemobile()) {
			number = mNumberEdit.getText().toString();
		}
		String vcode = mVCodeEdit.getText().toString();
		switch (mType) {
		case 1:
		case 4:
			AsyncTaskManager.getInstance().executeTask(mTask, this, vcode,
					number);
			break;
		// Method type 2 needs a non-empty code and then falls through to type 3.
		case 2:
			if (TextUtils.isEmpty(vcode)) {
				AppManager.makeText(mContext, R.string.Vcodetip);
				return;
			}
		case 3:
			// With Util.isYXSCoprinfo true, both branches order the saved ring through task 48 and
			// only when ringid is non-empty; otherwise nothing starts.
			if (Util.isYXSCoprinfo(mContext)
					&& mGetCodeLayout.getVisibility() == View.GONE) {
				if (Util.isYXSCoprinfo(mContext) && !ringid.equals("")) {
					AsyncTaskManager.getInstance().executeTask(
							48, this, ringid,
							"1", "", "", "1", vcode, number);
				}
			} else {
				if (Util.isYXSCoprinfo(mContext)) {
					if (!ringid.equals("")) {
						AsyncTaskManager.getInstance().executeTask(
								48, this,
								ringid, "1", "", "", "1", vcode, number);
					}
				} else {
					AsyncTaskManager.getInstance().executeTask(mTask, this,
							vcode, number);
					Log.e("aaa", "mTask=" + mTask);
				}
			}
			break;
		case 5:
			IntentManager.sendSms(mContext, mUrl, mValue);
			break;
		// Method type 7 shows a dialog when Wi-Fi is available and otherwise falls through to open
		// mUrl like type 6.
		case 7:
			if (APNMgr.INSTANCE.isWifiAvailable(mContext)) {
				DialogUtil.openCtbtByWapDialog(mContext);
				break;
			}
		case 6:
			IntentManager.startWeb(mContext, mUrl);
			break;
		case 8:
			IntentManager.startCall(mContext, mUrl);
			break;
		// Reads the selected radio button's GoodsOrderInfo tag, set in initLayout.
		case 10:
			OrderManager.thirdPartyPayment(mContext, mPayGroup, mPayType1,
					mPayType2);
			break;
		default:
			break;
		}

	}
}
