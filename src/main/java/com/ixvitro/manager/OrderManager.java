/*
 * Static entry point and helpers for ordering. check() records the action, listener and CRBT flag
 * in static fields and starts an OrderCheckThread, whose runnable calls back into startOrder or
 * startPhoneNumCheckActivity. The fields are static, so each check() replaces the state of the one
 * before, and startOrder reads isCrbt from whichever check ran last. Other helpers classify the
 * user's order state and the SP info, match codes against ';'-separated lists, read cached
 * information text, start a third-party payment through two async tasks, and cap daily code checks
 * in nationwide mode.
 */
package com.ixvitro.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.GoodsOrderInfo;
import com.torvira.api.bean.Order;
import com.torvira.api.bean.OrderBranche;
import com.torvira.api.bean.OrderBrancheItem;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.User;
import com.ixvitro.util.Caller;
import com.ixvitro.activities.order.OrderGroupActivity;
import com.ixvitro.util.PhoneNumberCheck;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.xuanling.R;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager {

	/**
	 * The action from the latest check(); OrderCheckRunnable reads it to tell action 6 from 5
	 * after the thread has folded 6 into 5.
	 */
	static int mAction;
	static OrderCheckListener mListener;
	/**
	 * Set by check(istrue, ...); when true, startOrder adds the "code" extra based on the CRBT
	 * state instead of the user's payment state.
	 */
	private static Boolean isCrbt = false;

	public static void check(Context context, int action, OrderCheckListener listener) {
		check(false, context, action, null, listener);
	}

	public static void check(Context context, OrderCheckListener listener) {
		// Repeats the last recorded action with a new listener and clears the CRBT flag.
		check(false, context, mAction, null, listener);
	}

	/**
	 * The three static fields are written before the thread starts, so the runnable sees this
	 * call's action even if another check() follows.
	 */
	public static void check(Boolean istrue, Context context, int action, Ring.RingInfo info,
			OrderCheckListener listener) {
		mAction = action;
		mListener = listener;
		isCrbt = istrue;
		OrderCheckThread thread = new OrderCheckThread(context, action, info, listener);
		thread.start();
	}

	/**
	 * Does nothing unless some check() has registered a listener.
	 */
	public static void executeAsyncListener(Context context) {
		if (mListener != null) {
			OrderAsyncThread thread = new OrderAsyncThread(context);
			thread.start();
		}
	}

	public static int getAction() {
		return mAction;
	}

	public interface OrderCheckListener {
		public void onFinish();
	}

	/**
	 * Returns a no-op listener when none was registered, so callers can call onFinish without a
	 * null test.
	 */
	public static OrderCheckListener getListener() {
		if (mListener == null) {
			mListener = new OrderCheckListener() {
				@Override
				public void onFinish() {
				}
			};
		}
		return mListener;
	}

	/**
	 * Order states 0 and 1 count as unpaid; every other state, including unlisted values, returns
	 * false.
	 */
	public static boolean isNoPay(User user) {
		boolean ret = false;
		switch (user.getOrderState()) {
		case 0:
		case 1:
			ret = true;
			break;
		case 2:
		case 3:
			break;
		case 4:
		case 5:
			break;
		}
		return ret;
	}

	/**
	 * True only for order states 4 and 5.
	 */
	public static boolean isPastDue(User user) {
		boolean ret = false;
		switch (user.getOrderState()) {
		case 4:
		case 5:
			ret = true;
			break;
		}
		return ret;
	}

	/**
	 * True only for order states 2 and 3.
	 */
	public static boolean isPayInterim(User user) {
		boolean ret = false;
		switch (user.getOrderState()) {
		case 2:
		case 3:
			ret = true;
			break;
		}
		return ret;
	}

	public static boolean isOpenCrbt() {
		CrbtState state = UserManager.getCrbtState(null);
		if (state != null) {
			return state.isCrbt();
		}
		return false;
	}

	/**
	 * True when the state reports DIY or the SP info has DIY type 10; false if either object is
	 * missing.
	 */
	public static boolean isOpenDiy() {
		CrbtState state = UserManager.getCrbtState(null);
		CrbtSpinfo spinfo = UserManager.getCrbtSpinfo(null);
		if (state != null && spinfo != null && (state.isDiy() || spinfo.getDiyType() == 10)) {
			return true;
		}
		return false;
	}

	/**
	 * Action 7 needs at least one of DIY, online or online-to-DIY support and a crbt type other
	 * than -1; other actions are judged only by the result code and month type.
	 */
	public static boolean isNotSupport(CrbtSpinfo spinfo, int action) {
		if (spinfo.getRes() == 1002 || spinfo.getRes() == 1003) {
			return true;
		}
		if (spinfo.getMonthType() == -1) {
			return true;
		}
		if (action == 7) {
			if (spinfo.getIsdiy() || spinfo.getIsonline() || spinfo.getIsonlinetodiy()) {
				if (spinfo.getCrbtType() == -1) {
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Case-insensitive match against ';'-separated entries: code "b2" matches codes "a1;B2". Empty
	 * input on either side gives false.
	 */
	public static boolean checkCode(String code, String codes) {
		boolean ret = false;
		if (!TextUtils.isEmpty(codes) && !TextUtils.isEmpty(code)) {
			String[] split = codes.split(";");
			for (String c : split) {
				if (code.equalsIgnoreCase(c))
					return true;
			}
		}
		return ret;
	}


	/**
	 * With isCrbt false, the "code" extra is set only for states 0 or 1, which isNoPay accepts and
	 * isPastDue rejects.
	 */
	public static void startOrder(Context context, int type) {
		User user = UserManager.getUser(null);
		boolean isNoPay = OrderManager.isNoPay(user);
		boolean isPastDue = OrderManager.isPastDue(user);

		Intent intent = new Intent(context, OrderGroupActivity.class);
		if (isCrbt) {
			if (isOpenCrbt()) {
				intent.putExtra("code", "true");
			}
		} else {
			if (isNoPay && !isPastDue) {
				intent.putExtra("code", "true");
			}
		}
		intent.putExtra("type", type);
		ActivityManager.showActivity(context, intent);
	}

	/**
	 * Scans data.list in the JSON saved under "information" and returns the content of the first
	 * entry whose code matches and whose content is not null; it returns null when nothing
	 * matches, the string is empty or parsing throws.
	 */
	public static String getInformation(Context context, String code) {
		String ret = null;
		SharedPreferences sp = context.getSharedPreferences("first", Context.MODE_PRIVATE);
		String jsonString = sp.getString("information", null);
		Log.e("gbf", "jsonString===>" + jsonString);
		if (!TextUtils.isEmpty(jsonString)) {
			JSONObject json = Caller.ConventStrToJson(jsonString, "", false);
			if (!json.isNull("data")) {
				try {
					JSONObject strObj = json.getJSONObject("data");
					if (!strObj.isNull("list")) {
						JSONArray list = strObj.getJSONArray("list");
						int length = list.length();
						for (int i = 0; i < length; i++) {
							JSONObject jObject = list.getJSONObject(i);
							// code.equals is called on the argument, so a null code throws once
							// the list has entries.
							if (!jObject.isNull("code") && code.equals(jObject.getString("code"))) {
								if (!jObject.isNull("content")) {
									ret = jObject.getString("content");
									break;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public class Code {
		public static final String REGIST = "00100";

		public static final String CALL_REGIST_LIMIT = "00110";
		public static final String MSG_REGIST_LIMIT = "00120";

		public final static String UPGRADE_ACCOUNT_TOP = "00200";
		public final static String UPGRADE_ACCOUNT_BOTTOM = "00201";
		
		public final static String UPGRADE_ACCOUNT_CALL_LIMIT = "00210";
		public final static String UPGRADE_ACCOUNT_CRBT_LIMIT = "00220";
		public final static String UPGRADE_ACCOUNT_MSG_LIMIT = "00230";
		
		public final static String EDIT_NUMBER_PROMPT = "00300";
		
		public final static String XL_PROMOTE = "00400";
	}

	/**
	 * Opens the order screen with type 1 and shows the checkPhone toast.
	 */
	static void startPhoneNumCheckActivity(Context context, int type) {
		Intent intent = new Intent(context, OrderGroupActivity.class);
		intent.putExtra("type", 1);
		ActivityManager.showActivity(context, intent);
		AppManager.makeText(context, R.string.checkPhone);
	}

	public static boolean checkNumber(Context context, String number) {
		boolean ret = false;
		if (TextUtils.isEmpty(number)) {
			AppManager.makeText(context, R.string.number_can_not_null);
		} else {
			// Both must hold: PhoneNumberCheck accepts the number and it has exactly 11
			// characters; otherwise a failure toast is shown.
			if (PhoneNumberCheck.getInstance().getPhoneType(number) && number.length() == 11) {
				ret = true;
			} else {
				AppManager.makeText(context, R.string.phonenumber_fails);
			}
		}
		return ret;
	}

	/**
	 * Like checkCode but case-sensitive: "ab" does not match "AB;cd".
	 */
	public static boolean checkVCode(String vcode, String sysVcode) {
		boolean ret = false;
		if (TextUtils.isEmpty(sysVcode) || TextUtils.isEmpty(vcode)) {
			return ret;
		}
		String[] vcodes = sysVcode.split(";");
		for (String str : vcodes) {
			if (vcode.equals(str))
				return true;
		}
		return ret;
	}

	public static void thirdPartyPayment(final Context context, final RadioGroup radioGroup, final RadioButton radio0,
			final RadioButton radio1) {
		// 39 loads the pay branches, 32 places the order with the chosen pay type
		AsyncTaskManager.getInstance().executeTask(39, context,
				new AsyncTaskManager.AsyncTaskListener() {
					@Override
					public void onSuccessListener(Object result) {
						if (result != null) {
							OrderBranche orderBranche = (OrderBranche) result;
							List<OrderBrancheItem> list = orderBranche.getOrderBrancheItems();

							if (!ListUtil.isEmpty(list)) {
								// The pay type comes from the first branch item, whichever radio
								// button is checked.
								UserManager.setPayType(list.get(0).getPayType());
								GoodsOrderInfo info = null;
								// The GoodsOrderInfo is read from the checked button's tag:
								// pay_type1 means radio0, any other id means radio1.
								if (radioGroup.getCheckedRadioButtonId() == R.id.pay_type1) {
									info = (GoodsOrderInfo) radio0.getTag();
								} else {
									info = (GoodsOrderInfo) radio1.getTag();
								}
								AsyncTaskManager.getInstance().executeTask(
										32,
										context, Integer.valueOf(UserManager.getPayType()), info);
								AsyncTaskManager
										.getInstance()
										.setListener(
												32,
												new AsyncTaskManager.AsyncTaskListener() {

													@Override
													public void onSuccessListener(
															Object result) {
														Order order = (Order) result;
														switch (UserManager
																.getPayType()) {
														case 4:
															InterfaceStatueManager
																	.mmPay(context,
																			order,
																			UserManager
																					.getCrbtState(context));
															break;
														// Pay type 5 opens the web pay address from
														// PayActManager's stored order, not from the order
														// returned to this listener.
														case 5:
															OpenTypeManager
																	.goPliPayActivityByUrl(
																			context,
																			PayActManager
																					.getmOrder()
																					.getWebAlipayAdress());
															break;
														default:
															break;
														}
													}

													@Override
													public void onFailListener(
															Object result) {
														AppManager
																.makeText(
																		context,
																		R.string.str_caozuo_fail);
													}
												});
							}
						}
					}

					@Override
					public void onFailListener(Object result) {

					}
				});
	}

	// Outside nationwide mode there is no limit; otherwise at most three checks per day.
	public static boolean limitCheckCodeCount(Context context) {
		boolean allowed = true;
		if (AppManager.isAllNationwide()) {
			// The cast means context must be an Activity; the preferences are that Activity's own.
			SharedPreferences sp = ((Activity) context).getPreferences(context.MODE_PRIVATE);
			long timeLong = sp.getLong("StartCheckTime_", 0);
			final Date startDate = new Date(timeLong);

			int count = sp.getInt("checkNum_", 0);
			// The count resets when today's date, month or year differs from the stored start's.
			Date curDate = new Date();
			if (startDate.getDate() != curDate.getDate() || startDate.getMonth() != curDate.getMonth()
					|| startDate.getYear() != curDate.getYear()) {
				count = 0;
			}
			// The count rises even on refused calls, so a fourth call on the same day stores 4 and
			// returns false.
			count++;

			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("checkNum_", count);
			// The start time is written only on the first check of a new day, and later calls that
			// day compare against it.
			if (count == 1) {
				edit.putLong("StartCheckTime_", new Date().getTime());
			}
			edit.commit();

			allowed = count < 4 ? true : false;
		}
		return allowed;
	}

}
