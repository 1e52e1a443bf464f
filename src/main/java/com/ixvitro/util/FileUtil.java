/*
 * Gathers local audio into Ring.RingInfo lists, does plain file copy, delete and existence checks,
 * and uploads ring files on worker threads. Audio is found either through the media store or by
 * walking a directory tree, and each hit gets a playable path and a measured duration. Each upload
 * thread first asks the api for a target with get_uploadurl, then posts the file as multipart and
 * reports back through runOnUiThread, driving the dialog that DialogUtil holds. The static
 * totalSize and mListener are shared by every upload, so the listener must be set before a thread
 * starts, and two uploads running at once would share both. The Context handed to an upload must
 * be an Activity, because it is cast to one.
 */
package com.ixvitro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.torvira.api.GenApiHashUrl;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.RingUpload;
import com.torvira.api.bean.User;
import com.torvira.comm.APNMgr;
import com.ixvitro.activities.ActivitiesDetailActivity;
import com.ixvitro.activities.ActivityInfoActivity;
import com.ixvitro.activities.LinesShowOperationActivity;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.manager.RingApiManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.utils.RingMultiPartEntity;
import com.ixvitro.views.AlertDialogCenterLayout;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

	/**
	 * Byte length of the multipart entity currently being posted. Each upload resets it to 0 at
	 * the start, so progress callbacks stay silent until it is set just before the POST.
	 */
	public static long totalSize = 0L;

	/**
	 * Copies in 1 KB chunks. Returns true only when the whole stream was written; any exception,
	 * such as a missing source or an unwritable target, is swallowed and gives false. The target
	 * is created or truncated first, so a failure part way through can leave a partial file.
	 */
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
	
	/**
	 * Deletes children depth-first before the directory itself, because File.delete fails on a
	 * non-empty directory. The result reflects only the top-level delete: a null, empty or missing
	 * path gives false, and a child that can't be removed makes the parent's delete return false.
	 */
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

		ContentResolver contentResolver = context.getContentResolver();
		// Reads every row of the external audio store, ordered by the is_music column.
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
				null, "is_music");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Ring.RingInfo song = new Ring.RingInfo();
				// 用当前时间的后六位作为临时 ID
				String timeMillis = String.valueOf(new Date().getTime());
				song.setTrackid(timeMillis.substring(timeMillis.length() - 6,
						timeMillis.length()));
				song.setRingSource(6);
				song.setTrack(cursor.getString(cursor
						.getColumnIndexOrThrow("_display_name")));
				song.setPlayurl(cursor.getString(cursor
						.getColumnIndexOrThrow("_data")));

				long size = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				// The duration comes from PlayRingManager reading the file at the DATA column,
				// which is the same path stored as playurl.
				song.setDuration((int) PlayRingManager.getDuration(context,
						cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))));

				// Only files larger than 500000 bytes are kept; smaller rows are built and then
				// dropped.
				if (size > 500000) {
					data.add(song);
				}
			}
			cursor.close();
		}

		return data;
	}

	/**
	 * True only for a non-empty path to something that exists and is longer than 1000 bytes,
	 * unlike isExists, which checks existence alone.
	 */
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

	/**
	 * Checks existence only, at any size, for files and directories alike.
	 */
	public static boolean isExists(String strFile) {
		if (TextUtils.isEmpty(strFile)) {
			return false;
		} else {
			File file = new File(strFile);
			return file.exists();
		}
	}

	/**
	 * Walks the tree under path. Files over 200000 bytes whose names end in ".wav" or ".mp3"
	 * (case-sensitive) become entries, and subdirectories are recursed into unless their path
	 * string equals one of three Constant paths exactly. A path that is not a directory gives an
	 * empty list. Each level sorts its own result, so the merged list comes back sorted.
	 */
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
							// Every ".wav" and ".mp3" anywhere in the name is removed, not only
							// the suffix, e.g. "a.mp3.b.mp3" becomes "a.b".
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
							// This early return also skips the later siblings and this level's
							// sort; a calling level still sorts after merging.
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

		// Sorts by TrackNameComparator.
		Collections.sort(list, new Ring.RingInfo.TrackNameComparator());

		return list;

	}

	/**
	 * On a new thread, optionally sleeps, then opens strUrl and reads the body and discards it.
	 * size sets how far it reads: -1 stops after the first chunk, positive values stop once the
	 * counted bytes exceed size, and 0, -99 or any other negative value reads to the end. Errors
	 * are only printed, and the stream is closed in finally.
	 */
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
					// URLConnection reports -1 when the length is unknown, so such responses, like
					// empty ones, are never read.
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
								// Each read counts a full 1024 bytes whatever it actually
								// returned. With size 3000 the count reaches 1024, 2048 and then
								// 3072, which stops the loop on the third read.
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
		// Each path must contain a dot, because run splits it at the last "." to find the
		// extension.
		new UploadThread(context, pathes, info, isPublic).start();
	}

	public static void uploadFileForShareThread(final Context context,
			final String filePath, final String json) {
		new ShareUploadThread(context, filePath, json).start();
	}

	/**
	 * The one listener for both kinds of upload. A later set replaces the earlier one, and it is
	 * always called on the UI thread.
	 */
	static UploadListener mListener;

	public static void setUploadListener(UploadListener listener) {
		mListener = listener;
	}

	/**
	 * Both hooks do nothing by default. The boolean form hears results from both upload kinds; the
	 * String form gets the quoted url from a share upload.
	 */
	public static abstract class UploadListener {
		public void onComplete(boolean isSuccess) {

		}

		public void onComplete(String result) {
		}
	}

	private static class UploadThread extends Thread {
		int statusCode;
		private final Context context;
		private final Ring.RingInfo info;
		private final int isPublic;
		private final String[] pathes;
		/**
		 * Read on the UI thread by UploadResultRunnable after run ends. It is true only when
		 * uploadUserRing answers code 1.
		 */
		boolean result = false;

		UploadThread(Context context, String[] pathes,
				Ring.RingInfo info, int isPublic) {
			this.context = context;
			this.pathes = pathes;
			this.info = info;
			this.isPublic = isPublic;
		}

		/**
		 * For each path: show progress, fetch the upload target, post the file, and collect the
		 * returned url into f_services joined by "|". The ring is then registered with those urls.
		 * The finally block always posts the result, so early returns still close the dialog and
		 * notify the listener.
		 */
		@Override
		public void run() {
			try {
				FileUtil.totalSize = 0L;
				final User user = UserManager.getUser(this.context);
				// With no user the thread ends at once; result stays false and the finally block
				// still runs.
				if (user == null) {
					return;
				}
				user.getUid();
				String f_services = "";
				int length = this.pathes.length;
				// Each file's share of the bar. With 3 paths percent is about 0.333, so file 1
				// starts at 33 and file 2 at 66. With no paths the loop is skipped and an empty
				// f_services is registered.
				float percent = (float) 1 / this.pathes.length;

				for (int i = 0; i < length; ++i) {
					String path = this.pathes[i];
					int dotPosition = path.lastIndexOf(".");
					String strFileExt = path.substring(dotPosition, path.length());
					String strFileName = path.substring(0, dotPosition);
					String strUploadFile = path;
					// A path with any other extension is posted as the same-named .wav file, e.g.
					// "/x/a.mp3" becomes "/x/a.wav", which must exist.
					if (!strFileExt.equals(".wav")) {
						strUploadFile = strFileName + ".wav";
					}
					HttpClient httpClient = new DefaultHttpClient();
					RingMultiPartEntity multipartEntity = new RingMultiPartEntity();
					// 在界面线程显示上传进度
					((Activity) this.context).runOnUiThread(new UploadProgressRunnable(this, this.context, httpClient,
							multipartEntity, (int) (i * 100 * percent), percent));

					String targetUrl = "";
					String signature = "";
					String policy = "";
					String strFormKey = "file";
					BasicHttpContext localContext = new BasicHttpContext();
					HttpParams httpParams = new BasicHttpParams();
					if (true) {
						String downUrl = "";
						GenApiHashUrl apiHash = new GenApiHashUrl();
						apiHash.put("service", "get_uploadurl");
						Log.e("aaa", "info.getTrack()= " + info.getTrack());
						// The name asked for is the track name plus ".wav" for every path, not the
						// local file's name.
						apiHash.put("filename", info.getTrack() + ".wav");
						downUrl = "http://api.tones.example:8808/ringsetclientv3/phone.htm?" + apiHash.GetEncodeUrl();
						// 未取得上传地址时仍发往该地址
						targetUrl = downUrl;
						HttpPost httpPost = new HttpPost(downUrl);
						// A proxy is set only below SDK 17 on a 3G network. httpParams is reused
						// later for the file POST, so the proxy carries over to it.
						if (Integer.valueOf(android.os.Build.VERSION.SDK) < 17
								&& APNMgr.INSTANCE.is3GNetwork(context)) {
							try {
								String host = android.net.Proxy
										.getDefaultHost();
								int port = android.net.Proxy.getDefaultPort();
								if (!TextUtils.isEmpty(host)) {
									HttpHost hp = new HttpHost(host, port);
									httpParams.setParameter(
											ConnRoutePNames.DEFAULT_PROXY, hp);
									httpPost.setParams(httpParams);
								}
							} catch (Exception e) {
								Log.e("uploadFileThread", "apnException");
							}
						}
						HttpResponse response;
						response = httpClient.execute(httpPost, localContext);
						String json = EntityUtils.toString(response.getEntity());
						if (!TextUtils.isEmpty(json)) {
							JSONObject urlReply = Caller.ConventStrToJson(json,
									apiHash.GetUrl(), false);
							// Only a reply with code 1 and a data object can replace the url,
							// signature or policy; otherwise the file is posted to the
							// get_uploadurl address with neither field.
							if (urlReply != null && !urlReply.isNull("code")
									&& urlReply.getInt("code") == 1
									&& !urlReply.isNull("data")) {
								JSONObject data = urlReply.getJSONObject("data");
								if (!data.isNull("url"))
									targetUrl = data.getString("url");

								if (!data.isNull("signature"))
									signature = data.getString("signature");

								if (!data.isNull("policy"))
									policy = data.getString("policy");
							}
						}
					}
					HttpPost httpPost = new HttpPost(targetUrl);
					ArrayList<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
					nameValuePairList.add(new BasicNameValuePair("signature",
							signature));
					nameValuePairList
							.add(new BasicNameValuePair("policy", policy));
					String name;
					String value;
					for (NameValuePair p : nameValuePairList) {
						value = p.getValue();
						name = p.getName();
						// Empty values are skipped, so signature and policy parts appear only when
						// the server supplied them.
						if (!TextUtils.isEmpty(value)
								&& !TextUtils.isEmpty(name)) {
							multipartEntity.addPart(name, new StringBody(value));
						}
					}
					multipartEntity.addPart(strFormKey, new FileBody(new File(
							strUploadFile)));
					// Must be set before execute, because the progress listener divides by it.
					FileUtil.totalSize = multipartEntity.getContentLength();
					httpPost.setEntity(multipartEntity);
					// set the connection timeout value to 30 seconds
					// (30000
					// milliseconds)
					final int connectionTimeout = (30000);
					// Only the connect timeout is set, at 30 s.
					HttpConnectionParams.setConnectionTimeout(httpParams,
							connectionTimeout);
					Log.i("6666666666", "entity" + multipartEntity);
					httpPost.setParams(httpParams);
					httpPost.getURI();
					HttpResponse response = httpClient.execute(httpPost,
							localContext);
					// If the user closed the dialog, the thread stops with result false;
					// UploadResultRunnable then shows no failure toast, since the dialog is no
					// longer showing.
					if (!DialogUtil.centerIsShowing()) {
						return;
					}
					statusCode = response.getStatusLine()
							.getStatusCode();
					// A non-200 status ends the whole batch, and urls collected for earlier files
					// are never registered.
					if (statusCode != 200) {
						return;
					}
					String str = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = Caller.ConventStrToJson(str,
							"", false);
					// A reply without "url" adds nothing. Two successful files give "u1|u2".
					if (jsonObject != null && !jsonObject.isNull("url")) {
						if (TextUtils.isEmpty(f_services)) {
							f_services = jsonObject.getString("url");
						} else {
							f_services += "|"
									+ jsonObject.getString("url");
						}
					}
					// The connection manager is shut down only when the file's pass completes
					// without an early return.
					httpClient.getConnectionManager().shutdown(); // 关闭连接
				}
				// Types are 1 by default and 0 for public. Arriving from
				// LinesShowOperationActivity (3) or from either activity screen (2) overrides the
				// isPublic choice.
				int iTypes = 1;
				if (this.isPublic == 1) {
					iTypes = 0;
				}
				if (LinesShowOperationActivity.isFromLinesShow()) {
					iTypes = 3;
				} else if (ActivitiesDetailActivity.isFromActivity()
						|| ActivityInfoActivity.isFromActivity()) {
					iTypes = 2;
				}
				RingApiManager apiManager = RingApiManager.getInstance(
						this.context, true);
				RingUpload upload = apiManager.uploadUserRing(f_services,
						this.info, 0, iTypes, this.isPublic);
				if (upload != null && upload.getCode() == 1) {
					result = true;
					// On success, the caller's RingInfo gets the server's id and source 4,
					// replacing the temporary id.
					this.info.setTrackid(upload.getDiyringid());
					this.info.setRingSource(4);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				((Activity) this.context).runOnUiThread(new UploadResultRunnable(this, this.context));
			}
		}

		/**
		 * Runs on the UI thread: a success toast, or a failure toast only while the dialog is
		 * still showing. It always cancels the dialog, then hands the boolean to the listener.
		 */
		private static class UploadResultRunnable implements Runnable {
			final UploadThread uploadThread;
			private final Context context;

			UploadResultRunnable(final UploadThread uploadThread, final Context context) {
				this.uploadThread = uploadThread;
				this.context = context;
			}

			@Override
			public void run() {
				if (this.uploadThread.result) {
					AppManager.makeText(this.context, R.string.upload_success);
				} else if (DialogUtil.centerIsShowing()) {
					AppManager.makeText(this.context, R.string.upload_fail);
				}
				DialogUtil.cancel();
				if (FileUtil.mListener != null) {
					FileUtil.mListener.onComplete(this.uploadThread.result);
				}
			}
		}
	}

	/**
	 * Shows the upload dialog (once, for the first file) and moves its progress bar with the bytes
	 * the entity writes: startPercent plus this file's share.
	 */
	private static class UploadProgressRunnable implements Runnable {
		final UploadThread uploadThread;
		private final Context context;
		private final HttpClient httpClient;
		private final RingMultiPartEntity multipartEntity;
		private final int startPercent;
		private final float percent;

		UploadProgressRunnable(final UploadThread uploadThread, final Context context, HttpClient httpClient,
				RingMultiPartEntity multipartEntity, int startPercent, float percent) {
			this.uploadThread = uploadThread;
			this.context = context;
			this.httpClient = httpClient;
			this.multipartEntity = multipartEntity;
			this.startPercent = startPercent;
			this.percent = percent;
		}

		@Override
		public void run() {
			// Only a pass with startPercent 0 opens the dialog. With more than 100 paths, file 1
			// also rounds down to 0.
			if (startPercent == 0) {
				DialogUtil.uploadRing(context, httpClient);
			}
			multipartEntity.setProgressListener(new RingMultiPartEntity.ProgressListener() {
				private int last = -1;

				@Override
				public void transferred(long num) {
					// Skips callbacks until totalSize is known, which also avoids dividing by
					// zero.
					if (FileUtil.totalSize <= 0) {
						return;
					}
					// With startPercent 50, percent 0.5, totalSize 2000 and num 1000, progress is
					// 50 + 25 = 75.
					int progress = startPercent + (int) (num * 100 * percent / FileUtil.totalSize);
					// Only a change in the whole percentage reaches the layout.
					if (progress == last) {
						return;
					}
					last = progress;
					AlertDialogCenterLayout layout = DialogUtil.getCenterLayout();
					if (layout != null) {
						layout.setProgress(progress);
					}
				}
			});
		}
	}

	/**
	 * Uploads a ring recorded for a web page (get_uploadurl, then the multipart POST) and hands the
	 * file's url, as a quoted JavaScript string, to FileUtil.mListener.onComplete(String).
	 */
	private static class ShareUploadThread extends Thread {
		private final Context context;
		private final String filePath;
		private final String json;
		/**
		 * Set true only after the server returns a non-empty url. Read by
		 * ShareUploadResultRunnable.
		 */
		boolean result = false;

		ShareUploadThread(Context context, String filePath, String json) {
			this.context = context;
			this.filePath = filePath;
			this.json = json;
		}

		@Override
		public void run() {
			try {
				FileUtil.totalSize = 0L;
				HttpClient httpClient = new DefaultHttpClient();
				RingMultiPartEntity multipartEntity = new RingMultiPartEntity();
				((Activity) context).runOnUiThread(new UploadProgressRunnable(null, context, httpClient, multipartEntity, 0, 1f));

				GenApiHashUrl apiHash = new GenApiHashUrl();
				apiHash.put("service", "get_uploadurl");
				// Unlike UploadThread, this asks for the file's own name.
				apiHash.put("filename", new File(filePath).getName());
				String targetUrl = "http://api.tones.example:8808/ringsetclientv3/phone.htm?" + apiHash.GetEncodeUrl();
				HttpResponse response = httpClient.execute(new HttpPost(targetUrl));
				JSONObject urlReply = Caller.ConventStrToJson(EntityUtils.toString(response.getEntity()), apiHash.GetUrl(), false);
				// Any failed or malformed reply ends the upload; the finally block then shows the
				// failure toast if the dialog is still up.
				if (urlReply == null || urlReply.isNull("code") || urlReply.getInt("code") != 1 || urlReply.isNull("data")) {
					return;
				}
				JSONObject data = urlReply.getJSONObject("data");
				if (!data.isNull("url")) {
					// Without a url in the reply, the file goes to the get_uploadurl address
					// itself.
					targetUrl = data.getString("url");
				}
				if (!data.isNull("signature")) {
					multipartEntity.addPart("signature", new StringBody(data.getString("signature")));
				}
				if (!data.isNull("policy")) {
					multipartEntity.addPart("policy", new StringBody(data.getString("policy")));
				}
				multipartEntity.addPart("file", new FileBody(new File(filePath)));
				FileUtil.totalSize = multipartEntity.getContentLength();
				HttpPost httpPost = new HttpPost(targetUrl);
				httpPost.setEntity(multipartEntity);
				response = httpClient.execute(httpPost);
				// A dialog closed by the user or a non-200 status both end the thread with result
				// false.
				if (!DialogUtil.centerIsShowing() || response.getStatusLine().getStatusCode() != 200) {
					return;
				}
				JSONObject reply = Caller.ConventStrToJson(EntityUtils.toString(response.getEntity()), "", false);
				if (reply != null && !reply.isNull("url") && !TextUtils.isEmpty(reply.getString("url"))) {
					result = true;
					// JSONObject.quote wraps the url in double quotes with JSON escaping, so the
					// listener gets it as a ready-made string literal, e.g. ab becomes "ab".
					final String url = JSONObject.quote(reply.getString("url"));
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (FileUtil.mListener != null) {
								FileUtil.mListener.onComplete(url);
							}
						}
					});
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				((Activity) context).runOnUiThread(new ShareUploadResultRunnable(this, context));
			}
		}

		/**
		 * On success, cancels the dialog, finishes the Activity and passes true to the listener.
		 * On failure it acts only while the dialog is still showing. A user who closed the dialog
		 * sees nothing.
		 */
		private static class ShareUploadResultRunnable implements Runnable {

			final ShareUploadThread shareUploadThread;
			private final Context context;

			ShareUploadResultRunnable(final ShareUploadThread shareUploadThread, final Context context) {
				this.shareUploadThread = shareUploadThread;
				this.context = context;
			}

			@Override
			public void run() {
				if (this.shareUploadThread.result) {
					DialogUtil.cancel();
					((Activity) this.context).finish();
					if (FileUtil.mListener != null) {
						FileUtil.mListener.onComplete(this.shareUploadThread.result);
					}
				} else if (DialogUtil.centerIsShowing()) {
					DialogUtil.cancel();
					AppManager.makeText(this.context, R.string.upload_fail);
				}
			}
		}
	}
}
