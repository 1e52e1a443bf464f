/*
 * Sets up the process when the app starts: it creates the data folders, builds the config, request
 * cache, player and Weibo managers, and hands the cache and config to Caller so that requests can
 * use them. The managers live as long as the process and are reached through getInstance(), which
 * stays null until onCreate has finished. ConfigManager loads settings and the previous run's
 * times from preferences and writes them back in ConfigUnInitialization. CacheManager keeps
 * request replies in memory, keyed by request.
 */
package com.ixvitro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.torvira.comm.bean.AppConfig;
import com.torvira.comm.cache.CacheInterface;
import com.torvira.comm.config.ConfigInterface;
import com.torvira.media.MediaPlayerEngine;
import com.torvira.media.PlayerEngine;
import com.ixvitro.bean.ShareToken;
import com.ixvitro.manager.DownloadManager;
import com.ixvitro.manager.SharedPreferencesManager;
import com.ixvitro.util.Caller;
import com.ixvitro.utils.CatchExceptionUtil;
import com.ixvitro.utils.Constant;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Application: holds the process-wide managers and wires the request layer at start-up.
 */
public class ApplicationContext extends Application {

    private static ApplicationContext instance;

    private ConfigManager mConfigManager;
    private CacheManager mCacheManager;
    private PlayerEngine mPlayerEngine;
    private WeiboManager mWeiboManager;

    public static ApplicationContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first, so that exceptions thrown during the rest of start-up are already
        // handled.
        CatchExceptionUtil.init(this);
        String[] dirs = { Constant.Path.DEFAULT_DATA_DBPATH, Constant.Path.DEFAULT_DATA_MUSICPATH,
                Constant.Path.DEFAULT_DATA_MIXING_DECODE_CLIPPING, Constant.Path.DEFAULT_DATA_MIXING_ENCORD,
                Constant.Path.DEFAULT_DATA_MIXING_RECORD, Constant.Path.DEFAULT_DATA_MIXING_WAVE,
                Constant.Path.DEFAULT_DATA_CACHEPATH, Constant.Path.DEFAULT_DATE_APK,
                Constant.Path.DEFAULT_DATE_EXCEPTION, Constant.Path.DEFAULT_DATA_DIY,
                Constant.Path.DEFAULT_DATA_RING_PATH };
        // mkdirs returns false when a folder already exists or cannot be made, and the result is
        // ignored, so this loop runs safely on every start.
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
        mConfigManager = new ConfigManager(this);
        mCacheManager = new CacheManager();
        mPlayerEngine = new MediaPlayerEngine();
        mWeiboManager = new WeiboManager();
        // Runs after both managers exist, so Caller never receives a null cache or config.
        Caller.setRequestCache(mCacheManager, this);
        Caller.setAppConfig(mConfigManager);
        // published last: tasks still running on other threads must never see it half set up
        instance = this;
    }

    public ConfigManager getConfigManager() {
        return mConfigManager;
    }

    public CacheManager getCacheManager() {
        return mCacheManager;
    }

    public PlayerEngine getPlayerEngineManager() {
        return mPlayerEngine;
    }

    /**
     * Not held here: it returns DownloadManager's own singleton on each call.
     */
    public DownloadManager getDownloadManager() {
        return DownloadManager.getInstance();
    }

    public WeiboManager getWeiboManager() {
        return mWeiboManager;
    }

    /** App settings and the start/end times of the previous run, kept in prefs "appconfig". */
    public static class ConfigManager implements ConfigInterface {
        /**
         * Both the constructor and ConfigUnInitialization read and write this same "appconfig"
         * file.
         */
        private final SharedPreferences mPrefs;
        private final AppConfig mConfig = new AppConfig();

        ConfigManager(Context context) {
            mPrefs = context.getSharedPreferences("appconfig", Context.MODE_PRIVATE);
            mConfig.setUse3G(mPrefs.getBoolean("use3G", true));
            mConfig.setUseWifi(mPrefs.getBoolean("useWifi", true));
            // A value of 0 means the key was never written, as on a first install, and becomes a
            // null Date below.
            long start = mPrefs.getLong("startTime", 0);
            long end = mPrefs.getLong("endTime", 0);
            // The stored start time is the previous run's, because this run's time is written only
            // after it has been read. So getStartTime() and getLastStartTime() both give the last
            // launch.
            mConfig.setStartTime(start == 0 ? null : new Date(start));
            mConfig.setLastStartTime(mConfig.getStartTime());
            mConfig.setEndTime(end == 0 ? null : new Date(end));
            // commit() writes synchronously on the main thread during start-up. endTime is written
            // only by ConfigUnInitialization, so after a run that never called it, endTime can be
            // older than startTime.
            mPrefs.edit().putLong("startTime", System.currentTimeMillis()).commit();
        }

        @Override
        public AppConfig getConfig() {
            return mConfig;
        }

        /** final update of the config before exit */
        public void ConfigUnInitialization() {
            mPrefs.edit().putBoolean("use3G", mConfig.isUse3G()).putBoolean("useWifi", mConfig.isUseWifi())
                    .putLong("endTime", System.currentTimeMillis()).commit();
        }
    }

    /** Request cache: replies kept for the process; fresh for CACHE_TIME, older ones only on failure. */
    public static class CacheManager implements CacheInterface {
        /**
         * Measured in milliseconds, so this is 10 seconds.
         */
        static final long CACHE_TIME = 10 * 1000;
        /**
         * mData and mTime always hold the same keys, because set and delete change both under the
         * same lock.
         */
        private final Map<String, String> mData = new HashMap<String, String>();
        private final Map<String, Long> mTime = new HashMap<String, Long>();

        @Override
        public synchronized String getRequestCache(String key, boolean allowExpired) {
            Long time = mTime.get(key);
            if (time == null || (!allowExpired && System.currentTimeMillis() - time > CACHE_TIME)) {
                return null;
            }
            return mData.get(key);
        }

        @Override
        public synchronized void setRequestCahce(String key, String data) {
            mData.put(key, data);
            mTime.put(key, System.currentTimeMillis());
        }

        @Override
        public synchronized void deleteCahce(String key) {
            mData.remove(key);
            mTime.remove(key);
        }
    }

    /** The Weibo sign-in last stored by SinaWeiBoManager. */
    public class WeiboManager {
        public ShareToken getLastLoginUserInfo() {
            return (ShareToken) SharedPreferencesManager.readObject(ApplicationContext.this, "sina_token");
        }
    }
}
