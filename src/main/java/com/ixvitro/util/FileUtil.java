package com.ixvitro.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torvira.api.bean.Ring;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.ListUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileUtil {

	public static long totalSize = 0L;

	public static boolean copyFile(String from, String to) {
		try (InputStream inStream = new FileInputStream(from); // 读入原文件
				FileOutputStream fileOutputStream = new FileOutputStream(to)) {
			byte[] buffer = new byte[1024];
			int byteread = 0;
			while ((byteread = inStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, byteread);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	public static boolean deleteFile(String path) {
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				if (file.isDirectory()) {
					String[] children = file.list();
					for (String child : children) {
						String file_path = file.getAbsolutePath() + "/" + child;
						deleteFile(file_path);
					}
					isSuccess = file.delete();
				} else if (file.isFile()) {
					isSuccess = file.delete();
				}
			}
		}
		return isSuccess;
	}

	public static List<Ring.RingInfo> getMusicData(Context context) {
		List<Ring.RingInfo> data = new ArrayList<Ring.RingInfo>();

		ContentResolver localContentResolver = context.getContentResolver();
		Cursor localCursor = localContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
				null, "is_music");
		if (localCursor != null) {
			while (localCursor.moveToNext()) {
				Ring.RingInfo song = new Ring.RingInfo();
				// 用当前时间的后六位作为临时 ID
				String timeMillis = String.valueOf(new Date().getTime());
				song.setTrackid(timeMillis.substring(timeMillis.length() - 6,
						timeMillis.length()));
				song.setRingSource(6);
				song.setTrack(localCursor.getString(localCursor
						.getColumnIndexOrThrow("_display_name")));
				song.setPlayurl(localCursor.getString(localCursor
						.getColumnIndexOrThrow("_data")));

				long size = localCursor.getLong(localCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				song.setDuration((int) PlayRingManager.getDuration(context,
						localCursor.getString(localCursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))));

				if (size > 500000) {
					data.add(song);
				}
			}
			localCursor.close();
		}

		return data;
	}

	public static boolean isExist(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (file.exists() && file.length() > 1000) {
			return true;
		}
		return false;
	}

	public static boolean isExists(String strFile) {
		if (TextUtils.isEmpty(strFile)) {
			return false;
		} else {
			File file = new File(strFile);
			return file.exists();
		}
	}

	public static List<Ring.RingInfo> readSdCardFile(Context context,
			String path) {
		List<Ring.RingInfo> list = new ArrayList<Ring.RingInfo>();
		File file = new File(path);
		if (file.isDirectory()) {// 判断是否是目录

			File[] files = file.listFiles();

			if (files != null && files.length > 0) {
				for (File item : files) {
					if (item.isFile() && item.length() > 200000) {
						if (item.getName().endsWith(".wav")
								|| item.getName().endsWith(".mp3")) {
							Ring.RingInfo ringData = new Ring.RingInfo();
							String timeMillis = String.valueOf(new Date()
									.getTime());
							ringData.setTrackid(timeMillis.substring(
									timeMillis.length() - 6, timeMillis.length()));
							ringData.setTrack(item.getName()
									.replace(".wav", "").replace(".mp3", ""));
							int duration = (int) PlayRingManager.getDuration(context,
									item.getAbsolutePath());
							ringData.setDuration(duration);
							ringData.setPlayurl(item.getAbsolutePath());
							ringData.setRingSource(6);
							list.add(ringData);
						}
					} else if (item.isDirectory()
							&& !item.getPath().equals(
									Constant.Path.DEFAULT_DATA_CACHEPATH)
							&& !item.getPath().equals(
									Constant.Path.DEFAULT_DATA_DIY)
							&& !item.getPath().equals(
									Constant.Path.DEFAULT_DATA_MUSICPATH)) {
						// 遇到混音目录时直接返回当前结果
						if (item.getAbsoluteFile().toString()
								.contains(Constant.Path.DEFAULT_DATA_MIXING)) {
							return list;
						}
						List<Ring.RingInfo> mlist = readSdCardFile(context,
								item.getAbsolutePath());
						if (!ListUtil.isEmpty(mlist)) {
							list.addAll(mlist);
						}
					}
				}
			}
		}

		Collections.sort(list, new Ring.RingInfo.TrackNameComparator());

		return list;

	}

	public static void statisticsDownload(final String strUrl, final int size,
			final long delayTime) {
		new Thread() {
			public void run() {
				InputStream is = null;
				try {
					if (delayTime > 0) {
						sleep(delayTime);
					}
					URL url = new URL(strUrl);
					URLConnection conn = url.openConnection();
					conn.connect();
					is = conn.getInputStream();
					if (conn.getContentLength() <= 0) {
						return;
					}
					if (is == null) {
						return;
					}
					byte[] buf = new byte[1024];
					int len = -1;
					int count = 0;
					while ((len = is.read(buf)) != -1) {
						if (size == -1) {
							break;
						}
						if (size != -99) {
							if (size > 0) {
								count += 1024;
								if (size < count) {
									break;
								}
							}
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}

		}.start();
	}

	/** ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓上传相关↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ **/
	public static void uploadFileThread(final Context context,
			final Ring.RingInfo info, final int isPublic, final String... pathes) {
		new FileUtil$1(context, pathes, info, isPublic).start();
	}

	public static void uploadFileForShareThread(final Context context,
			final String stageId, final String strPath) {
		new FileUtil$2(context, stageId, strPath).start();
	}

	static UploadListener mListener;

	public static void setUploadListener(UploadListener listener) {
		mListener = listener;
	}

	public static abstract class UploadListener {
		public void onComplete(boolean isSuccess) {

		}

		public void onComplete(String result) {
		}
	}
}
