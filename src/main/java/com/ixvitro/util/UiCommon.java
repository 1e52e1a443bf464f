/*
 * A single enum instance holds app-wide UI state and the helpers that open screens. The state is
 * the current activity, a list of read numbers, user and payment strings, user date info, and a
 * user limit config that is also saved to shared preferences. The showActivity overloads build an
 * Intent with different extras and flags. Some start it directly; others call
 * startActivityForResult, which casts the Context to Activity. The recording and ring-detail
 * helpers build intents for fixed screens and pass them to the Intent-plus-requestCode overload.
 */
package com.ixvitro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.torvira.api.RingFunctions;
import com.torvira.api.bean.Lines;
import com.torvira.api.bean.Part;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.UserDateInfo;
import com.torvira.api.bean.UserLimitConfig;
import com.ixvitro.activities.RecordActivity;
import com.ixvitro.activities.RingDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;

public enum UiCommon {
	INSTANCE;
	
	/**
	 * Set by setCurrActivity and returned by getCurrActivity; the reference stays until the next
	 * set call replaces it.
	 */
	private Activity activity;
	
	public static final String Static91Type = "3";
	public static final String Static91Code = "";
	public static final String UniqAppid = "2@@XX";
	public static final String LAST_UPDATE_TIME = "lastUpdatetime";
	public static final String APK_FILE_NAME_PREFIX = "IxviTro";
	
	public static final int UpdateContact = 0x6001;
	
	public static final int UPDATA_MSGINFO = 2;
	public static final int UPDATA_APK = 3;
	public static final int GET_CACHESIZE = 4;
	public static final int UPDATE_USERDATE =5;	
	public static final String SETRINETONE_SUCC = "setRingtoneSucc";
	public static final String SETMSGRING_SUCC = "setMsgRing_Succ";
	public static final String SETCOLORING_SUCC = "setColorRing_Succ";
	
	/**
	 * Starts as an empty list. The getter returns this same list object, so changes a caller makes
	 * to it are seen by every other caller.
	 */
	private ArrayList<Integer> readedNums = new ArrayList<Integer>();
	private UserLimitConfig userLimitConfig;
	private UserDateInfo mUserDataInfo;

	private String PUID;
	private String Paytypes;
	
	public class RegisterType {
		public static final int NO_AUTO 	= 0x0;
		public static final int AUTO 		= 0x1;
	}
	
	public class LoginType{
		public static final int NSKY		= 0x1;
		public static final int SINA		= 0x2;
		public static final int QQ			= 0x3;
	}
	
    /**
     * Compares the state string only with MEDIA_MOUNTED, so any other storage state gives false.
     */
    public static boolean checkSdCardIsExit() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
	/**
	 * Needs an Activity because the window manager, and through it the default display, comes from
	 * the activity's window.
	 */
	public static DisplayMetrics getMetrics(Activity context){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}
	
	/**
	 * A null active network gives false, and so does any state other than CONNECTED, such as
	 * CONNECTING.
	 */
	public boolean checkNetIsConn(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED
						? true
						: false;
	}
	
	
	public void showActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public void showActivity(Context context, Intent intent,
			int requestCode) {
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public void showActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// Unlike the other overloads here, this one sets FLAG_ACTIVITY_PREVIOUS_IS_TOP and adds no
		// extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		context.startActivity(intent);
	}
	
