package com.ixvitro.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torvira.api.bean.MessageInfo;
import com.torvira.api.bean.Ring;
import com.ixvitro.activities.ClippingActivity;
import com.ixvitro.activities.DiySetActivity;
import com.ixvitro.activities.MainActivity;
import com.ixvitro.activities.SelectContactActivity;
import com.ixvitro.activities.WebSearchActivity;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

/**
 * 获取Activity管理
 * 
 */
public class ActivityManager {
	/**
	 * 以VIEW意图打开消息中的地址
	 * 
	 * @param context
	 * @param info
	 */
	public static void MsgDoApp(Context context, MessageInfo info) {

		// A null address or a URI that no installed app can open throws here, and the user sees a
		// retry message instead of a crash.
		try {
			Uri uri = Uri.parse(info.getAddress().trim());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			showActivity(context, intent);

		} catch (Exception e) {
			e.printStackTrace();
			AppManager.makeText(context, R.string.tryAgain);
		}
	}

	/**
	 * 直接打开Activity
	 * 
	 * @param context
	 *            上下文
	 * @param intent
	 *            Activity意图
	 */
	public static void showActivity(Context context, Intent intent) {
		// Every launch goes through startActivityForResult, so context must be an Activity or the
		// cast throws ClassCastException. Request code 0 is used when none is given.
		showActivity(context, intent, 0);
	}

	/**
	 * 打开Activity
	 * 
	 * @param context
	 *            上下文
	 * @param intent
	 *            Activity意图
	 * @param requestCode
	 *            请求代码
	 */
	public static void showActivity(Context context, Intent intent,
			int requestCode) {
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void showActivity(Context context,
			Class<?> clazz) {
		showActivity(context, new Intent(context, clazz));
	}

	public static void showActivity(Context context, Class<?> clazz,
			int requestCode) {
		showActivity(context, new Intent(context, clazz), requestCode);
	}

	/**
	 * 显示裁剪组件
	 * 
	 * @param context
	 *            上下文
	 * @param ringInfo
	 *            铃音信息
	 * @param requestCode
	 *            请求代码
	 */
	public static void showClippingActivity(Context context,
			Ring.RingInfo ringInfo, int requestCode) {
		Intent clippingPage = new Intent(context, ClippingActivity.class);
		// The clipping, contact and DIY pages all receive the ring under the same "info" key.
		clippingPage.putExtra("info", ringInfo);
		showActivity(context, clippingPage, requestCode);
	}

	/**
	 * 显示添加联系人activity
	 * 
	 * @param context
	 * @param ringinfo
	 * @param action
	 * 
	 */
	public static void showContactActivity(Context context,
			Ring.RingInfo ringinfo, int action) {
		Intent contactPage = new Intent(context, SelectContactActivity.class);
		contactPage.putExtra("info", ringinfo);
		contactPage.putExtra("action", action);
		// Results from the contact page come back to onActivityResult with request code
		// CONTACT_CODE (4370).
		showActivity(context, contactPage, Constant.RequestCode.CONTACT_CODE);
	}

	/**
	 * 打开DIY铃音设置界面
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showDiySetActivity(Context context, Ring.RingInfo ring) {
		Intent diySetPage = new Intent(context, DiySetActivity.class);
		diySetPage.putExtra("info", ring);
		showActivity(context, diySetPage);
	}

	/**
	 * 打开主页面
	 * 
	 * @param context
	 */
	public static void showMainActivity(Context context) {
		Intent i = new Intent(context, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		showActivity(context, i);
	}

	/**
	 * 打开搜索
	 * 
	 * @param context
	 * @param type
	 *            搜索类型
	 * @param mystring
	 *            搜索内容
	 */
	public static void showWebSearchActivity(Context context, int type,
			String mystring) {
		Intent webSearch = new Intent(context, WebSearchActivity.class);
		webSearch.putExtra("type", type);
		// A null or empty search string is left out, so the extra is absent rather than empty.
		if (!TextUtils.isEmpty(mystring)) {
			webSearch.putExtra("string", mystring);
		}
		showActivity(context, webSearch);
	}

}
