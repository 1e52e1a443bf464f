/*
 * Downloads ring files into the music folder and records each finished one as a row in the
 * download table. download turns away duplicate track ids through mDownloading. On its own thread
 * it finds a url with getUrl and streams it with fetch into a temporary file, which is renamed
 * only when complete. downloadUninitialization raises the shared mStopped flag, which every
 * running fetch checks between reads, and deletes leftover temporary files.
 */
package com.ixvitro.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.torvira.api.bean.Ring.RingInfo;
import com.torvira.api.bean.RingUrl;
import com.torvira.api.bean.RingUrlInfo;
import com.ixvitro.db.DownloadDBHelper;
import com.ixvitro.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads rings into the music folder (".tmpmusic" until complete) and records finished ones in
 * table_download.
 */
public class DownloadManager {

    private static DownloadManager instance;
    /**
     * Track ids of downloads in progress, read and changed only while holding this instance's
     * lock.
     */
    private final Set<String> mDownloading = new HashSet<String>();
    /**
     * Shared by all downloads: any new download clears it, and downloadUninitialization sets it.
     */
    private static volatile boolean mStopped;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private File getFile(String trackId) {
        return new File(Constant.Path.DEFAULT_DATA_MUSICPATH, trackId + Constant.MP3_SUFFIX);
    }

    public boolean isExistFile(String trackId) {
        // An empty or null id is never treated as downloaded.
        return !TextUtils.isEmpty(trackId) && getFile(trackId).isFile();
    }

    /** null when the ring is not downloaded */
    public String getDownloadPath(RingInfo info) {
        return isExistFile(info.getTrackid()) ? getFile(info.getTrackid()).getAbsolutePath() : null;
    }

    public String getDownloadDiyPath(RingInfo info) {
        return getDownloadPath(info);
    }

    public synchronized int getDownloadingCount() {
        return mDownloading.size();
    }

    public boolean removeDownload(String trackId) {
        // Returns File.delete's result, which is false when no file was there.
        return getFile(trackId).delete();
    }

    /** Downloads in the background; the bar is moved to its max when the download has ended. */
    public void download(final Context context, final RingInfo info, final SeekBar progressView) {
        synchronized (this) {
            // A second call for a track already in progress returns at once and leaves its bar
            // untouched.
            if (!mDownloading.add(info.getTrackid())) {
                return;
            }
        }
        // Clears an earlier stop so this download's fetch can run.
        mStopped = false;
        new Thread() {
            @Override
            public void run() {
                File file = getFile(info.getTrackid());
                // An existing file skips the network and the table insert, but the bar is still
                // filled below.
                if (!file.isFile()) {
                    String url = getUrl(context, info);
                    if (url != null && fetch(url, file, progressView)) {
                        ContentValues values = new ContentValues();
                        values.put(DownloadDBHelper.RING_ID, info.getTrackid());
                        values.put(DownloadDBHelper.TRACK, info.getTrack());
                        values.put(DownloadDBHelper.PATH, file.getAbsolutePath());
                        values.put(DownloadDBHelper.TIME, System.currentTimeMillis());
                        new DownloadDBHelper(context).getWritableDatabase().insert(DownloadDBHelper.TABLE, null, values);
                    }
                }
                synchronized (DownloadManager.this) {
                    mDownloading.remove(info.getTrackid());
                }
                // progressView must be non-null here. It is filled to max whether the fetch
                // succeeded, failed or was skipped.
                progressView.post(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setProgress(progressView.getMax());
                    }
                });
            }
        }.start();
    }

    /** Stops running downloads and removes unfinished files. */
    public void downloadUninitialization(Context context, String dir) {
        // Running fetches see this after their current read; they then skip the rename and delete
        // their own temp file. The context is not used.
        mStopped = true;
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(Constant.TEMPORARY_SUFFIX)) {
                    f.delete();
                }
            }
        }
    }

    /** the ring's own remote url, else the first file url of type 1 or 2 */
    static String getUrl(Context context, RingInfo info) {
        String url = info.getPlayurl();
        // The prefix check accepts both http and https urls.
        if (url != null && url.startsWith("http")) {
            return url;
        }
        RingUrl item = RingManager.getFileUrlList(context, info);
        if (AsyncTaskManager.isSuccess(item)) {
            for (RingUrlInfo urlInfo : item.getList()) {
                if ((urlInfo.getType() == 1 || urlInfo.getType() == 2) && !TextUtils.isEmpty(urlInfo.getUrl())) {
                    return urlInfo.getUrl();
                }
            }
        }
        return null;
    }

    /** Fetches url into dest through dest + ".tmpmusic"; the bar (nullable) shows the percentage. */
    static boolean fetch(String url, File dest, final SeekBar bar) {
        File tmp = new File(dest.getPath() + Constant.TEMPORARY_SUFFIX);
        dest.getParentFile().mkdirs();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            long done = 0;
            try {
                // mStopped is checked after each read, so a stop costs at most one more chunk.
                while ((n = in.read(buf)) != -1 && !mStopped) {
                    out.write(buf, 0, n);
                    done += n;
                    if (bar != null && total > 0) {
                        // Progress stops at 99% until the end. With total 200000 and done 100000,
                        // p = 49 (from 49.5), and a bar max of 1000 shows 490. done is a long, so
                        // done * 99 does not overflow. total is -1 when the length is unknown, and
                        // then no progress is posted.
                        final int p = (int) (done * 99 / total);
                        bar.post(new Runnable() {
                            @Override
                            public void run() {
                                bar.setProgress(p * bar.getMax() / 100);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            // A stopped download or a failed rename falls through to deleting the temp file and
            // returning false.
            if (!mStopped && tmp.renameTo(dest)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tmp.delete();
        return false;
    }
}
