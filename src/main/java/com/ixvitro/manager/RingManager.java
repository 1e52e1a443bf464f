/*
 * Sets phone ringtones, notification sounds and network caller-ring tones for a RingInfo and
 * records the outcome. Work is routed by ring kind: kind 2 writes the default or per-contact
 * ringtone, kind 3 writes the default notification sound, and kind 4 goes through setCrbt,
 * sometimes after a file upload. Media-store rows are found or created by updateRing, and the
 * resulting Uri is handed to RingtoneManager. The static mSetRingListener and the static refresh
 * flags in DefaultRingFragment, OpenTypeManager and CrbtManageFragment are the state these methods
 * share with screens elsewhere. Helpers also read and write the local custom-ring table through
 * DiyDao, match caller-ring numbers to contact names, and supply device and SIM identifiers.
 */
package com.ixvitro.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;

import com.torvira.api.bean.Ring;
import com.torvira.api.bean.Ring.RingInfo;
import com.torvira.api.bean.RingUrl;
import com.torvira.comm.bean.Track;
import com.torvira.control.LoadingDialog;
import com.ixvitro.activities.BaseActivity;
import com.ixvitro.activities.CrbtReplaceActivity;
import com.ixvitro.activities.MoreActivity;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.bean.PhoneInfo;
import com.ixvitro.dao.DiyDao;
import com.ixvitro.dialog.ProgressDialog;
import com.ixvitro.fragment.CrbtManageFragment;
import com.ixvitro.fragment.DefaultRingFragment;
import com.ixvitro.util.FileUtil;
import com.ixvitro.util.Util;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.DialogBottomUtil;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.util.List;

/**
 * 铃声设置、绑定 API
 */
public class RingManager {
	/**
	 * Number of trailing digits subNumberLength keeps, so caller numbers and contact numbers are
	 * compared on the same length.
	 */
	public static final int NUMBER_LENGTH = 11;
	/**
	 * Single shared listener; when set, a successful setCrbt notifies it instead of raising
	 * DefaultRingFragment.isRefresh.
	 */
	public static SetRingListener mSetRingListener;

	/**
	 * 添加自定义铃声记录
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            自定义铃声
	 * @param isModify
	 *            是否按铃声名称重命名文件
	 * @return 是否添加成功
	 */
	public static boolean addDiy(Context context, RingInfo info, boolean isModify) {
		// When renaming, the file keeps its folder and extension but takes the track name:
		// /a/b/x.mp3 with track "Song" becomes /a/b/Song.mp3; playurl changes only if renameTo
		// succeeds, so a failed rename keeps the old path.
		if (isModify) {
			String subfix = info.getPlayurl().substring(info.getPlayurl().lastIndexOf("."));
			File file = new File(info.getPlayurl());
			String folderPath = file.getParent();
			String newPlayUrl = folderPath + "/" + info.getTrack() + subfix;

			if (file.renameTo(new File(newPlayUrl))) {
				info.setPlayurl(newPlayUrl);
			}
		}
		// Duration is read after the rename step so it comes from the path that is actually
		// stored.
		info.setDuration((int) PlayRingManager.getDuration(context, info.getPlayurl()));
		// Each DAO call opens its own DiyDao and disposes it right after, so no connection
		// outlives the call.
		DiyDao dao = new DiyDao(context);
		boolean result = dao.addDiy(info);
		dao.dispose();

		return result;
	}

	/**
	 * 确定联系人铃声(增加set联系人铃声下一步)
	 * 
	 * @param context
	 * @param info
	 */
	public static void affirmContactRing(Context context, RingInfo info, List<ContactInfo> contacts) {
		// Defaults to a contact ringtone (isNotification false) and, through the next overload,
		// closes the calling activity on success.
		affirmContactRing(context, info, contacts, false);
	}

	/**
	 * 确定联系人铃声(增加提示音设置接口)
	 * 
	 * @param context
	 * @param info
	 * @param contacts
	 * @param isNotification
	 */
	public static void affirmContactRing(Context context, RingInfo info, List<ContactInfo> contacts, boolean isNotification) {
		// Defaults isClose to true, so the activity is finished after a successful local set.
		affirmContactRing(context, info, contacts, isNotification, true);
	}