	public void showActivity(Context context, Class<?> cls,
			Serializable info) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("info", info);
		context.startActivity(intent);
	}
	
	
	/**
	 * The target reads the ring under the "info" extra key and the accompanying list under "list".
	 */
	public void showActivity(Context context, Class<?> cls, Ring.RingInfo info,Serializable list) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("info",(Serializable)info);
		intent.putExtra("list", list);
		context.startActivity(intent);
	}
	
	public void showActivity(Context context, Class<?> cls, String key,
			String value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}
	
	public void showActivity(Context context, Class<?> cls, String key,
			int value) {
		Intent intent = new Intent(context, cls);
		intent.putExtra(key, value);
		context.startActivity(intent);
	}
	
	/**
	 * Supplies a freshly constructed RingInfo as the info argument, together with the request
	 * code.
	 */
	public void showActivity(Context context, Class<?> cls, int requestCode) {
		showActivity(context, cls, new Ring.RingInfo(), requestCode);
	}
	
	public void showActivity(Context context, Class<?> cls,
			Serializable info, int requestCode) {
		Intent intent = new Intent(context, cls);
		// A null info leaves the "info" extra out rather than storing null.
		if (info != null) {
			intent.putExtra("info", info);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	
	/**
	 * Starts the prepared intent for a result; the target screen comes from the intent alone.
	 */
	public void showActivity(Context context, Class<?> cls, Intent intent, int requestCode) {
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Each shorter overload fills defaults and delegates: type 0, then string null, then request
	 * code 0, ending in the five-argument version.
	 */
	public void showPersonalityRecordingActivity(Context context, Lines.LinesInfo info) {
		showPersonalityRecordingActivity(context, info, 0);
	}
	
	public void showPersonalityRecordingActivity(Context context, Lines.LinesInfo info,
			int type) {
		showPersonalityRecordingActivity(context, info, null, type);
	}
	
	public void showPersonalityRecordingActivity(Context context,
			Lines.LinesInfo info, String string, int type) {
		showPersonalityRecordingActivity(context, info, string, type, 0);
	}
	
	public void showPersonalityRecordingActivity(Context context,
			Lines.LinesInfo info, int type, int requestCode) {
		showPersonalityRecordingActivity(context, info, null, type, requestCode);
	}

	public void showPersonalityRecordingActivity(
			Context context, Lines.LinesInfo info, String string, int type, int requestCode) {
		Intent intent = new Intent(context, RecordActivity.class);
		intent.putExtra("info", (Serializable)info);
		intent.putExtra("string", string);
		intent.putExtra("type", type);
		// Goes through startActivityForResult with a cast, so the context must be an Activity even
		// when the request code is the default 0.
		showActivity(context, intent, requestCode);
	}
	
	/**
	 * Follows the same startActivityForResult path as the recording helper, with the part under
	 * the "info" key.
	 */
	public void showRingDetailActivity(Context context, Part.PartInfo info, int requestCode){
		Intent intent = new Intent(context, RingDetailActivity.class);
		intent.putExtra("info", info);
		showActivity(context, intent, requestCode);
	}
	
	public void setCurrActivity(Activity activity) {
		this.activity = activity;
	}
	public Activity getCurrActivity() {
		return activity;
	}

	public ArrayList<Integer> getReadedNums() {
		return readedNums;
	}

	public void setReadedNums(ArrayList<Integer> readedNums) {
		this.readedNums = readedNums;
	}

	public String getPUID() {
		return PUID;
	}

	public void setPUID(String pUID) {
		PUID = pUID;
	}

	public String getPaytypes() {
		return Paytypes;
	}

	public void setPaytypes(String ptypes) {
		this.Paytypes = ptypes;
	}

	public UserDateInfo getmUserDataInfo() {
		return mUserDataInfo;
	}

	public void setmUserDataInfo(UserDateInfo mUserDataInfo) {
		this.mUserDataInfo = mUserDataInfo;
	}
	
	public void setUserLimitConfig(Context context, UserLimitConfig config){
		// Writes the JSON to the "config" preferences under "json" with a synchronous commit
		// before caching it, so getUserLimitConfig can rebuild it after the in-memory field is
		// lost.
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("json", config.getJson()).commit();
		this.userLimitConfig = config;
	}
	
	public UserLimitConfig getUserLimitConfig(Context context){
		// Loads lazily, only while the cached field is null. If no JSON is stored, or it is empty,
		// the method keeps returning null.
		if(userLimitConfig == null){
			String string = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("json", null);
			if(!TextUtils.isEmpty(string)){
				userLimitConfig = RingFunctions.getUserLimitConfig(Caller.ConventStrToJson(string, "", false));
			}
		}
		
		return userLimitConfig;
	}
}
