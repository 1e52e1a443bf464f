/*
 * Static helpers for the whole app: two ways to shut it down, per-day counters kept in
 * preferences, carrier checks driven by API_SPCODE, device and SMS queries, launcher shortcuts,
 * and the update flow that follows a check-in. Both shutdown paths delete the mixing temp files,
 * stop the message service, flush the config, stop ring playback, release the player engine and
 * downloader, and then end the process. For updates, checkUpdate starts UpdateCheckThread, which
 * posts UpdatePrompt to the UI thread. Its dialog listener calls startUpdateApkService, which
 * downloads in the background and returns to the UI thread to open the installer. Many methods
 * cast the Context to Activity, so callers must pass an Activity.
 */
package com.ixvitro.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.torvira.api.bean.Checkin;
import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.SearchEngine;
import com.ixvitro.ApplicationContext;
import com.ixvitro.activities.InitActivity;
import com.ixvitro.messagecenter.RSMessageManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.util.FileUtil;
import com.ixvitro.util.UiCommon;
import com.ixvitro.util.Util;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.util.Date;
import java.util.List;

/** 
 * 应用层统一入口
 *
 */
@SuppressWarnings("deprecation")
public class AppManager 
{
	public static final String DBSchemaRoot  = "schema";
	public static final String DatabaseFile  = "IxviTro.db3";
	
    /** bongnet广播标识值 */
    public static final String UniqAppid = "2@@XX";
    
	/**
	 * Written by UpdatePrompt from the check-in (true when getIsupdate() is 1) and read after the
	 * APK download to decide whether the app exits.
	 */
	public static boolean isForceUpdate = false;
	public static final String API_KEY  = "YOUR_API_KEY";
	public static final int API_ID = 40001071;
	/**
	 * Drives the carrier checks below: with "3", isLianTong is true while isDianXin,
	 * isMicoColorring, isExperience and isAllNationwide are false.
	 */
	public static final String API_SPCODE = "3"; 
	public static final String API_URL  = "http://api.service.example:8808/ringsetclientv3/phone.htm?";
	/** 宣令DIY个性设置接口地址*/
	public static final String XL_DIY_URL  = "http://203.0.113.10:8808/clientv3/phone.htm?";
	
	private static SearchEngine searchEngine;

	 /*微信APPID*/
	public static String WX_API_ID = "YOUR_WX_APP_ID";

	/**
	 * While true, isInitLogin returns true whatever the first-open flag says.
	 */
	private static final boolean VISITOR_SHOW_LOGIN = true;//游客模式，是否需要登录，用于AppManager.isInitLogin()方法判断
	