	/**
	 * 确定联系人铃声
	 * 
	 * @param context
	 * @param info
	 * @param contacts
	 * @param isNotification
	 *            true--提示音，false--联系人铃声
	 */
	public static void affirmContactRing(Context context, RingInfo info, List<ContactInfo> contacts, boolean isNotification, boolean isClose) {
		// 本地铃声
		if (info.getRingKind() == 2) {
			// For kind 2, count is the number of contacts whose ringtone was written; any count
			// above zero counts as success, raises the usage count under limit type 8 and, if
			// isClose, finishes the context, which must be an Activity. Kind 4 sends sources 3 and
			// 4 and any unlisted source straight to setCrbt, while source 8 first uploads the
			// file. Other kinds do nothing.
			AppManager.recordPointUpload(context, Constant.Point.CALL_SET);
			int count = ContactsManager.setContactRing(context, info, contacts);
			if (count > 0) {
				AppManager.recordPointUpload(context, Constant.Point.CALL_VALID);
				showResultTip(context, true);
				DefaultRingFragment.isRefresh = true;

				// 本地铃声限制
				UserLimitManager.addCountToLimit(context, 8);
				if (isClose) {
					((Activity) context).finish();
				}
			} else {
				showResultTip(context, false);
				AppManager.recordPointUpload(context, Constant.Point.CALL_FAIL);
			}
		} else if (info.getRingKind() == 4) {
			// 彩铃操作(上传后设置或直接设置)
			if (info.getRingSource() == 3 || info.getRingSource() == 4) {
				setCrbt(context, info, contacts, isNotification, true);
			} else if (info.getRingSource() == 8) {
				// The upload result arrives on another thread, so setCrbt is posted to the UI
				// thread; when isOK is false nothing further happens here.
				FileUtil.uploadFileThread(context, info, 0, info.getPlayurl());
				FileUtil.setUploadListener(new FileUtil.UploadListener() {

					@Override
					public void onComplete(boolean isOK) {
						if (isOK) {
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									setCrbt(context, info, contacts, isNotification, true);
								}
							});
						}
					}
				});
			} else {
				setCrbt(context, info, contacts, isNotification, true);
			}
		}
	}

	/**
	 * 设置铃声 - 根据铃声类型进行设置，并上传统计信息
	 * 
	 * @param context
	 * @param info
	 */
	public static void affirmDefaultRing(Context context, RingInfo info, boolean isClose) {
		// 设置本机铃声
		if (info.getRingKind() == 2) {
			// 默认铃声
			AppManager.recordPointUpload(context, Constant.Point.CALL_SET);
			// Kind 2 writes the default call ringtone and kind 3 the default notification sound;
			// each records set, valid or fail points and shows the result tip. The limit types 8
			// and 10 match the mapping used in setDefault.
			if (setDefaultRing(context, info)) {
				// 默认来电次数
				UserLimitManager.addCountToLimit(context, 8);
				AppManager.recordPointUpload(context, Constant.Point.CALL_VALID);
				showResultTip(context, true);
				if (isClose) {
					((Activity) context).finish();
				}
			} else {
				showResultTip(context, false);
				AppManager.recordPointUpload(context, Constant.Point.CALL_FAIL);
			}
		} else if (info.getRingKind() == 3) {
			// 消息
			AppManager.recordPointUpload(context, Constant.Point.SMS_SET);
			if (setDefaultSmsRing(context, info)) {
				UserLimitManager.addCountToLimit(context, 10);
				AppManager.recordPointUpload(context, Constant.Point.SMS_VALID);
				showResultTip(context, true);
			} else {
				showResultTip(context, false);
				AppManager.recordPointUpload(context, Constant.Point.SMS_FAIL);
			}
		} else if (info.getRingKind() == 4) {
			// 彩铃下载然后设置
			switch (info.getRingSource()) {
			// Sources 2, 3, 4, 5 and 7 set the caller ring directly with no contact list; any
			// other source is uploaded first and set only after a successful upload.
			case 2:
			case 3:
			case 4:
			case 7:
				setCrbt(context, info, null, false, isClose);
				break;
			case 5:
				setCrbt(context, info, null, false, isClose);
				break;
			default:
				// 文件上传完成后设置彩铃
				FileUtil.uploadFileThread(context, info, 0, info.getPlayurl());
				FileUtil.setUploadListener(new FileUtil.UploadListener() {

					@Override
					public void onComplete(boolean isOK) {
						if (isOK) {
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									setCrbt(context, info, null, false, isClose);
								}
							});
						}
					}
				});
				break;
			}

		}
	}

	/**
	 * 下载多张背景图(每次下载COUNT张尚未下载的背景图)
	 * 
	 * @param context
	 * @param COUNT
	 */
	public static void downloadDiyBg(final Context context, final int COUNT) {
		// Fetches up to 20 entries from the "-3" list in the background, then on the UI thread
		// starts downloads for at most COUNT of them that are not yet on disk, adding each started
		// trackid to MoreActivity.cacheDiyBgList. Because count is checked after the increment,
		// COUNT of 0 or less never matches and every missing file is downloaded.
		new AsyncTask<Void, Void, Ring>() {

			@Override
			protected Ring doInBackground(Void... params) {
				RingApiManager mRingApiManager = RingApiManager.getInstance(context);
				Ring ring = mRingApiManager.getRingList("-3", 0, 0, 0, 20, false);// rows=20
				return ring;
			}

			protected void onPostExecute(Ring result) {
				super.onPostExecute(result);

				if ((result != null) && (result.getCode() == 1)) {
					List<RingInfo> list = result.getRingInfoList();
					// 判断当前是否已经获得了列表
					if (ListUtil.isEmpty(list))
						return;

					int count = 0;
					for (RingInfo info : list) {
						boolean isLoad = DownloadManager.getInstance().isExistFile(info.getTrackid());
						if (!isLoad) {
							// A fresh SeekBar is created only to satisfy download's progress
							// parameter; nothing else holds it.
							SeekBar seekBar = new SeekBar(context);
							DownloadManager.getInstance().download(context, info, seekBar);
							MoreActivity.cacheDiyBgList.add(info.getTrackid());
							count++;
							if (count == COUNT) {
								break;
							}
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * 判断指定路径上的文件是否存在
	 * 
	 * @param path
	 *            文件路径
	 * @return 是否存在 true--存在，false--不存在
	 */
	public static boolean fileExists(String path) {
		// Only checks existence; a directory at that path also returns true.
		return new File(path).exists();
	}

	/**
	 * 获取彩铃列表，并为彩铃匹配联系人名称
	 * 
	 * @param context
	 * @property clientnum设备标识
	 * @property callednum被叫号
	 */
	public static Ring getCrbtList(Context context, String clientnum, String callednum) {
		// clientnum "2" sends appuid 1, any other value sends 0.
		int appuid = 0;
		Ring ring = null;
		if ("2".equals(clientnum)) {
			appuid = 1;
		}
		RingApiManager mRingApiManager = RingApiManager.getInstance(context, true);
		ring = mRingApiManager.getCrbtList(clientnum, callednum, appuid);

		if (ring != null && ring.getCode() == 1) {
			// 清除缓存中的联系人号码键值对集合
			CrbtManageFragment.getNumberMap().clear();
			List<RingInfo> list = ring.getRingInfoList();
			List<ContactInfo> allContacts = ContactsManager.getContacts(context, null);

			// Caller names are filled only when both the ring list and the contact list are
			// non-empty; otherwise each ring keeps whatever callerName it had.
			if (!ListUtil.isEmpty(list) && !ListUtil.isEmpty(allContacts)) {
				for (RingInfo info : list) {
					// caller is a comma-separated number list; for example "123,456", where 123
					// belongs to contact "A" and 456 matches no one, yields callerName "A,456".
					String numbers = info.getCaller();

					StringBuffer buffer = new StringBuffer();
					if (!TextUtils.isEmpty(numbers)) {
						String[] numArr = numbers.split(",");

						for (String number : numArr) {
							// 默认彩铃(caller=0)
							if (number.equals("0")) {
								String name = context.getString(R.string.default_crbt);
								buffer.delete(0, buffer.length());
								buffer.insert(0, name);
								break;
							}
							// 联系人铃声
							else {
								// 切割号码长度
								number = subNumberLength(number);
								// 根据匹配号码找到相同的联系人信息
								ContactInfo ci = null;
								for (ContactInfo contactInfo : allContacts) {
									List<PhoneInfo> pis = contactInfo.getPhoneInfoList();
									if (!ListUtil.isEmpty(pis)) {
										for (PhoneInfo pi : pis) {
											// 取出联系人对应的号码
											String contactNumber = pi.getPhoneNumber();
											// Matching is a substring test, so a stored number
											// with a prefix such as a country code still matches
											// the truncated caller number.
											if (contactNumber.contains(number)) {
												// 为联系人添加铃声提示
												String[] nameArr = buffer.toString().split(",");
												boolean isContain = false;
												// The name is skipped if already in the buffer, so
												// two numbers of the same contact show that contact
												// only once.
												for (String name : nameArr) {
													if (contactInfo.getName().equals(name)) {
														isContain = true;
														break;
													}
												}
												if (!isContain) {
													// 添加分隔符
													String nameStr = buffer.toString();
													if (!TextUtils.isEmpty(nameStr) && !buffer.toString().equals(context.getString(R.string.default_crbt) + "\n")) {
														buffer.append(",");
													}
													buffer.append(contactInfo.getName());
												}
												// Only the first matching phone of the first
												// matching contact is used; both loops break once ci
												// is set.
												ci = contactInfo;

												// 建立联系人与号码映射
												CrbtManageFragment.getNumberMap().put(number, ci);
												// 建立联系人与彩铃映射
												CrbtManageFragment.getContactMap().put(ci, info);

												break;
											}
										}
									}
									if (ci != null) {
										break;
									}
								}
								// A number with no matching contact is shown as the truncated
								// number itself.
								if (ci == null) {
									if (!TextUtils.isEmpty(buffer.toString())) {
										buffer.append(",");
									}
									buffer.append(number);
								}
							}
						}
					}

					info.setCallerName(buffer.toString());
				}
			}

		}

		return ring;
	}

	/**
	 * 获取系统默认铃声名称
	 * 
	 * @param context
	 * @return 系统默认铃声名称
	 */
	public static String getDefaultRingName(Context context) {
		// Reads the TITLE of the current default call ringtone from its media Uri; returns null
		// when no default is set, the row is missing, or any exception occurs, and the cursor is
		// closed in every case.
		String name = null;
		Cursor cursor = null;

		try {
			Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
			if (defaultUri == null) {
				return null;
			}

			cursor = context.getContentResolver().query(defaultUri, new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return name;
	}

	/**
	 * 获取系统默认铃声路径
	 * 
	 * @param context
	 * @return 系统默认铃声路径
	 */
	public static String getDefaultRingPath(Context context) {
		// Returns the file path (DATA column) of the default call ringtone, or null when there is
		// no default Uri or no row.
		String path = null;

		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
		if (uri != null) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}

		return path;
	}

	/**
	 * 获取系统默认信息铃声名称
	 * 
	 * @param context
	 * @return 系统默认信息铃声名称
	 */
	public static String getDefaultSmsRingName(Context context) {
		// Same lookup as getDefaultRingName but for the notification sound, and without catching
		// exceptions.
		String name = null;

		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		if (uri != null) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE));
					}
				} finally {
					cursor.close();
				}
			}
		}

		return name;
	}

	/**
	 * 获取系统默认信息铃声路径
	 * 
	 * @param context
	 * @return 系统默认信息铃声路径
	 */
	public static String getDefaultSmsRingPath(Context context) {
		// Returns the file path of the default notification sound, or null when unset or missing.
		String path = null;

		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
		if (uri != null) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}

		return path;
	}

	/**
	 * 通过此类获取 我的铃声List
	 * 
	 * @param context
	 * @return
	 */
	public static List<RingInfo> getDiyList(Context context) {
		// Returns the DAO's recording list; the DAO is disposed before returning.
		DiyDao dao = new DiyDao(context);
		List<RingInfo> result = dao.getRecordingList();
		dao.dispose();

		return result;
	}

	/**
	 * 获取播放URL
	 * 
	 * @param context
	 * @param track
	 * @return
	 */
	public static RingUrl getFileUrlList(Context context, Track track) {
		// track must actually be a RingInfo or the cast throws. Source 3 asks for track type 2,
		// source 4 for type 5, every other source for type 1.
		RingInfo info = (RingInfo) track;
		int trackType = 1;
		if (info.getRingSource() == 3) {
			trackType = 2;
		} else if (info.getRingSource() == 4) {
			trackType = 5;
		}
		RingApiManager mRingApiManager = RingApiManager.getInstance(context);
		RingUrl playUrl = mRingApiManager.getFileUrlList(info.getTrackid(), trackType);
		return playUrl;
	}

	/**
	 * 获取手机IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
		// When the device id is empty and context is an Activity, a random 16-character string is
		// stored once under "IMEI" in that activity's private preferences and reused on later
		// calls, so the value stays stable per activity. A non-Activity context gets the device id
		// as is, even when empty.
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;

		// 如果获取不了IMEI，则随机生成一个（防止由于IMEI无法获取而造成无法注册）
		if (TextUtils.isEmpty(manager.getDeviceId()) && (context instanceof Activity)) {
			String IMEI = "IMEI";
			imei = ((Activity) context).getPreferences(Activity.MODE_PRIVATE).getString(IMEI, "");

			if (TextUtils.isEmpty(imei)) {
				imei = Util.randomString(16);

				SharedPreferences.Editor editor = ((Activity) context).getPreferences(Activity.MODE_PRIVATE).edit();
				editor.putString(IMEI, imei);
				editor.commit();
			}
		} else {
			imei = manager.getDeviceId();
		}
		return imei;
	}

	/**
	 * 获取最后一条短信的ID
	 * 
	 * @return
	 */
	@SuppressWarnings({ "deprecation" })
	public static int getLastSmsId(Context context) {
		// Sorting by _id descending makes the first row the newest message; with no rows or on
		// error the result stays 0. context must be an Activity because managedQuery is called on
		// it.
		int id = 0;

		// 通过API查询数据
		Cursor cursor = ((Activity) context).managedQuery(Uri.parse("content://sms"), new String[] { "_id" }, null, null, "_id desc");

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					id = cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 仅在版本14以下手动关闭游标
				if (Integer.parseInt(Build.VERSION.SDK) < 14) {
					cursor.close();
				}
			}
		}

		return id;
	}

	/**
	 * 得到当前录音活动记录列表
	 * 
	 * @param context
	 * @return
	 */
	public static List<RingInfo> getRecordingActivityList(Context context) {
		// Returns the DAO's recording-activity list and disposes the DAO before returning.
		DiyDao dao = new DiyDao(context);
		List<RingInfo> result = dao.getRecordingActivityList();
		dao.dispose();

		return result;
	}

	/**
	 * 获取SIM卡的序列号(IMSI)
	 * 
	 * @param context
	 * @return
	 */
	public static String getSim(Context context) {
		// Same fallback scheme as getImei, using the subscriber id and preference key "SIM"; a
		// null context returns null.
		String sim = null;
		if (context != null) {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// 如果获取不了SIM，则随机生成一个（防止由于SIM无法获取而造成无法注册）
			if (TextUtils.isEmpty(manager.getSubscriberId()) && (context instanceof Activity)) {
				String SIM = "SIM";
				sim = ((Activity) context).getPreferences(Activity.MODE_PRIVATE).getString(SIM, "");

				if (TextUtils.isEmpty(sim)) {
					sim = Util.randomString(16);

					SharedPreferences.Editor editor = ((Activity) context).getPreferences(Activity.MODE_PRIVATE).edit();
					editor.putString(SIM, sim);
					editor.commit();
				}
			} else {
				sim = manager.getSubscriberId();
			}
		}
		return sim;
	}

	/**
	 * 插入媒体中心，返回Uri
	 * 
	 * @param info
	 * @return
	 */
	public static Uri insertRing(Context context, RingInfo info) {
		// Reuses an existing media row for the file when there is one and inserts only if none
		// exists.
		return updateRing(context, info, false);
	}

	/**
	 * 创建Track
	 * 
	 * @param trackId
	 * @return
	 */
	public static Track makeTrack(String trackId) {
		// Builds a bare Track with only the id set and track type 1.
		Track track = new Track();
		track.setTrackid(trackId);
		track.setTrackType(1);

		return track;
	}

	/**
	 * 删除自定义铃声
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            自定义铃声
	 * @return 是否删除成功
	 */
	public static boolean removeDiy(Context context, RingInfo info) {
		// Deletes the DAO record whose key is the ring's id; the result reports whether the DAO
		// removed it.
		DiyDao dao = new DiyDao(context);
		boolean result = dao.removeDiy(Integer.valueOf(info.getId()));
		dao.dispose();

		return result;
	}

	/**
	 * 搜索指定Uri对应的铃声文件路径
	 * 
	 * @param uri
	 * @return
	 */
	public static String searchRingDate(Context context, Uri uri) {
		// Returns the DATA path from the first row under uri flagged IS_RINGTONE=1, or null for a
		// null uri, a null cursor or no matching row.
		if (uri != null) {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(uri, new String[] { MediaStore.Audio.Media.DATA }, MediaStore.Audio.Media.IS_RINGTONE + "=?", new String[] { "1" }, null);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * 获取系统铃声Uri
	 * 
	 * @param context
	 * @param info
	 * @return
	 */
	public static Uri searchRingtone(Context context, RingInfo info) {
		// With an empty playurl the download location is used. A missing file returns null; an
		// existing file returns the media table Uri, with the row id appended only when a row
		// flagged as ringtone matches the absolute path.
		String path = info.getPlayurl();
		Uri uri = null;
		int id = 0;
		if (TextUtils.isEmpty(path)) {
			path = DownloadManager.getInstance().getDownloadPath(info);
		}
		File file = new File(path);
		if (file.exists()) {
			uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=? and " + MediaStore.Audio.Media.IS_RINGTONE + "=?",
					new String[] { file.getAbsolutePath(), "1" }, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(0);
					}
				} finally {
					cursor.close();
				}
			}

			// 增加id为0判断，否则会一直为内容Uri
			if (id > 0) {
				uri = ContentUris.withAppendedId(uri, id);
			}
		}

		return uri;
	}

	/**
	 * 设置彩铃
	 * 
	 * @param context
	 * @param info
	 * @param contactList
	 */
	static void setCrbt(Context context, RingInfo info, List<ContactInfo> contactList, boolean isNotification, boolean isClose) {
		// Defaults isReplace to true, so the ring always passes through CrbtReplaceManager first.
		setCrbt(context, info, contactList, isNotification, isClose, true);
	}

	/**
	 * Runs in two stages under a LoadingDialog: the background stage builds ringInfo, either a
	 * replacement filled by CrbtReplaceManager.crbtReplace or info itself; the result stage acts
	 * only on true. A non-null empty contact list opens contact selection with ringInfo, while a
	 * null or non-empty list starts the ordering task right away.
	 */
	public static void setCrbt(final Context context, final RingInfo info, final List<ContactInfo> contactList, final boolean isNotification, final boolean isClose, final boolean isReplace) {
		new LoadingDialog<Void, Boolean>((Activity) context, R.string.get_data, R.string.get_data_faild) {

			private RingInfo ringInfo;

			@Override
			public Boolean doInBackground(Void... params) {
				Boolean result = true;
				// 彩铃替换
				if (isReplace) {
					ringInfo = new RingInfo();
					result = CrbtReplaceManager.crbtReplace(context, info, ringInfo, contactList);
				} else {
					ringInfo = info;
				}
				return result;
			}

			public void doStuffWithResult(Boolean result) {
				if (result) {
					Log.e(">>>>>>>pp", "22211");
					// 联系人列表为空时进入联系人选择，否则直接添加彩铃
					if (contactList != null && contactList.size() == 0) {
						ActivityManager.showContactActivity(context, ringInfo, 0);
					} else {
						AppManager.recordPointUpload(context, Constant.Point.CRBT_SET);
						AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.SINGLE_ORDER_RINGTONE, (Activity) context, new AsyncTaskManager.AsyncTaskListener() {

							@Override
							public void onFailListener(Object obj) {
								AppManager.recordPointUpload(context, Constant.Point.CRBT_FAIL);
								if (context instanceof CrbtReplaceActivity) {
									((Activity) context).finish();
								}
							}

							@Override
							public void onSuccessListener(Object obj) {
								// 重置详细播放参数标识
								OpenTypeManager.mIsUpdate = true;
								OpenTypeManager.mInfo = null;
								OpenTypeManager.mClickNum = 0;

								// 彩铃限制
								UserLimitManager.addCountToLimit(context, 9);

								// Ordered contacts are saved locally one by one; a null or empty
								// list saves nothing.
								if (!ListUtil.isEmpty(contactList)) {
									// 批量添加彩铃好友信息到本地
									for (ContactInfo contactInfo : contactList) {
										ContactsManager.addContactToLoc(context, contactInfo);
									}
								}
								// 关闭当前页面
								if (isClose) {
									((Activity) context).setResult(Activity.RESULT_OK);
									((Activity) context).finish();
								}
								// 设置获取当前铃声状态
								if (mSetRingListener != null) {
									mSetRingListener.onSuccessListener();
								} else {
									DefaultRingFragment.isRefresh = true;
								}
							}

						}, new Object[] { contactList, info, 1, 0, isNotification });
					}
				}
			}
		}.execute();

	}

	/**
	 * 设置铃声(先检查限制与订购)
	 * 
	 * @param isCrbt
	 * @param context
	 * @param info
	 */
	public static void setDefault(final Boolean isCrbt, final Context context, final RingInfo info) {
		// The background stage maps ring kind to a limit type (2 to 8, 3 to 10, 4 to 9, else 0)
		// and asks UserLimitManager.limit. The UI stage maps kind to an order type (4 to 7, 2 to
		// 5, 3 to 6, else 0) and calls OrderManager.check, whose onFinish opens the set-ring
		// dialog through setRing.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				int type = 0;
				switch (info.getRingKind()) {
				case 2:
					type = 8;
					break;
				case 3:
					type = 10;
					break;
				case 4:
					type = 9;
					break;
				default:
					break;
				}
				return UserLimitManager.limit(context, type);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				int type = 0;
				if (info.getRingKind() == 4) {
					type = 7;
				} else if (info.getRingKind() == 2) {
					type = 5;
				} else if (info.getRingKind() == 3) {
					type = 6;
				}
				OrderManager.check(isCrbt, context, type, info, new OrderManager.OrderCheckListener() {

					@Override
					public void onFinish() {
						setRing(context, info);
					}
				});
			}
		}.execute();
	}

	/**
	 * 设置系统默认来电铃声
	 * 
	 * @param info
	 * @return
	 */
	private static boolean setDefaultRing(Context context, RingInfo info) {
		// Gets or creates the media row for the file and makes it the default call ringtone; false
		// only when no Uri could be produced, such as a missing file.
		Log.e("tag", "设置默认铃声");
		boolean result = true;
		Uri uri = insertRing(context, info);
		Log.e("tag", "set uri:" + uri);
		if (uri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
			DefaultRingFragment.isRefresh = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 设置系统默认信息铃声
	 * 
	 * @param info
	 * @return
	 */
	private static boolean setDefaultSmsRing(Context context, RingInfo info) {
		// Same as setDefaultRing but writes TYPE_NOTIFICATION, the default message sound.
		boolean result = true;
		Uri uri = insertRing(context, info);
		if (uri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
			DefaultRingFragment.isRefresh = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 设置铃声(弹出框)
	 * 
	 * @param context
	 * @param info
	 */
	public static void setRing(final Context context, final RingInfo info) {
		// A download is started first only when the track is not in the download cache, is not
		// kind 4, and its playurl is missing or ends in ".tmpmusic". After that download only
		// kinds 2 and 3 show a dialog; on the direct path kind 3 shows the message dialog and
		// every other kind shows the call ringtone dialog.
		if (!DownloadManager.getInstance().isExistFile(info.getTrackid()) && info.getRingKind() != 4
				&& (!FileUtil.isExists(info.getPlayurl()) || info.getPlayurl().endsWith(".tmpmusic"))) {
			ProgressDialog.getInstance(context).startDownloadProgressForSetRing(info, false, new ProgressDialog.ProgressListener() {

				@Override
				public void onComplete(Object object) {
					if (info.getRingKind() == 2) {
						DialogBottomUtil.setRingDialog(context, info);
					} else if (info.getRingKind() == 3) {
						DialogBottomUtil.setRingDialogMSG(context, info);
					}
				}
			}).show();
		} else {
			if (info.getRingKind() == 3) {
				DialogBottomUtil.setRingDialogMSG(context, info);
			} else {
				DialogBottomUtil.setRingDialog(context, info);
			}
		}

	}

	/**
	 * Replaces the single shared listener; passing null makes successful caller-ring sets fall
	 * back to DefaultRingFragment.isRefresh.
	 */
	public static void setSetRingListener(SetRingListener setRingListener) {
		mSetRingListener = setRingListener;
	}

	/**
	 * 最终设置铃声弹出提示信息(字符串)
	 * 
	 * @param context
	 */
	public static void showResultTip(final Context context, final boolean result) {
		// context must be a BaseActivity. The toast is posted to the UI thread so background
		// callers can use it, and nothing is shown once the activity is finishing.
		if (!((Activity) context).isFinishing()) {
			((BaseActivity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (result) {
						AppManager.makeText(context, R.string.set_success);
					} else {
						AppManager.makeText(context, R.string.set_fail);
					}
				}
			});
		}
	}

	/**
	 * 根据来电号码切割号码长度
	 * 
	 * @param number
	 * @return
	 */
	public static String subNumberLength(String number) {
		// 根据来电号码切割号码长度
		if (number.length() > NUMBER_LENGTH) {
			// Keeps only the last NUMBER_LENGTH digits: the 13-character "8612345678901" becomes
			// "12345678901"; numbers of 11 or fewer characters are returned unchanged.
			number = number.substring(number.length() - NUMBER_LENGTH, number.length());
		}
		return number;
	}

	/**
	 * 更新我的铃声表中的路径信息
	 * 
	 * @param context
	 * @param info
	 * @return
	 */
	public static boolean updateDiyPath(Context context, RingInfo info) {
		// Duration is recomputed from the current playurl before the stored path is updated.
		info.setDuration((int) PlayRingManager.getDuration(context, info.getPlayurl()));
		DiyDao dao = new DiyDao(context);
		boolean result = dao.updateRingPath(info);
		dao.dispose();

		return result;
	}

	/**
	 * 更新媒体中心，返回Uri
	 * 
	 * @param context
	 * @param info
	 * @param shouldReplace
	 *            true--文件存在则先删除并更新，false--文件存在则不再更新
	 * @return
	 */
	public static Uri updateRing(Context context, RingInfo info, boolean shouldReplace) {
		// Builds media values for the file, with ringtone and notification flags set for kinds 2
		// and 3 and left unset for other kinds. It then scans the whole audio table for a row
		// whose DATA equals the absolute path. With shouldReplace true, any matching row is
		// deleted and a fresh row inserted; with false, an existing row's Uri is reused and a new
		// row is inserted only when none matched.
		Uri uri = null;
		Cursor cursor;
		String path = info.getPlayurl();
		// An empty or remote playurl falls back to the download location, so downloaded tracks work
		// without a stored path. A missing file yields null.
		if (TextUtils.isEmpty(path) || path.startsWith("http")) {
			path = DownloadManager.getInstance().getDownloadPath(info);
		}
		if (path != null) {
			File file = new File(path);

			if (file.exists()) {
				// 如果媒体库中已有该文件，则使用其URI，否则就插入
				ContentValues values = new ContentValues();

				values.put(MediaStore.Audio.Media.TITLE, info.getTrack());
				values.put(MediaStore.Audio.Media.DISPLAY_NAME, info.getTrack());
				values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());

				values.put(MediaStore.Audio.Media.SIZE, file.length());
				values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");

				if (info.getRingKind() == 2) {
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				} else if (info.getRingKind() == 3) {
					values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				}
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
				// id stays 0 when no row matches, and 0 is treated as absent.
				int id = 0;
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME },
						null, null, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							do {
								// Rows are compared on the exact absolute path, so the same file
								// reached through another path form is not found.
								String path2 = cursor.getString(2); // DATA
								if (file.getAbsolutePath().equals(path2)) {
									String title = cursor.getString(1); // TITLE
									String displayName = cursor.getString(3); // DISPLAY_NAME
									id = cursor.getInt(0); // _ID
									break;
								}
								if (!cursor.moveToNext()) {
									break;
								}
							} while (true);
						}
					} finally {
						cursor.close();
					}
				}
				// 如果存在
				if (shouldReplace) {
					if (id > 0) {
						// 文件存在则覆盖内容
						context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
					}
					uri = context.getContentResolver().insert(uri, values);
				} else {
					if (id > 0) {
						uri = ContentUris.withAppendedId(uri, id);
					} else {
						uri = context.getContentResolver().insert(uri, values);
					}
				}
			} else {

				uri = null;
			}
		}
		return uri;
	}

	/**
	 * 监听设置铃声
	 * 
	 */
	public interface SetRingListener {
		/**
		 * Called by setCrbt after a successful order.
		 */
		void onSuccessListener();

		void onFailListener();
	}
}