	/**
	 * Confirmation before exit. The positive button, labelled cancel, has no listener and only
	 * closes the dialog; the negative button, labelled confirm, runs FinishAppNow.
	 */
	public static void FinishApp(final Context context)
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(context)
        .setTitle("提示")
        .setMessage(context.getString(R.string.whether_exit))
        .setPositiveButton("取消", null)
        .setNegativeButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	AppManager.FinishAppNow(context);
            }
        });
		dlg.show();
	}
	
	/**
	 * Teardown order matters: services and config go first, then playback before the player
	 * engine, then the downloader, and the process ends last so every earlier step gets to run.
	 */
	public static void FinishAppNow(Context context)
	{
		FileUtil.deleteFile(Constant.Path.DEFAULT_DATA_MIXING_DECODE);
		FileUtil.deleteFile(Constant.Path.DEFAULT_DATA_MIXING_ENCORD);
		FileUtil.deleteFile(Constant.Path.DEFAULT_DATA_MIXING_WAVE);
		
		android.app.ActivityManager am = null;
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// The message service is stopped under the same UniqAppid it is registered with.
		RSMessageManager.INSTANCE.stopService(context, UniqAppid, true); // 关闭BongNet
		am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		//退出程序之前对配置文件做最后更新--
		ApplicationContext.getInstance().getConfigManager().ConfigUnInitialization();
		// Ring playback is stopped before PlayerEngineUninit so nothing is playing while the
		// engine is released.
		if (PlayRingManager.isPlaying())
		{
			PlayRingManager.stop();
		}
		
		//反初始化播放引擎
		ApplicationContext.getInstance().getPlayerEngineManager().PlayerEngineUninit();

		//释放下载器
		ApplicationContext.getInstance().getDownloadManager().downloadUninitialization(ApplicationContext.getInstance().getApplicationContext(), Constant.Path.DEFAULT_DATA_MUSICPATH);
		
		// Clears the static open-type info, which would otherwise live on in the process.
		OpenTypeManager.mInfo = null;
		
		// At API level 7 or lower the package is restarted through ActivityManager. On later
		// levels the home screen is brought forward first, so the user lands there when the
		// process is killed.
		if(currentapiVersion <= 7)
		{
			am.restartPackage(context.getPackageName());
		}
		else
		{  
	       	Intent startMain = new Intent(Intent.ACTION_MAIN); 
            startMain.addCategory(Intent.CATEGORY_HOME); 
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            context.startActivity(startMain); 
			// 完全退出应用程序
			android.os.Process.killProcess(android.os.Process.myPid());	
		}
		((Activity) context).finish(); 
	}
	
	/**
	 * Same teardown as FinishAppNow, but it does not bring the home screen forward, so the
	 * installer activity that startUpdateApkService has just opened stays in front.
	 */
	public static void updateCompleteFinishApp(final Context context)
	{
		//脱离出应用环境和主界面
		FileUtil.deleteFile(Constant.Path.DEFAULT_DATA_MIXING_DECODE);
		FileUtil.deleteFile(Constant.Path.DEFAULT_DATA_MIXING_ENCORD);
		FileUtil.deleteFile(Constant.Path.DEFAULT_DATA_MIXING_WAVE);
		android.app.ActivityManager am = null;
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		RSMessageManager.INSTANCE.stopService(context, UniqAppid, true); // 关闭BongNet
		am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
		//退出程序之前对配置文件做最后更新---
		ApplicationContext.getInstance().getConfigManager().ConfigUnInitialization();
		if (PlayRingManager.isPlaying())
		{
			PlayRingManager.stop();
		}
		//反初始化播放引擎
		ApplicationContext.getInstance().getPlayerEngineManager().PlayerEngineUninit();
		//释放下载器
		ApplicationContext.getInstance().getDownloadManager().downloadUninitialization(ApplicationContext.getInstance().getApplicationContext(), Constant.Path.DEFAULT_DATA_MUSICPATH);
		OpenTypeManager.mInfo = null;
		if(currentapiVersion <= 7)	{	am.restartPackage(context.getPackageName());	}
		// 完全退出应用程序
		else android.os.Process.killProcess(android.os.Process.myPid());	
		((Activity) context).finish(); 
	}
	
	/**
	 * Returns at once; context must be an Activity and checkin non-null, because both are used
	 * later on the UI thread.
	 */
	public static void checkUpdate( final Context context, final Checkin checkin) 
	{			
        new UpdateCheckThread(context, checkin).start();
	}
	
	/**
	 * 检测SD卡是否存在
	 * @return true为存在 其他为不存在
	 */
	public static boolean checkSdCardIsExit(){
		// True only for MEDIA_MOUNTED; a read-only mount or any other state counts as no card.
		return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? false : true;
	}
	
	/**
	 * 获取智能手机的imei
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
		String imei = "";
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId may return null, and it needs the phone-state permission.
		imei = telephonyManager.getDeviceId();
		return imei;
	}
	
	/**
	 * 
	 * @param context
	 * @param count
	 *            计算次数
	 * @param isSave
	 *            是否需要保存
	 * @return
	 */
	public static boolean StartUpInToday(Context context, int count, boolean isSave){
		// Counts calls per calendar day. Example with count 3: the stored value from today is 2,
		// so it becomes 3, and 3 >= 4 is false, so true is returned; the next saved call reaches 4
		// and returns false. With isSave false nothing is written, so the call only shows whether
		// one more start would be allowed.
		boolean CheckinTime = true;
		// getPreferences is scoped to the calling Activity's class, so the counter is shared only
		// between calls made from the same Activity, including ObtainCodeInToday, which uses the
		// same keys.
		SharedPreferences configPrefs = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
		long StartCheckTime = configPrefs.getLong("StartCheckTime_", 0);
		int checkinTimes = configPrefs.getInt("checkNum_", 0);

		Date oldDate = new Date(StartCheckTime);
		Date curDate = new Date();
		// Compares day, month and year in the device's local time zone. The default of 0 falls in
		// 1970, so the first ever call always resets the counter.
		if (oldDate.getDate() != curDate.getDate() || oldDate.getMonth() != curDate.getMonth()
				|| oldDate.getYear() != curDate.getYear()) {
			checkinTimes = 0;
		}
		checkinTimes = checkinTimes + 1;
		if (isSave) {
			SharedPreferences.Editor editor = configPrefs.edit();
			editor.putInt("checkNum_", checkinTimes);

			if (checkinTimes == 1) {
				// The timestamp is written only when a new day starts, so later calls that day
				// keep matching it.
				editor.putLong("StartCheckTime_", new Date().getTime());
			}
			editor.commit();
		}
		// Allows the first count calls of each day and refuses the ones after.
		if (checkinTimes >= count + 1) {
			CheckinTime = false;
		}
		return CheckinTime;
	}

	/**
	 * 获取设置每天展示最大数
	 * @param context
	 * @return
	 */
	public static int getSetting_edayMax(Context context) {
		// The stored object is cast to Integer and unboxed, so a null result throws
		// NullPointerException.
		return (Integer) SharedPreferencesManager.readObject(context, "eday_max");
	}

	/**
	 * 设置每天展示最大数
	 * @param max
	 */
	public static void setSetting_edayMax(Context context,int max) {
		SharedPreferencesManager.saveObject(context, "eday_max",  max);
	}
	
	/**
	 * Counting happens only for the nationwide code when crbtSpinfo is null or has spcode 1; in
	 * every other case true is returned and nothing is stored. When it does count, it always
	 * saves, so three calls a day return true and the fourth returns false.
	 */
	public static boolean ObtainCodeInToday(Context context, CrbtSpinfo crbtSpinfo){
		boolean CheckinTime = true;
		if (isAllNationwide()&&(crbtSpinfo == null || crbtSpinfo.getSpcode() == 1)) {
			SharedPreferences configPrefs = ((Activity) context)
					.getPreferences(Context.MODE_PRIVATE);
			long StartCheckTime = configPrefs.getLong("StartCheckTime_", 0);
			int checkinTimes = configPrefs.getInt("checkNum_", 0);

			Date oldDate = new Date(StartCheckTime);
			Date curDate = new Date();
			if (oldDate.getDate() != curDate.getDate() || oldDate.getMonth() != curDate.getMonth()
					|| oldDate.getYear() != curDate.getYear()) {
				checkinTimes = 0;
			}
			checkinTimes = checkinTimes + 1;

			SharedPreferences.Editor editor = configPrefs.edit();
			editor.putInt("checkNum_", checkinTimes);

			if (checkinTimes == 1) {
				editor.putLong("StartCheckTime_", new Date().getTime());
			}
			editor.commit();
			if (checkinTimes >= 4) {
				CheckinTime = false;
			}
		}
		return CheckinTime;
	}
	
	public static String getSecondTaskPackageName(Context context)
	{
        // getRunningTasks lists the most recent task first, so index 1 is the task just behind the
        // caller's.
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Newer Android returns only the caller's own task, and then there is no second task: null.
        List<android.app.ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(2);
        if (taskInfos.size() < 2) {
            return null;
        }
        android.app.ActivityManager.RunningTaskInfo taskInfo = taskInfos.get(1);
        return taskInfo.baseActivity.getPackageName();
	}

	/**
	 * 设置是否可以取回上次缓存的宣令个性背景
	 */
	public static void cacheDiyBgState(Context context, boolean isCache) {
		((Activity) context).getPreferences(Context.MODE_PRIVATE).edit()
				.putBoolean("cache_diy_bg", isCache).commit();
	}
	
	/**
	 * 取缓存xl个性背景是否存在
	 * @param context
	 * @return
	 */
	public static boolean getCacheDiyBgState(Context context) {
		// Defaults to true when the flag has never been written.
		return ((Activity) context).getPreferences(Context.MODE_PRIVATE)
				.getBoolean("cache_diy_bg", true);
	}
	
	public static void recordPointUpload(Context context, int pointType){
		// Sends the current open-type state along with the point type to the async upload task.
		AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.RECORD_POINT_UPLOAD, context, OpenTypeManager.getState(context), pointType);
	}
	
	/**
	 * 获取最后一个短信
	 * @return
	 */
	public static int getLastSmsId(Context context) {
		// Sorting by _id descending puts the newest message in the first row. The result is 0 when
		// the query returns null, the table is empty or reading fails.
		Cursor cursor = null;
		int lastSmsId = 0;
		if ((cursor = ((Activity) context).managedQuery(
				Uri.parse("content://sms"),
				new String[] { "_id" }, null,
				null, "_id desc")) != null) {
			try {
				if (cursor.moveToFirst()) {
					lastSmsId = cursor.getInt(0); // 获取当前短信最后一条的ID
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Below API 14 the cursor is closed here; at 14 and above it is left to the
				// Activity that manages it.
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
		}
		return lastSmsId;
	}
	
	public static boolean isInitLogin(Context c) {
		// The flag is read, but while VISITOR_SHOW_LOGIN is true the method returns true before
		// using it.
		boolean isFristOpen = SharedPreferencesManager.isFristOpen(c);
		if(VISITOR_SHOW_LOGIN){
			return true;
		}
		return isFristOpen;
	}
	
	public static boolean isShowGuidance() {
		return true;
	}
	
	public static DisplayMetrics getMetrics(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	/**
	 * The carrier checks compare the compile-time API_SPCODE, so each result is fixed for a given
	 * build.
	 */
	public static boolean isDianXin() {
		return AppManager.API_SPCODE.equals("2")
				|| AppManager.API_SPCODE.equals("6");
	}

	public static boolean isLianTong() {
		return AppManager.API_SPCODE.equals("3")
				|| AppManager.API_SPCODE.equals("7");
	}

	public static boolean isMicoColorring() {
		return AppManager.API_SPCODE.equals("5");
	}
	
	public static boolean isExperience() {
		return AppManager.API_SPCODE.equals("7");
	}
	
	public static boolean isAllNationwide() {
		return AppManager.API_SPCODE.equals("1");
	}
	
	/**
	 * 每天首次调用时返回true，并记录本次时间
	 * @param context
	 * @return
	 */
	public static boolean getNumberADay(Context context){
		// Uses the named "first" file rather than getPreferences, so this daily flag is shared by
		// every Activity. Example: last stored yesterday returns true and stores now; a second
		// call the same day returns false.
		SharedPreferences pf = ((Activity) context).getSharedPreferences(
				"first", Context.MODE_PRIVATE);
		long olddate = pf.getLong("get_number", 0);
		boolean getNumber = false;
		Date oldDate = new Date(olddate);
		Date curDate = new Date();
		if (oldDate.getDate() != curDate.getDate() || oldDate.getMonth() != curDate.getMonth()
				|| oldDate.getYear() != curDate.getYear()) {
			getNumber = true;
			// The time is stored only on the first call of a day, so later calls keep comparing
			// against that day.
			pf.edit().putLong("get_number", System.currentTimeMillis())
					.commit();
		}
		return getNumber;
	}
	
	public static void setSearchEngine(SearchEngine engine){
		searchEngine = engine;
	}
	public static SearchEngine getSearchEngine(){
		return searchEngine;
	}
	
	/**
	 * Plain static flag with no synchronisation; readers see whatever setScanSdcard last wrote.
	 */
	public static boolean isScanSdcard() {
		return scanSdcard;
	}
	public static void setScanSdcard(boolean scanSdcard) {
		AppManager.scanSdcard = scanSdcard;
	}
	public static boolean scanSdcard = false;
	
	/**
     * 启动指定包名的APP
     */
    public static void returnWebApp(Context context, String packageName) {
        // Resolves the package's launcher activities; only the first match is started, and nothing
        // happens when none resolve.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if(!ListUtil.isEmpty(list)){
        	ResolveInfo info = list.get(0);

    		if (info != null) {
    			String packName = info.activityInfo.packageName;
    			String name = info.activityInfo.name;
    			Intent browser = new Intent(Intent.ACTION_MAIN);
    			browser.addCategory(Intent.CATEGORY_LAUNCHER);
    			// 设置要启动的组件
    			browser.setComponent(new ComponentName(packName, name));
    			context.startActivity(browser);
    		}
        }
    }

    /**
     * 创建桌面快捷方式
     * @param context
     */
    public static void addShortcut(Context context) {
        // The shortcut targets InitActivity as a fresh launcher task, resetting an existing task
        // if needed.
        Intent shortcut = new Intent();     
        shortcut.setComponent(new ComponentName(context, InitActivity.class));
        shortcut.setAction(Intent.ACTION_MAIN);
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);       
        shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcut.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Sent as a broadcast, so only launchers listening for INSTALL_SHORTCUT react; "duplicate"
        // false asks them not to add a second icon.
        Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcut.putExtra("duplicate", false);//不允许重复创建。
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.android_icon_120));
         
        context.sendBroadcast(addShortcut);
    }
    
	/** 打开网络设置 */
	public static void toCheckSet(Context context) {
		context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
	}

    /* 弹出 Toast 提示*/
	public static void makeText(Context context, int hint) {
		// Resolves the string resource, then uses the String overload.
		String str = context.getString(hint);
		makeText(context, str);
	}
	public static void makeText(Context context, String hint) {
		Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Update check after check-in: offers the update on the UI thread; startUpdateApkService fetches
	 * the new APK and opens the installer.
	 */
	private static class UpdateCheckThread extends Thread {
		private final Context context;
		private final Checkin checkin;

		UpdateCheckThread(Context context, Checkin checkin) {
			this.context = context;
			this.checkin = checkin;
		}

		@Override
		public void run() {
			((Activity) context).runOnUiThread(new UpdatePrompt(this, checkin, context));
		}

		/**
		 * The download runs on its own thread, off the UI thread; its result is passed back to the
		 * UI thread to act on.
		 */
		void startUpdateApkService(final Context context, final Checkin checkin) {
			new Thread() {
				@Override
				public void run() {
					// Each update writes the same file name in the APK directory, replacing the
					// previous download.
					final File apk = new File(Constant.Path.DEFAULT_DATE_APK, UiCommon.APK_FILE_NAME_PREFIX + ".apk");
					// fetch reports success as a boolean, which decides between opening the
					// installer and showing the failure toast.
					final boolean ok = DownloadManager.fetch(checkin.getUpdate(), apk, null);
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ok) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The APK MIME type makes the system package installer handle the
								// file; NEW_TASK lets it start as a task of its own.
								intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} else {
								AppManager.makeText(context, R.string.managers_update_fail);
							}
							// a forced update leaves the app whatever the outcome
							if (AppManager.isForceUpdate) {
								AppManager.updateCompleteFinishApp(context);
							}
						}
					});
				}
			}.start();
		}
	}

	private static class UpdatePrompt implements Runnable {
		final UpdateCheckThread updateThread;
		private final Checkin checkin;
		private final Context context;

		UpdatePrompt(UpdateCheckThread updateThread, Checkin checkin,
				Context context) {
			this.updateThread = updateThread;
			this.checkin = checkin;
			this.context = context;
		}

		public void run() {
			// Set before any URL check, so the flag follows the check-in even when no update URL
			// is given.
			AppManager.isForceUpdate = (checkin.getIsupdate() == 1);
			UiCommon.INSTANCE.setPaytypes(checkin.getPaytypes());
			// A dialog is shown only for a non-empty update URL; 0 gives the optional dialog, 1
			// the forced one, and any other value none.
			if ((checkin.getUpdate() != null)
					&& (!checkin.getUpdate().equals(""))) {
				if (checkin.getIsupdate() == 0) {
					DialogUtil.affirmDialog(context,
							null,
							context.getString(R.string.uploadApk),
							R.string.startuploadApk,
							new OptionalUpdateListener(this,
									context, checkin));
				} else if (checkin.getIsupdate() == 1) {
					DialogUtil.Forcedupdate(
							context,
							context.getString(R.string.uploadApkM),
							null,
							new ForcedUpdateListener(
									this, context, checkin));
				}
			}
			// The check-in point is uploaded whether or not a dialog was shown.
			AppManager.recordPointUpload(context, Constant.Point.CHECK_IN);
		}
	}

	/**
	 * Confirm button of the optional-update dialog: starts the APK update through the enclosing
	 * UpdateCheckThread.
	 */
	private static class OptionalUpdateListener implements View.OnClickListener {
		final UpdatePrompt prompt;
		private final Context context;
		private final Checkin checkin;

		OptionalUpdateListener(UpdatePrompt prompt, Context context, Checkin checkin) {
			this.prompt = prompt;
			this.context = context;
			this.checkin = checkin;
		}

		public void onClick(View v) {
			// Reaches the download through the prompt's UpdateCheckThread, which supplies
			// startUpdateApkService.
			prompt.updateThread.startUpdateApkService(context, checkin);
			AppManager.makeText(context, R.string.startuploadApk);
		}
	}

	/**
	 * Button handler of the forced-update dialog: starts the APK update through the enclosing
	 * UpdateCheckThread, then shows the upload progress dialog.
	 */
	private static class ForcedUpdateListener implements View.OnClickListener {
		final UpdatePrompt prompt;
		private final Context context;
		private final Checkin checkin;

		ForcedUpdateListener(UpdatePrompt prompt,
				Context context, Checkin checkin) {
			this.prompt = prompt;
			this.context = context;
			this.checkin = checkin;
		}

		public void onClick(View v) {
			// Starts the download before showing the progress dialog; when it finishes, the
			// isForceUpdate path ends the app.
			prompt.updateThread.startUpdateApkService(context, checkin);
			Util.showProgressDialog(context,
					context.getString(R.string.startuploadApk), false);
		}
	}
	
}
